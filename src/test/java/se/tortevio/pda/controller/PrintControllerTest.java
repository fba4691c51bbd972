/*
 * Tests the print pages, which manage lists of overlays to print. They cover the overview,
 * creating a PDA list and adding overlays, changing its model, deleting it, printing to a printer
 * or printer group, and the general print status. Requests change the fixture lists and the
 * HostStore data, so the context is rebuilt after every method. Overlays are added in one shared
 * session whose batchId attribute identifies the list being built.
 */
package se.tortevio.pda.controller;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import org.hamcrest.Matcher;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;

import se.tortevio.Remote.RemotePDAConfig;
import se.tortevio.bootloader.HostStore;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.pda.WebTestBase;
import se.tortevio.pda.util.GeneralStatus;
import se.tortevio.pda.util.GeneralStatusConverter;
import se.tortevio.printstickers.StickersService;

@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
class PrintControllerTest extends WebTestBase {

    /**
     * CSS markers for status cells, compared inside the flattened table text.
     */
    private static final String OK = GeneralStatus.OK.convertToCss();
    private static final String WARNING = GeneralStatus.WARNING.convertToCss();

    private final MockHttpSession session = new MockHttpSession();

    private String lists() throws Exception {
        return table(mvc.perform(get("/print")).andReturn());
    }

    /**
     * Every call posts batchId 0, yet calls in one test fill one list. The list's real id is read
     * back from the session attribute batchId and returned.
     */
    private int addOverlay(String itemBarcode, int modelId) throws Exception {
        mvc.perform(post("/print/addOverlay").session(session).param("itemBarcode", itemBarcode).param("batchId", "0")
                .param("modelId", "" + modelId).param("batchName", "PDA_test")).andExpect(view().name("common/SmartTableWithInsertIcon"));
        return (Integer) session.getAttribute("batchId");
    }

    private static Matcher<Object> printer(String name, boolean checked) {
        // Matches a printer entry by its name and checked properties.
        return allOf(hasProperty("name", is(name)), hasProperty("checked", is(checked)));
    }

    @Test
    void listsShowEachBatchWithStatusOverlaysAndModelAndPdaOnlyHidesTheOthers() throws Exception {
        mvc.perform(get("/print")).andExpect(view().name("PrintLists"))
                .andExpect(model().attribute("overlayModels", contains(hasProperty("name", is("Overlay")))));
        // Rows read name | status | overlay count | model.
        assertThat(lists(), allOf(containsString("PDA_240502_0930 | " + WARNING + " | 3 | Overlay"),
                containsString("AUTO_20240502 | " + WARNING + " | 2 | Mixed"), containsString("Weekly offers | " + OK),
                containsString("Backroom shelf | " + GeneralStatus.FAILED.convertToCss())));
        RemotePDAConfig.ConfigPrint configPrint = pdaConfigurationService.getPDAConfig().getConfigPrint();
        // PDA-only shows just the PDA_ lists. It is switched back in finally so later assertions
        // see all lists.
        configPrint.setShowPDAListsOnly(true);
        try {
            assertThat(lists(), allOf(containsString("PDA_240502_0930"), not(containsString("AUTO_")), not(containsString("Weekly"))));
        } finally {
            configPrint.setShowPDAListsOnly(false);
        }
    }

    @Test
    void anOpenAutoPrintBatchFailsThePrintStatusUntilPrinted(@Autowired StickersService stickers, @Autowired SystemParameter parameters)
            throws Exception {
        // An open AUTO_ list makes the print status FAILED, and printing list 2 (AUTO_20240502)
        // turns it OK.
        assertEquals(GeneralStatus.FAILED, GeneralStatusConverter.getGeneralPrintStatus().generate(stickers, parameters));
        mvc.perform(post("/print/printList/2").param("printer", "Printer-Front")).andExpect(redirectedUrl("/print"));
        assertThat(lists(), containsString("AUTO_20240502 | " + OK));
        // PDA_240502_0930 is still new, but its name lacks the prefix.
        assertEquals(GeneralStatus.OK, GeneralStatusConverter.getGeneralPrintStatus().generate(stickers, parameters));
    }

