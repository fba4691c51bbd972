/*
 * Chooses the theme name per request from two Boolean request attributes. A smartphone client gets
 * "smartphone", a desktop client gets "desktop", and any other client gets the theme from the PDA
 * configuration. Setting a theme is ignored.
 */
package se.tortevio.pda.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.theme.AbstractThemeResolver;

import se.tortevio.pda.PDAConfigurationService;

@Component("themeResolver")
public class ThemeResolver extends AbstractThemeResolver {

    @Autowired
    private PDAConfigurationService pdaConfigurationService;

    public ThemeResolver() {
        setDefaultThemeName("default");
    }

    @Override
    public String resolveThemeName(HttpServletRequest request) {
        Boolean isSmartphoneClient = (Boolean) request.getAttribute("isSmartphoneClient");
        Boolean isDesktopClient = (Boolean) request.getAttribute("isDesktopClient");
        // The smartphone attribute is checked first, so if both attributes are true the result is
        // "smartphone".
        if (isSmartphoneClient != null && isSmartphoneClient) {
            return "smartphone";
        } else if (isDesktopClient != null && isDesktopClient) {
            return "desktop";
        }else{
            // Any failure while reading the configured theme returns null instead of propagating.
            try {
                return pdaConfigurationService.getPDAConfig().getConfigSystem().getTheme();
            }
            catch (Exception e)
            {
                return null;
            }
        }
    }

    /**
     * Empty on purpose in effect: the theme is always derived from the request, so a requested
     * theme change has no effect.
     */
    @Override
    public void setThemeName(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String themeName) {

    }

}
