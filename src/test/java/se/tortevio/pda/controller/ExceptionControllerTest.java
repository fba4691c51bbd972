/*
 * Sends three failing requests through the full MVC stack and checks the error handling. Each one
 * answers 500 with the Error view, and the table's second row depends on the exception: an
 * unhandled one shows only its class name, while link result codes and translated exceptions show
 * their text. An ajax request instead gets only the table view.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MvcResult;

import se.tortevio.pda.WebTestBase;

class ExceptionControllerTest extends WebTestBase {

    @Test
    void anUnhandledExceptionShowsItsClassAndCauses() throws Exception {
        // Printing the list with id 999 on Printer-Front fails with PrintStickersException. The
        // error model also carries timeoutDuration 300 and the home sections, so the page can
        // still offer navigation.
        MvcResult result = mvc.perform(post("/print/printList/999").param("printer", "Printer-Front")).andExpect(status().isInternalServerError())
                .andExpect(view().name("Error"))
                .andExpect(model().attribute("timeoutDuration", 300))
                .andExpect(model().attributeExists("homeSections")).andReturn();
        assertEquals("Error | Exception | PrintStickersException | See the server log for details", table(result));
    }

    @Test
    void aLinkErrorShowsTheTextOfItsResultCode() throws Exception {
        // The item id "zzz" makes the link fail, and the reason is the text of the link result
        // code followed by a statusFailed marker span.
        MvcResult result = mvc.perform(post("/link/executeLink").param("eslBarcode", "A1000000000000005").param("itemId", "zzz"))
                .andExpect(status().isInternalServerError()).andExpect(view().name("Error")).andReturn();
        assertEquals("Error | Reason | The item does not exist<span id=\"statusFailed\"></span>", table(result));
    }

    @Test
    void aTranslatedExceptionShowsItsTextAndAjaxGetsTheTableOnly() throws Exception {
        // An empty search string ends in an item-not-found error, shown with its translated text.
        MvcResult page = mvc.perform(post("/search/executeSearch").param("searchString", ""))
                .andExpect(status().isInternalServerError()).andExpect(view().name("Error")).andReturn();
        assertEquals("Error | Reason | Item not found<span id=\"statusFailed\"></span>", table(page));
        // The presence of the ajax parameter is enough, even with an empty value, to switch the
        // view to the bare SmartTable fragment.
        mvc.perform(post("/search/executeSearch").param("searchString", "").param("ajax", ""))
                .andExpect(view().name("common/SmartTable"));
    }
}