    @Test
    void createListOpensANewPdaListWithTheDefaultModelOrTheSettingsErrorWithoutOne(@Autowired HostStore store) throws Exception {
        // Id 0 stands for the new, not yet saved list.
        mvc.perform(post("/print/createList")).andExpect(redirectedUrl("/print/batchId/0"));
        // A new list gets a name of PDA_, six digits, an underscore and four digits, plus the
        // default model 3.
        mvc.perform(get("/print/batchId/0")).andExpect(view().name("Print"))
                .andExpect(model().attribute("batchName", matchesPattern("PDA_\\d{6}_\\d{4}"))).andExpect(model().attribute("modelId", 3));
        // A list that is no longer there opens a new one.
        mvc.perform(get("/print/batchId/99")).andExpect(view().name("Print")).andExpect(model().attribute("batchId", 0));
        // Without model 3 in the host, the default print model id leads to no model.
        store.list("products", ESLProduct.class).get(1).getAllModels().remove(0);
        // With the model removed from the second product, the Error view reports the settings.
        assertThat(table(mvc.perform(get("/print/batchId/0")).andExpect(view().name("Error")).andReturn()),
                containsString("Invalid print settings"));
    }

    @Test
    void aListCountsOverlaysByItemIdLabelOrSicCodeTakesAModelChangeAndIsDeleted() throws Exception {
        // Overlays are added by item id, label barcode and SIC code. Models 1 and 3 together show
        // as Mixed with 3 overlays.
        addOverlay("1003", 1);
        addOverlay("A1000000000000002", 3);
        int batchId = addOverlay("7310865000064", 3);
        assertThat(table(mvc.perform(get("/print/batchId/0").session(session)).andExpect(model().attribute("batchId", batchId))
                .andReturn(), "overviewTable"), containsString("Model | Mixed | Overlays | <span id=\"numOverlays\">3</span>"));
        // Changing the list model to Overlay sets model 3, and the overview then shows Overlay for
        // the list.
        mvc.perform(get("/print/batchId/" + batchId).param("changePrintListModel", "Overlay")).andExpect(model().attribute("modelId", 3));
        assertThat(lists(), containsString("PDA_test | " + WARNING + " | 3 | Overlay"));
        // The deleted list disappears from the overview.
        mvc.perform(get("/print/deleteList/" + batchId)).andExpect(redirectedUrl("/print"));
        assertThat(lists(), not(containsString("PDA_test")));
    }

    @Test
    void printingAsksForAPrinterOrGroupAndMarksTheListPrinted(@Autowired HostStore store) throws Exception {
        int batchId = addOverlay("1004", 1);
        String selectPrinter = "/print/printList/" + batchId + "/selectPrinter";
        // Printing the session's new list (id 0) without a printer redirects to selection under
        // the list's real id.
        mvc.perform(post("/print/printList/0").session(session)).andExpect(redirectedUrl(selectPrinter));
        // Only the Backroom host prints model 1.
        mvc.perform(get(selectPrinter)).andExpect(view().name("PrintSelectPrinter"))
                .andExpect(model().attribute("printers", contains(printer("Printer-Front", false), printer("Printer-Back", true))));
        // Printing to a chosen printer marks the list printed, shown as OK.
        mvc.perform(post("/print/printList/" + batchId).param("printer", "Printer-Back")).andExpect(redirectedUrl("/print"));
        assertThat(lists(), containsString("PDA_test | " + OK));

        RemotePDAConfig.ConfigPrint configPrint = pdaConfigurationService.getPDAConfig().getConfigPrint();
        configPrint.setShowPrinterGroups(true);
        try {
            // With groups shown, the choices are "default" (checked) and "Backroom". The
            // lower-case "backroom" posted next is accepted and prints list 4.
            mvc.perform(get(selectPrinter)).andExpect(model().attribute("printers", contains(printer("default", true), printer("Backroom", false))));
            mvc.perform(post("/print/printList/4").param("printer", "backroom")).andExpect(redirectedUrl("/print"));
            assertThat(lists(), containsString("Backroom shelf | " + OK));
            // With one printer none is chosen.
            store.list("printers", String.class).remove(1);
            // No printer parameter is posted, yet list 1 ends up printed.
            mvc.perform(post("/print/printList/1")).andExpect(redirectedUrl("/print"));
            assertThat(lists(), containsString("PDA_240502_0930 | " + OK));
        } finally {
            configPrint.setShowPrinterGroups(false);
        }
    }
}
