/*
 * Tests the home page and its helper endpoints: the section list and titles, the redirects, the
 * custom logo, LED switching, the user position settings and the client-dependent theme. The whole
 * class shares one context, the per-class reset set in WebTestBase. The language test therefore
 * changes the shared configuration object in place and restores it in a finally block so the other
 * tests see the original language.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.servlet.ThemeResolver;

import se.tortevio.pda.WebTestBase;
import se.tortevio.pda.util.GeneralStatus;

class HomeControllerTest extends WebTestBase {

    @Test
    @SuppressWarnings("unchecked")
    void homeShowsTheUnlicensedSectionsTheSettingsShowAndBothStatuses() throws Exception {
        // Same data as the ESL status page, so both general statuses are FAILED here too.
        var model = mvc.perform(get("/home")).andExpect(view().name("Home"))
                .andExpect(model().attribute("generalEslStatus", GeneralStatus.FAILED))
                .andExpect(model().attribute("generalInfrastructureStatus", GeneralStatus.FAILED))
                .andReturn().getModelAndView().getModel();
        List<String> sections = ((List<HomeController.Section>) model.get("homeSections")).stream()
                .map(HomeController.Section::getSectionName).collect(Collectors.toList());
        // Exactly these four sections, in this order.
        assertEquals(List.of("PRESENTATION", "ITEM_INFORMATION", "SEARCH", "FINGERPRINT"), sections);
        assertEquals("custom_logo.gif?id=1", model.get("customLogo"));
    }

    @Test
    void rootAndDesktopRedirectHomeWithoutModelInTheUrl() throws Exception {
        // Both redirects go to exactly /home. Because WebConfig stops redirects from exposing the
        // model, neither the model strings nor AccessInterceptor's client flags are added to the
        // URL.
        mvc.perform(get("/")).andExpect(redirectedUrl("/home"));
        mvc.perform(get("/desktop")).andExpect(redirectedUrl("/home"));
    }

    @Test
    void customLogoIsTheHostsGif() throws Exception {
        byte[] logo = mvc.perform(get("/home/custom_logo.gif")).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsByteArray();
        // The first three bytes of any GIF file spell its "GIF" signature.
        assertEquals("GIF", new String(logo, 0, 3));
    }

    @Test
    void ledTurnsOnAndOffPerBarcode() throws Exception {
        // One barcode parameter with three values gives one result per barcode in request order:
        // DONE for the first, NO_FLASH_FEATURE for B2000000000000004 and UNKNOWN_ESL for "X".
        mvc.perform(get("/led").param("barcode", "A1000000000000001", "B2000000000000004", "X"))
                .andExpect(jsonPath("$[0].result").value("DONE"))
                .andExpect(jsonPath("$[1].result").value("NO_FLASH_FEATURE"))
                .andExpect(jsonPath("$[2].result").value("UNKNOWN_ESL"));
        // Switching off uses the same endpoint with off=true and answers in the same shape.
        mvc.perform(get("/led").param("barcode", "A1000000000000001").param("off", "true"))
                .andExpect(jsonPath("$[0].result").value("DONE"));
    }

    @Test
    void userPositionInfoIsTheSettingAsJson() throws Exception {
        // content().json compares leniently by default, so only demoModeEnabled is checked.
        mvc.perform(get("/userPositionInfo")).andExpect(content().json("{\"demoModeEnabled\": false}"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void titlesComeFromTheRemoteTextsOfTheConfiguredLanguageFirst() throws Exception {
        // Under the first language the SEARCH section is titled "Find". After switching to "sv" it
        // reads "Search", so the title follows the configured language.
        assertEquals(List.of("Presentation", "Item information", "Find", "Fingerprint"), sectionTitles());
        // getPDAConfig returns the held object, not a copy, so this change is seen by the very
        // next request without calling updatePDAConfig.
        pdaConfigurationService.getPDAConfig().getConfigSystem().setLanguage("sv");
        try {
            assertEquals(List.of("Presentation", "Item information", "Search", "Fingerprint"), sectionTitles());
        } finally {
            // Restores "en", the language the first assertion ran under, because the context is
            // still used by the class's other tests.
            pdaConfigurationService.getPDAConfig().getConfigSystem().setLanguage("en");
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> sectionTitles() throws Exception {
        return ((List<HomeController.Section>) mvc.perform(get("/home")).andReturn().getModelAndView().getModel()
                .get("homeSections")).stream().map(HomeController.Section::getSectionTitle).collect(Collectors.toList());
    }

    @Test
    void theThemeFollowsTheClient() throws Exception {
        // An Android client user agent sets both the smartphone and the Android flag.
        mvc.perform(get("/home").header("user-agent", "pda-android-client"))
                .andExpect(model().attribute("isSmartphoneClient", true))
                .andExpect(model().attribute("isAndroidClient", true));
        // Under the /simple context path an iOS client is treated as a desktop client rather than
        // a smartphone.
        mvc.perform(get("/simple/home").contextPath("/simple").header("user-agent", "pda-ios-client"))
                .andExpect(model().attribute("isSmartphoneClient", false))
                .andExpect(model().attribute("isDesktopClient", true));
        // Looked up by Spring's interface, which here resolves to the module's ThemeResolver
        // declared in WebConfig.
        ThemeResolver themes = context.getBean(ThemeResolver.class);
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The theme name comes from request attributes: none gives "default" and isDesktopClient
        // gives "desktop".
        assertEquals("default", themes.resolveThemeName(request));
        request.setAttribute("isDesktopClient", true);
        assertEquals("desktop", themes.resolveThemeName(request));
        request.setAttribute("isSmartphoneClient", true);
        // With both flags set the result is "smartphone", so the smartphone flag takes precedence
        // over the desktop flag.
        assertEquals("smartphone", themes.resolveThemeName(request));
    }
}
