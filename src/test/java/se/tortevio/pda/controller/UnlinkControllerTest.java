/*
 * Tests unlinking through MockMvc. A label with one item is unlinked at once. A label with several
 * items first gets a position page and is then unlinked at the chosen position or entirely. Each
 * outcome is checked with LinkControllerTest's linkedItems.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.*;
import static se.tortevio.pda.controller.LinkControllerTest.linkedItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MvcResult;

import se.tortevio.pda.WebTestBase;

class UnlinkControllerTest extends WebTestBase {

    /**
     * Extra params come as name, value pairs, and an odd count throws
     * ArrayIndexOutOfBoundsException. department is always sent empty.
     */
    private MvcResult unlink(String barcode, String... params) throws Exception {
        var request = post("/unlink/executeUnlink").param("eslBarcode", barcode).param("department", "");
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request).andReturn();
    }

    @Test
    void aLabelWithOneItemIsUnlinkedAndAnUnknownOneFails() throws Exception {
        mvc.perform(get("/unlink")).andExpect(view().name("Unlink")).andExpect(model().attributeExists("departments", "configLink"));
        assertEquals("Unlinked | ESL barcode | A1000000000000001", table(unlink("A1000000000000001")));
        assertEquals("0", linkedItems(mvc, "A1000000000000001"));
        assertEquals("Unlink failed | ESL barcode | A9999999999999999", table(unlink("A9999999999999999")));
    }

    @Test
    void aLabelWithSeveralItemsAsksForThePositionThenUnlinksTheOneChosenOrAll() throws Exception {
        MvcResult choice = unlink("A1000000000000002");
        assertEquals("UnlinkPosition", choice.getModelAndView().getViewName());
        assertEquals(2, choice.getModelAndView().getModel().get("numMultiAreas"));
        // the user's position 2 is the label's second item
        assertEquals("Unlinked | ESL barcode | A1000000000000002", table(unlink("A1000000000000002", "unlinkOrder", "2")));
        // linkedItems gives the count, then each remaining item's id and name. It gives "0" when
        // none are left.
        assertEquals("1 | 1002 | Butter", linkedItems(mvc, "A1000000000000002"));
        // Relinks item 1003 at position 2, so the label again has two items before the unlink-all
        // request.
        mvc.perform(post("/link/executeLink").param("eslBarcode", "A1000000000000002").param("itemId", "1003").param("linkOrder", "2"));
        unlink("A1000000000000002", "unlinkAllPositions", "true");
        assertEquals("0", linkedItems(mvc, "A1000000000000002"));
    }
}
