/*
 * Exercises the item change pages: quick search, loading an item's properties into a SmartTable,
 * saving them, and editing the limited value list of a combo-box property. Properties are loaded
 * and saved in one MockHttpSession, so the save request runs in the session where the properties
 * were loaded. The combo-box test changes the live PDA configuration object and restores it in a
 * finally block.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

import se.tortevio.Remote.RemotePDAConfig.ConfigItemProperty;
import se.tortevio.pda.WebTestBase;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;

class ItemChangeControllerTest extends WebTestBase {

    /**
     * JUnit creates a new test instance per method by default, so each test starts with its own
     * empty session.
     */
    private final MockHttpSession session = new MockHttpSession();

    private MvcResult properties(String searchString) throws Exception {
        // The search string may be an item id, a label barcode or a SIC code, as the asserts below
        // show.
        return mvc.perform(post("/itemChange/getProperties").session(session).param("searchString", searchString)).andReturn();
    }

    private static List<List<SmartCell>> rows(MvcResult result) {
        // Reads the model's "table" attribute directly for cell data the flattened text lacks,
        // such as editable names and possible values.
        return ((SmartTable) result.getModelAndView().getModel().get("table")).getRows();
    }

    @Test
    void visiblePropertiesShowAsInputsSelectsOrValuesAndSavingChangesTheItem() throws Exception {
        mvc.perform(get("/itemChange/quickSearch/1001")).andExpect(view().name("ItemChange")).andExpect(model().attribute("quickSearch", "1001"));
        MvcResult result = properties("1001");
        assertEquals("Item information | Name | Milk | Origin<span class=\"iconImgAdd\"></span> | Sweden | Price | 12.95 | Unit | 1 l",
                table(result));
        var rows = rows(result);
        // Row 1 is Name, and its value cell is editable under the property key ITEM_NAME.
        assertEquals("ITEM_NAME", rows.get(1).get(1).getEditableName());
        // The offered values print sorted, although the configured order is "Sweden|Norway".
        assertEquals("[Norway, Sweden]", rows.get(2).get(1).getEditablePossibleValues().toString());
        assertNull(rows.get(4).get(1).getEditableName(), "UNIT is not editable");
        assertTrue(table(properties("A1000000000000003")).contains("Name | Bread"), "by label barcode");
        assertTrue(table(properties("7310865000033")).contains("Name | Butter"), "by SIC code");

        // PRICE is not editable: it is not saved.
        mvc.perform(post("/itemChange/saveProperties").session(session).param("ITEM_NAME", "Salted butter").param("ORIGIN", "Norway")
                .param("PRICE", "1").param("ajax", "true")).andExpect(status().isOk());
        // The save applied to the item last loaded in this session, Butter (1002) found by SIC
        // code, which is why 1002 is searched. Its name and origin changed, but the price is still
        // 45.90 even though PRICE=1 was posted.
        String search = table(mvc.perform(post("/search/executeSearch").param("searchString", "1002")).andReturn());
        assertTrue(search.contains("Name | Salted butter | Origin | Norway | Price | 45.90"), search);
        // A label with no linked items yields an error table instead of properties.
        assertEquals("Error | Reason | Item not found<span id=\"statusFailed\"></span>", table(properties("A1000000000000005")), "a label without items");
    }

    @Test
    void editComboBoxAddsAndDeletesLimitedValues() throws Exception {
        // This is the live ConfigItemProperty object, so changes made by the requests are visible
        // on it directly.
        ConfigItemProperty origin = pdaConfigurationService.getPDAConfig().getConfigItemProperties().stream()
                .filter(p -> p.getProperty().equals("ORIGIN")).findFirst().orElseThrow();
        // Kept so the finally block can put back the original list for later tests in the shared
        // context.
        String saved = origin.getLimitedValues();
        try {
            // The new value contains HTML. The page shows it escaped while the configuration
            // stores it raw, as the next two asserts show.
            MvcResult page = mvc.perform(get("/itemChange/editComboBox/ORIGIN/1001").param("newValue", "<i>Denmark</i>"))
                    .andExpect(view().name("ItemChangeEditComboBox")).andExpect(model().attribute("backPage", "/itemChange/quickSearch/1001")).andReturn();
            assertTrue(table(page).contains("&lt;i&gt;Denmark&lt;/i&gt;"), table(page));
            assertEquals("Sweden|Norway|<i>Denmark</i>", origin.getLimitedValues());
            // deleteValueIndex is zero-based: index 0 removes Sweden from
            // "Sweden|Norway|<i>Denmark</i>". The request then redirects back to the same edit
            // page.
            mvc.perform(get("/itemChange/editComboBox/ORIGIN/1001").param("deleteValueIndex", "0"))
                    .andExpect(redirectedUrl("/itemChange/editComboBox/ORIGIN/1001"));
            assertEquals("Norway|<i>Denmark</i>", origin.getLimitedValues());
            // the item's own value stays offered
            assertEquals("[<i>Denmark</i>, Norway, Sweden]", rows(properties("1001")).get(2).get(1).getEditablePossibleValues().toString());
        } finally {
            // Runs even when an assertion fails, since the configuration object outlives this
            // test.
            origin.setLimitedValues(saved);
        }
    }
}
