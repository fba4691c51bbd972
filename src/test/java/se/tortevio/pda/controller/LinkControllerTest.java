/*
 * Drives the link pages, which attach items to an electronic shelf label by barcode, and reads the
 * outcome back through the search page. The link helper posts to executeLink in one session, with
 * optional extra name/value pairs. linkedItems and checkedModel reduce the search table and the
 * model list to short strings. Each test can then compare a label's items or chosen model before
 * and after linking. The geo test switches the live GeoLinkMode and resets it to NO_POSITION in
 * finally.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

import se.tortevio.Remote.RemotePDAConfig.ConfigLink;
import se.tortevio.Remote.RemotePDAConfig.ConfigLink.GeoLinkMode;
import se.tortevio.pda.WebTestBase;
import se.tortevio.pda.util.LinkDepartmentInfo;

class LinkControllerTest extends WebTestBase {

    private final MockHttpSession session = new MockHttpSession();

    /**
     * params are read in pairs, name then value. An odd count throws
     * ArrayIndexOutOfBoundsException when reading the last value.
     */
    private MvcResult link(String barcode, String itemId, String... params) throws Exception {
        var request = post("/link/executeLink").session(session).param("eslBarcode", barcode).param("itemId", itemId);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request).andReturn();
    }

    /** "count | id | name ..." of the label's items. */
    static String linkedItems(MockMvc mvc, String barcode) throws Exception {
        // The regex drops everything up to and including "Linked items | " and the "Item id | Name
        // | " header. What remains is the count followed by id and name per item, e.g. "1 | 1002 |
        // Butter".
        return table(mvc.perform(post("/search/executeSearch").param("searchString", barcode)).andReturn())
                .replaceAll(".*Linked items \\| |Item id \\| Name \\| ", "");
    }

    private String checkedModel(String barcode) throws Exception {
        // The regex keeps only the word after "checked=true, name=" in the models' toString text,
        // i.e. the checked model's name. If no model is checked, nothing matches and the whole
        // text is returned.
        return String.valueOf(mvc.perform(post("/link/getModels").session(session).param("eslBarcode", barcode)).andReturn()
                .getModelAndView().getModel().get("eslModels")).replaceAll(".*checked=true, name=(\\w+).*", "$1");
    }

    @Test
    void linkPageListsDepartmentsUndefinedFirstThenByNameAndSortedLocations() throws Exception {
        var model = mvc.perform(get("/link")).andExpect(view().name("Link")).andReturn().getModelAndView().getModel();
        // Locations come back sorted alphabetically.
        assertEquals("[Cold room, Entrance, Shelf A, Shelf B]", model.get("locations").toString());
        // The undefined department, shown as "-", comes first, and named departments follow in
        // name order.
        assertTrue(model.get("departments").toString().matches(".*name=-,.*name=DAIRY / Dairy,.*name=FRUIT / Fruit,.*"));
        LinkDepartmentInfo a = new LinkDepartmentInfo(), b = new LinkDepartmentInfo();
        a.setName("#1");
        a.setValue("A");
        b.setName("#1");
        b.setValue("B");
        // a and b share the name "#1", so they are ordered by value, and undefined() sorts first
        // with an empty value. A TreeSet drops elements that compare equal, so distinct values are
        // needed for all three to stay.
        var set = new TreeSet<>(List.of(b, a, LinkDepartmentInfo.undefined()));
        assertEquals(List.of("", "A", "B"), set.stream().map(LinkDepartmentInfo::getValue).toList());
    }

    @Test
    void linkingShowsPendingWithThePriceAndRemembersTheModel() throws Exception {
        // Before linking, label ...0005 has the Standard model checked.
        assertEquals("Standard", checkedModel("A1000000000000005"));
        // modelId 2 is posted with the link, and afterwards Split is checked, so the chosen model
        // is remembered for the label.
        assertEquals("Link pending | ESL barcode | A1000000000000005 | Item id | 1002 | Price | 45.90 | Name | Butter",
                table(link("A1000000000000005", "1002", "modelId", "2")));
        assertEquals("Split", checkedModel("A1000000000000005"));
        assertEquals("1 | 1002 | Butter", linkedItems(mvc, "A1000000000000005"));
    }

    @Test
    void anAmbiguousItemOffersTheChoiceAndTheChosenItemIsLinked() throws Exception {
        // Item id 100 is ambiguous. The answer lists candidates 1001 to 1005 instead of linking,
        // and the label keeps its existing link to 1004.
        MvcResult choice = link("A1000000000000003", "100");
        assertEquals("Select the item | 1001 | 1002 | 1003 | 1004 | 1005", table(choice));
        assertEquals("1 | 1004 | Bread", linkedItems(mvc, "A1000000000000003"));
        // Linking the chosen id replaces the label's single item.
        link("A1000000000000003", "1003");
        assertEquals("1 | 1003 | Cheese", linkedItems(mvc, "A1000000000000003"));
    }

    @Test
    void theOneBasedOrderReplacesThatPlaceAndNoOrderLeavesOnlyTheItem() throws Exception {
        // linkOrder is one-based: 2 places Bread second, after the existing Butter, giving two
        // items.
        link("A1000000000000002", "1004", "linkOrder", "2");
        assertEquals("2 | 1002 | Butter | 1004 | Bread", linkedItems(mvc, "A1000000000000002"));
        // linkOrder 1 replaces only the first place, turning Butter into Coffee.
        link("A1000000000000002", "1005", "linkOrder", "1");
        assertEquals("2 | 1005 | Coffee | 1004 | Bread", linkedItems(mvc, "A1000000000000002"));
        // linkOrder 0 clears the list down to just the new item.
        link("A1000000000000002", "1001", "linkOrder", "0");
        assertEquals("1 | 1001 | Milk", linkedItems(mvc, "A1000000000000002"));
    }

    @Test
    void geoModesRedirectAndRequireTheirPosition() throws Exception {
        ConfigLink configLink = pdaConfigurationService.getPDAConfig().getConfigLink();
        String noPosition = "Error | Reason | No position was given<span id=\"statusFailed\"></span>";
        try {
            // Each mode accepts only its own position fields. AUTO_POSITION rejects manual
            // coordinates and MANUAL_POSITION rejects BLE ones, both with the same error.
            configLink.setGeoLinkMode(GeoLinkMode.AUTO_POSITION);
            mvc.perform(get("/link")).andExpect(redirectedUrl("/link?geo=true"));
            assertEquals(noPosition, table(link("A1000000000000005", "1001", "manualPositionX", "1", "manualPositionY", "2", "manualPositionFloor", "0")));
            configLink.setGeoLinkMode(GeoLinkMode.MANUAL_POSITION);
            assertEquals(noPosition, table(link("A1000000000000005", "1001", "blePositionX", "1", "blePositionY", "2", "blePositionFloor", "0")));
            // A fractional manual x is accepted and stored for the label, as getPosition shows
            // after the mode is reset.
            link("A1000000000000005", "1001", "manualPositionX", "1.5", "manualPositionY", "2", "manualPositionFloor", "0");
        } finally {
            configLink.setGeoLinkMode(GeoLinkMode.NO_POSITION);
        }
        // Position lookup still works under NO_POSITION. It answers JSON for a label with a stored
        // position and an empty body for one without.
        mvc.perform(post("/link/getPosition").param("eslBarcode", "A1000000000000005")).andExpect(content().json("{x: 1.5, y: 2, floor: 0}"));
        mvc.perform(post("/link/getPosition").param("eslBarcode", "A1000000000000003")).andExpect(content().string(""));
    }
}
