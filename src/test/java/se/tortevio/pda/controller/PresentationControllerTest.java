/*
 * Tests the presentation function, which sets one configured property to one of a limited set of
 * values on an item or on a label. The ConfigPresentation object is kept before each test and put
 * back after it, since configure installs a new one into the shared configuration. execute posts a
 * change, and search reads the result back through the search page.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MvcResult;

import se.tortevio.Remote.RemotePDAConfig.ConfigPresentation;
import se.tortevio.Remote.RemotePDAConfig.ConfigPresentation.PropertyMode;
import se.tortevio.pda.WebTestBase;

class PresentationControllerTest extends WebTestBase {

    private ConfigPresentation saved;

    @BeforeEach
    void keepSetting() {
        // Keeps the reference, not a copy. This is enough because configure installs a new object
        // rather than changing this one.
        saved = pdaConfigurationService.getPDAConfig().getConfigPresentation();
    }

    @AfterEach
    void restoreSetting() {
        pdaConfigurationService.getPDAConfig().setConfigPresentation(saved);
    }

    /**
     * values is a "|"-separated list. ITEM mode sets the property on the item and ESL mode on the
     * label.
     */
    private void configure(String property, PropertyMode mode, String values) {
        ConfigPresentation presentation = new ConfigPresentation();
        presentation.setProperty(property);
        presentation.setPropertyMode(mode);
        presentation.setLimitedValues(values);
        pdaConfigurationService.getPDAConfig().setConfigPresentation(presentation);
    }

    private String execute(String searchString, String value) throws Exception {
        return table(mvc.perform(post("/presentation/executePresentation").param("searchString", searchString)
                .param("presentation", value)).andReturn());
    }

    private String search(String searchString) throws Exception {
        return table(mvc.perform(post("/search/executeSearch").param("searchString", searchString)).andReturn());
    }

    @SuppressWarnings("unchecked")
    private String offered() throws Exception {
        var presentations = (List<PresentationController.Presentation>) mvc.perform(get("/presentation")).andReturn()
                .getModelAndView().getModel().get("presentations");
        // Each offered value, with "*" on the checked one, joined by spaces, e.g. "1* 2 3 4".
        return presentations.stream().map(p -> p.getValue() + (p.isChecked() ? "*" : "")).collect(Collectors.joining(" "));
    }

    @Test
    void thePageOffersTheValuesAndForItemIpfOnlyExistingIpfs() throws Exception {
        // The default configuration offers 1 to 4 with the first checked.
        assertEquals("1* 2 3 4", offered());
        configure("ITEMIPF", PropertyMode.ITEM, "PROMOTION|FANCY|STANDARD");
        // FANCY drops out of the three configured values, and the first remaining value is
        // checked.
        assertEquals("PROMOTION* STANDARD", offered());
    }

    @Test
    void itemModeSetsTheItemPropertyByItemIdLabelOrSicCode() throws Exception {
        configure("ORIGIN", PropertyMode.ITEM, "Chile|Peru");
        assertEquals("Presentation | Item id | 1001 | Name | Milk | Property type | ITEM | Property | ORIGIN | New value | Chile",
                execute("1001", "Chile"));
        // A value outside the configured list is refused with the same error as a property that
        // cannot be changed.
        assertEquals("Error | Reason | The property cannot be changed by presentation<span id=\"statusFailed\"></span>",
                execute("1001", "Brazil"), "a value the page does not offer");
        // A label barcode resolves to its item 1004 and a SIC code to 1005.
        assertTrue(execute("A1000000000000003", "Peru").startsWith("Presentation | Item id | 1004"));
        assertTrue(execute("7310865000064", "Peru").startsWith("Presentation | Item id | 1005"));
        // Concatenated in the order 1001, 1004, 1005 so one regex checks all three origins.
        String origins = search("1001") + search("1004") + search("1005");
        assertTrue(origins.matches(".*Origin \\| Chile.*Origin \\| Peru.*Origin \\| Peru.*"), origins);
    }

    @Test
    void eslModeSetsLocationOrFacingsOnTheLabelAndRefusesOtherProperties() throws Exception {
        // The default configuration sets FACINGS on the label in ESL mode, as this answer shows.
        assertEquals("Presentation | ESL barcode | A1000000000000003 | Property type | ESL | Property | FACINGS | New value | 3",
                execute("A1000000000000003", "3"));
        configure("PLLOCATION", PropertyMode.ESL, "Aisle 8|Aisle 9");
        execute("A1000000000000003", "Aisle 9");
        String label = search("A1000000000000003");
        // Both changes are on the same label, and the second did not replace the first.
        assertTrue(label.contains("Facings | 3 | Location | Aisle 9"), label);
        // An item property such as ITEM_NAME is refused in ESL mode.
        configure("ITEM_NAME", PropertyMode.ESL, "x");
        assertEquals("Error | Reason | The property cannot be changed by presentation<span id=\"statusFailed\"></span>",
                execute("A1000000000000003", "x"));
    }
}
