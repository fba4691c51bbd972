/*
 * Declares the module's Spring MVC setup by extending WebMvcConfigurationSupport directly and
 * overriding its hooks for interceptors, view resolution, locale and theme resolvers, and static
 * resources. Component scanning of se.tortevio.pda picks up the controllers and services,
 * including PDAConfigurationService and SecurityConfig, and HostStandInConfig is imported
 * alongside. Texts come from a local message bundle wrapped in RemoteMessageSource, which also
 * uses ResourceService.
 */
package se.tortevio.pda;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.InternalResourceViewResolver;
import org.springframework.web.servlet.view.RedirectView;

import se.tortevio.bootloader.HostStandInConfig;
import se.tortevio.pda.util.AccessInterceptor;
import se.tortevio.pda.util.LocaleResolver;
import se.tortevio.pda.util.RemoteMessageSource;
import se.tortevio.pda.util.SimpleThemeSource;
import se.tortevio.pda.util.ThemeResolver;
import se.tortevio.resources.ResourceService;

/**
 * The module's Spring MVC setup. The host hands in its services; here the stand-in of the host
 * (HostStandInConfig) provides them.
 */
@Configuration
@ComponentScan("se.tortevio.pda")
@Import(HostStandInConfig.class)
public class WebConfig extends WebMvcConfigurationSupport {

    @Override
    protected void addInterceptors(InterceptorRegistry registry) {
        // Every request that reaches a handler passes through AccessInterceptor first.
        registry.addInterceptor(new AccessInterceptor());
    }

    /**
     * Redirects carry no model attributes in their URL: neither the @ModelAttribute strings nor
     * the client flags that AccessInterceptor adds.
     */
    @Override
    protected void configureViewResolvers(ViewResolverRegistry registry) {
        // Maps a view name to a JSP, e.g. "Home" to /WEB-INF/views/Home.jsp, while "redirect:"
        // names become RedirectView instances.
        registry.viewResolver(new InternalResourceViewResolver("/WEB-INF/views/", ".jsp") {
            @Override
            protected View createView(String viewName, Locale locale) throws Exception {
                View view = super.createView(viewName, locale);
                // Only redirects are changed, so forwarded JSP views still get the full model.
                if (view instanceof RedirectView) {
                    ((RedirectView) view).setExposeModelAttributes(false);
                }
                return view;
            }
        });
    }

    /**
     * The module's resolvers (util.LocaleResolver, util.ThemeResolver) instead of the defaults
     * that WebMvcConfigurationSupport would declare under the same bean names.
     */
    @Override
    public org.springframework.web.servlet.LocaleResolver localeResolver() {
        return new LocaleResolver();
    }

    @Override
    public org.springframework.web.servlet.ThemeResolver themeResolver() {
        return new ThemeResolver();
    }

    @Override
    protected void addResourceHandlers(ResourceHandlerRegistry registry) {
        // A URL such as /resources/js/app.js is served from /resources/js/app.js in the web
        // application, which is the same path SecurityConfig lets through without login.
        registry.addResourceHandler("/resources/**").addResourceLocations("/resources/");
    }

    /**
     * Resolves the ${...} settings (system properties) before the first beans are made.
     */
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
        // Static, so this post-processor can be created before WebConfig itself, in time to
        // resolve the @Value settings in beans such as PDAConfigurationService.
        return new PropertySourcesPlaceholderConfigurer();
    }

    @Bean
    public MessageSource localMessageSource() {
        ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
        // Looks up messages.properties and its locale variants on the classpath. Because fallback
        // to the system locale is off, an unknown locale falls back to the plain
        // messages.properties file instead of the server's locale bundle.
        messageSource.setBasename("messages");
        messageSource.setDefaultEncoding("UTF-8");
        messageSource.setFallbackToSystemLocale(false);
        return messageSource;
    }

    @Bean
    public MessageSource messageSource(MessageSource localMessageSource, ResourceService resourceService) {
        // The bean named messageSource is the one the application context uses for all text
        // lookups. The parameter name picks out localMessageSource from the two MessageSource
        // beans, so the local bundle becomes the inner source of RemoteMessageSource.
        return new RemoteMessageSource(localMessageSource, resourceService);
    }

    @Bean
    public SimpleThemeSource themeSource() {
        // Registered under the bean name themeSource, the name Spring looks up for theme
        // resources.
        return new SimpleThemeSource();
    }

    @Bean
    public TaskExecutor taskExecutor() {
        // Created with ThreadPoolTaskExecutor's default pool settings, and Spring initialises it
        // as a bean.
        return new ThreadPoolTaskExecutor();
    }
}
