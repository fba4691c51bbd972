/*
 * Drives the search controller through MockMvc against the shared web test data. A label barcode,
 * an item id or an item barcode is posted to the search endpoint, and the reply's SmartTable is
 * checked both as text and by its row ids. Link and unlink requests change the data between
 * searches, so later searches in the same test see the new links. The flash endpoints answer with
 * one JSON result per barcode, in request order.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MvcResult;

import com.fasterxml.jackson.core.type.TypeReference;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.bootloader.HostStore;
import se.tortevio.pda.WebTestBase;
import se.tortevio.pda.util.SmartTable;

class SearchControllerTest extends WebTestBase {

    /**
     * This prefix opens the search table when the label, or the item's linked label, has no flash
     * feature. The trailing " | " joins it to the next cell.
     */
    private static final String NO_FLASH = "Product locator | The linked ESL cannot flash<span id=\"statusFailed\"></span> | ";

    private MvcResult search(String searchString) throws Exception {
        return mvc.perform(post("/search/executeSearch").param("searchString", searchString)).andReturn();
    }

    /**
     * Reads the SmartTable stored under the model key "table". A ClassCastException or
     * NullPointerException here means the search answered without that table.
     */
    private static String rowIds(MvcResult result) {
        return ((SmartTable) result.getModelAndView().getModel().get("table")).getRowIds().toString();
    }

    @Test
    void aLabelShowsTheRowsItsPageConfigurationMakesVisibleAndItsItems(@Autowired HostStore store) throws Exception {
        MvcResult result = search("A1000000000000001");
        String label = table(result);
        assertTrue(label.startsWith("ESL | Barcode | A1000000000000001 | State | <span id=\"statusOk\"></span> | Type | ESL Flash "
                + "| Facings | 2 | Location | Aisle 1 | Model | Standard | Current link | "), label);
        assertTrue(label.endsWith("Linked items | 1 | Item id | Name | 1001 | Milk"), label);
        assertFalse(label.contains("Battery") || label.contains("Preloaded"), label);
        // The regex pins the first id to the label's barcode, a later id to hasFlash_true and the
        // last three ids to empty strings. The ids in between may be anything.
        assertTrue(rowIds(result).matches("\\[ESL_A1000000000000001, .*, hasFlash_true, , , \\]"), rowIds(result));
        assertTrue(table(search("B2000000000000004")).startsWith(NO_FLASH + "ESL"));
        // Without ITEM_MUST_EXIST an unknown item is linked, and listed without a name.
        store.get("systemParameters", new TypeReference<Map<SystemParameters, Object>>() {}).put(SystemParameters.ITEM_MUST_EXIST, false);
        assertEquals("Link pending | ESL barcode | A1000000000000005", table(mvc.perform(post("/link/executeLink")
                .param("eslBarcode", "A1000000000000005").param("itemId", "9999")).andReturn()));
        assertTrue(table(search("A1000000000000005")).endsWith("Linked items | 1 | Item id | Name | 9999 | null"));
    }

    @Test
    void anItemShowsItsPropertiesAndLinkedLabelsWithStatusAndFlash() throws Exception {
        MvcResult bySic = search("7310865000057");
        assertEquals("Item | Item id | 1004 | Name | Bread | Origin | Sweden | Price | 32.50 | Linked ESLs | 1 "
                + "| ESL | Department | Status | A1000000000000003 |  | <span id=\"statusFailed\"></span>", table(bySic));
        assertTrue(rowIds(bySic).endsWith(", ESL_A1000000000000003, hasFlash_true]"), rowIds(bySic));
        assertTrue(table(search("1005")).startsWith(NO_FLASH + "Item | Item id | 1005"));
        mvc.perform(post("/unlink/executeUnlink").param("eslBarcode", "B2000000000000004"));
        // B2000000000000004 was item 1005's only linked label, so after the unlink the locator
        // reports none and the item table follows.
        assertTrue(table(search("1005")).startsWith("Product locator | No linked ESLs | Item"));
    }

    @Test
    void searchPagesCarryTheQuickSearchAndFlashAnswersPerBarcode() throws Exception {
        mvc.perform(get("/search")).andExpect(view().name("Search")).andExpect(model().attribute("durationDefault", 8));
        mvc.perform(post("/search").param("searchString", "1001")).andExpect(model().attribute("quickSearch", "1001"));
        mvc.perform(get("/search/quick/A1000000000000001")).andExpect(model().attribute("quickSearch", "A1000000000000001"));
        // content().json compares leniently, so each expected object needs only the fields it
        // names. The unknown barcode X is echoed back with its result.
        mvc.perform(get("/search/startFlash").param("barcodes", "A1000000000000001", "B2000000000000004", "X").param("duration", "8"))
                .andExpect(content().json("[{result: DONE}, {result: NO_FLASH_FEATURE}, {barcode: X, result: UNKNOWN_ESL}]"));
        // One comma-separated parameter value is taken as two barcodes, as the two results show.
        mvc.perform(get("/search/stopFlash").param("barcodes", "A1000000000000001,X")).andExpect(content().json("[{result: DONE}, {result: UNKNOWN_ESL}]"));
    }
}
