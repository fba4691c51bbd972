/*
 * Hands out a theme for any name, and its message source answers every code with that theme name.
 */
package se.tortevio.pda.util;

import java.text.MessageFormat;
import java.util.Locale;

import org.springframework.context.support.AbstractMessageSource;
import org.springframework.ui.context.Theme;
import org.springframework.ui.context.ThemeSource;
import org.springframework.ui.context.support.SimpleTheme;

public class SimpleThemeSource implements ThemeSource {

    @Override
    public Theme getTheme(String themeName) {
        return new SimpleTheme(themeName, new ThemeMessageSource(themeName));
    }

    public class ThemeMessageSource extends AbstractMessageSource {

        private String theme;

        public ThemeMessageSource(String theme) {
            this.theme = theme;
        }

        @Override
        protected MessageFormat resolveCode(String code, Locale locale) {
            // The code is ignored, so theme "dark" resolves every key to "dark". Quotes or braces
            // in the name are parsed as MessageFormat pattern syntax.
            return new MessageFormat(theme, locale);
        }

    }
}
