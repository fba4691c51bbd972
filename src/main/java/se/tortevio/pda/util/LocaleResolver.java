package se.tortevio.pda.util;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.i18n.AbstractLocaleResolver;

import se.tortevio.Remote.RemotePDAConfig;
import se.tortevio.pda.PDAConfigurationService;

/**
 * The bean name "localeResolver" is the name the Spring DispatcherServlet looks up.
 */
@Component("localeResolver")
public class LocaleResolver extends AbstractLocaleResolver {

	@Autowired
    private PDAConfigurationService pdaConfigurationService;
	
	public LocaleResolver() {
        setDefaultLocale(new Locale("en"));
    }
	
	/**
	 * The locale always comes from the PDA configuration and never from the request. If loading
	 * the config fails, the default English locale is returned.
	 */
	@Override
    public Locale resolveLocale(HttpServletRequest request) {
		RemotePDAConfig pdaConfig;
		try {
			pdaConfig = pdaConfigurationService.getPDAConfig();
		} catch (Exception e) {
			return getDefaultLocale();
		}
        return new Locale(pdaConfig.getConfigSystem().getLanguage());
    }

	/**
	 * A no-op, so the locale cannot be changed per request.
	 */
	@Override
	public void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {

	}
}
