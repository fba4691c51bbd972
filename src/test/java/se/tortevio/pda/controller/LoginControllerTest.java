/*
 * Checks sign-in through the Spring Security filter chain under the configurable loginNeeded
 * switch. Before each test a MockMvc with springSecurity() replaces the inherited one. After each
 * test loginNeeded is set back to false, because the setting lives in the shared configuration.
 * Requests that pass the session share it, so authentication carries across calls.
 */
package se.tortevio.pda.controller;

import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.unauthenticated;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import se.tortevio.pda.WebTestBase;

class LoginControllerTest extends WebTestBase {

    /**
     * Shared by the requests of one test so the authenticated state persists between them.
     */
    private final MockHttpSession session = new MockHttpSession();

    @BeforeEach
    void withSecurity() {
        // Rebuilt with the security configurer so redirects, authentication and logout go through
        // the filter chain.
        mvc = MockMvcBuilders.webAppContextSetup(context).apply(SecurityMockMvcConfigurers.springSecurity()).build();
    }

    @AfterEach
    void loginNotNeeded() {
        // Without this reset, a test that turned login on would leave it on for later tests in the
        // shared context.
        setLoginNeeded(false);
    }

    private void setLoginNeeded(boolean loginNeeded) {
        pdaConfigurationService.getPDAConfig().getConfigSystem().setLoginNeeded(loginNeeded);
    }

    @Test
    void withoutLoginNeededTheCheckSignsInAtOnce() throws Exception {
        // An unauthenticated request is redirected to the absolute login URL.
        mvc.perform(get("/home").session(session)).andExpect(redirectedUrl("http://localhost/login"));
        // With login off, the login page forwards to the check URL, which authenticates on a GET
        // without any credentials.
        mvc.perform(get("/login").session(session)).andExpect(redirectedUrl("/j_spring_security_check"));
        mvc.perform(get("/j_spring_security_check").session(session))
                .andExpect(authenticated()).andExpect(redirectedUrl("http://localhost/home"));
        mvc.perform(get("/home").session(session)).andExpect(view().name("Home"));
    }

    @Test
    void withLoginNeededOnlyTheHostsUsersGetIn() throws Exception {
        setLoginNeeded(true);
        mvc.perform(get("/login")).andExpect(view().name("Login"));
        // A wrong password stays unauthenticated and is sent to the failure page, which shows the
        // reason in its table.
        mvc.perform(post("/j_spring_security_check").param("username", "admin").param("password", "wrong"))
                .andExpect(unauthenticated()).andExpect(redirectedUrl("/login/failed"));
        String failed = table(mvc.perform(get("/login/failed")).andExpect(view().name("Login")).andReturn());
        Assertions.assertEquals("Login failed | Reason | Wrong user name or password", failed);
        // admin/admin is accepted, and the success redirect is the relative "/home".
        mvc.perform(post("/j_spring_security_check").param("username", "admin").param("password", "admin"))
                .andExpect(authenticated().withUsername("admin")).andExpect(redirectedUrl("/home"));
    }

    @Test
    void aSessionStartedWithoutLoginIsLoggedOutOnceLoginIsNeeded() throws Exception {
        mvc.perform(get("/j_spring_security_check").session(session)).andExpect(authenticated());
        mvc.perform(get("/home").session(session)).andExpect(view().name("Home"));
        setLoginNeeded(true);
        // Once loginNeeded turns true, the session that signed in without credentials is sent to
        // logout instead of being served.
        mvc.perform(get("/home").session(session)).andExpect(redirectedUrl("/logout"));
        mvc.perform(get("/logout").session(session)).andExpect(redirectedUrl("/login"));
        // After logout the session is unauthenticated again and ends at the login form.
        mvc.perform(get("/home").session(session)).andExpect(redirectedUrl("http://localhost/login"));
        mvc.perform(get("/login").session(session)).andExpect(view().name("Login"));
    }
}
