package se.tortevio.pda;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.ObjectPostProcessor;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * Form login at /login, checked at /j_spring_security_check. When the PDA configuration says no
 * login is needed, the check signs the user in without credentials (LoginController sends the user
 * there with a GET); otherwise the host's users are checked.
 */
@Configuration
@EnableWebSecurity
public class SecurityConfig {

    /**
     * Used by both loginProcessingUrl and the filter's own matcher below, so the two always react
     * to the same path.
     */
    private static final String LOGIN_CHECK = "/j_spring_security_check";

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, PDAConfigurationService pdaConfigurationService,
                                                   UserDetailsService userDetailsService) throws Exception {
        http.csrf().disable()
                .authenticationProvider(authenticationProvider(pdaConfigurationService, userDetailsService))
                .authorizeRequests()
                .antMatchers("/login/**", "/resources/**").permitAll()
                .anyRequest().authenticated()
                .and()
                .formLogin()
                .loginPage("/login")
                .loginProcessingUrl(LOGIN_CHECK)
                .defaultSuccessUrl("/home")
                .failureUrl("/login/failed")
                .withObjectPostProcessor(new ObjectPostProcessor<UsernamePasswordAuthenticationFilter>() {
                    // Adjusts the form login filter after the configurer has built it, so these
                    // settings replace the configurer's defaults.
                    @Override
                    public <O extends UsernamePasswordAuthenticationFilter> O postProcess(O filter) {
                        // With postOnly left on, the filter rejects any GET to the check URL,
                        // which would break the GET that LoginController sends.
                        filter.setPostOnly(false);
                        // The matcher the configurer derives from loginProcessingUrl matches only
                        // POST; this one has no method, so GET and POST to the check URL both
                        // start authentication.
                        filter.setRequiresAuthenticationRequestMatcher(new AntPathRequestMatcher(LOGIN_CHECK));
                        return filter;
                    }
                })
                .and()
                .logout()
                .logoutUrl("/logout")
                .logoutSuccessUrl("/login");
        return http.build();
    }

    private AuthenticationProvider authenticationProvider(PDAConfigurationService pdaConfigurationService,
                                                          UserDetailsService userDetailsService) {
        // Used only when the configuration says a login is needed.
        DaoAuthenticationProvider users = new DaoAuthenticationProvider();
        users.setUserDetailsService(userDetailsService);
        return new AuthenticationProvider() {
            @Override
            public Authentication authenticate(Authentication authentication) {
                // Read on each attempt rather than when the chain is built, so updatePDAConfig or
                // a change to the held configuration object switches the behaviour without a
                // restart.
                if (pdaConfigurationService.getPDAConfig().getConfigSystem().isLoginNeeded()) {
                    return users.authenticate(authentication);
                }
                // The three-argument constructor marks the token as authenticated. The name is
                // whatever the username parameter held, and no credentials are kept.
                return new UsernamePasswordAuthenticationToken(authentication.getName(), null,
                        AuthorityUtils.createAuthorityList("ROLE_USER"));
            }

            @Override
            public boolean supports(Class<?> authentication) {
                // Limits this provider to the username and password tokens that the form login
                // filter creates.
                return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
            }
        };
    }
}
