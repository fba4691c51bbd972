/*
 * Tests the task-to-light pages through MockMvc and checks the outcome in the stored lists via
 * TaskToLightService. state renders a list's status and its items' statuses and entered values as
 * one string. expectedValues pulls two items' expected property values out of the list page's
 * model. Opening a list, changing an item's status and finishing a list all change stored state,
 * so a fresh Spring context is built after every test method.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.test.annotation.DirtiesContext;

import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightList;
import se.tortevio.pda.WebTestBase;
import se.tortevio.pda.util.GeneralStatus;
import se.tortevio.tasktolight.TaskToLightService;

@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
class TaskToLightControllerTest extends WebTestBase {

    @Autowired
    private TaskToLightService taskToLightService;

    /** The list's status, then each item's status and entered values. */
    private String state(long listId) {
        TaskToLightList list = taskToLightService.getTaskToLightList(listId);
        // Each item prints as its status followed by its task values. For example, NOT_OK{1=80,
        // 2=} is an item with task 1 set to 80 and task 2 left empty.
        return list.getStatus() + " " + list.getItems().stream().map(item -> item.getStatus() + "" + item.getTaskValues())
                .collect(Collectors.toList());
    }

    /** The list page's expected values of Milk (1001) and Cheese (1003). */
    private String expectedValues(long listId) throws Exception {
        Object model = mvc.perform(get("/taskToLight/listId/" + listId).param("geo", "true")).andExpect(view().name("TaskToLight"))
                .andReturn().getModelAndView().getModel();
        // SpEL indexes the model map by key, then the extraItemData map by item id, and builds an
        // inline list of the two results. The returned string is that list's toString.
        return new SpelExpressionParser().parseExpression("{['extraItemData']['1001'].expectedPropertyValues, "
                + "['extraItemData']['1003'].expectedPropertyValues}").getValue(model).toString();
    }

    @Test
    void listsShowTheOpenListsNewestFirstWithTheirStatus() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The expected times go through SimpleDateFormat in the JVM's default time zone rather
        // than being written as fixed text. The newer list comes first.
        assertEquals("List | Items | Status | Link facings check<br/>" + format.format(Date.from(Instant.parse("2024-05-02T07:00:00Z")))
                + " | 2 | " + GeneralStatus.WARNING.convertToCss() + " | Price and facings check<br/>"
                + format.format(Date.from(Instant.parse("2024-05-01T07:00:00Z"))) + " | 2 | " + GeneralStatus.OK.convertToCss(),
                table(mvc.perform(get("/taskToLight")).andExpect(view().name("TaskToLightLists")).andReturn()));
    }

    @Test
    void listPageShowsTheExpectedValuesOfTheItemLabelOrLinkAndStartsTheList() throws Exception {
        // Without geo the page redirects to itself with geo=true. expectedValues always passes
        // geo, so it reaches the page itself.
        mvc.perform(get("/taskToLight/listId/1")).andExpect(redirectedUrl("/taskToLight/listId/1?geo=true"));
        assertEquals("[{PRICE=1295, FACINGS=2}, {PRICE=8900, FACINGS=null}]", expectedValues(1));
        // Opening list 1 moved it to IN_PROGRESS, while its items stay NEW.
        assertEquals("IN_PROGRESS [NEW{}, NEW{}]", state(1));
        assertEquals("[{PRICE=1295, FACINGS=null}, {PRICE=8900, FACINGS=3}]", expectedValues(2));
    }

    @Test
    void changeItemStatusStoresTheStatusAndTheEnteredValues() throws Exception {
        // Item 12 is list 1's second item. An empty value is still stored, as 2= shows, and
        // because no page was opened the list stays NEW.
        mvc.perform(post("/taskToLight/changeItemStatus/12/NOT_OK").param("1", "80").param("2", "")).andExpect(status().isOk());
        assertEquals("NEW [NEW{}, NOT_OK{1=80, 2=}]", state(1));
        // Every parameter name must be a task id: nothing is stored otherwise.
        mvc.perform(post("/taskToLight/changeItemStatus/11/OK").param("1", "12.95").param("ajax", "")).andExpect(status().isInternalServerError());
        assertEquals("NEW [NEW{}, NOT_OK{1=80, 2=}]", state(1));
    }

    @Test
    void finishedCompletesTheListOrInDemoModeResetsIt() throws Exception {
        mvc.perform(get("/taskToLight/listId/1/finished")).andExpect(redirectedUrl("/taskToLight"));
        assertEquals("COMPLETED [NEW{}, NEW{}]", state(1));
        assertFalse(table(mvc.perform(get("/taskToLight")).andReturn()).contains("Price and facings check"));
        pdaConfigurationService.getPDAConfig().getConfigUserPosition().setDemoModeEnabled(true);
        try {
            // The finally turns demo mode off even when this request fails, so the remaining
            // assertion runs with it off.
            mvc.perform(get("/taskToLight/listId/2/finished")).andExpect(redirectedUrl("/taskToLight"));
        } finally {
            pdaConfigurationService.getPDAConfig().getConfigUserPosition().setDemoModeEnabled(false);
        }
        // In demo mode, finishing resets list 2 to NEW instead of completing it.
        assertEquals("NEW [NEW{}, NEW{}]", state(2));
    }
}
