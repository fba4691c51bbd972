/*
 * Exercises pick lists: the overview, the start-picking check, the picking page, picking, skipping
 * and unpicking items, scanning, and finishing. The tests work on fixture lists 1 and 2, with
 * items 11 and 12 and items 21 and 22. Because requests change those lists in PickListService, the
 * context is rebuilt after each method. state() condenses both statuses and list 1's picks into
 * one string, and eval uses SpEL to pull values from the model map.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.test.annotation.DirtiesContext;

import se.tortevio.commons.shapes.Position;
import se.tortevio.esl.backoffice.picklist.PickListService;
import se.tortevio.jpa.entity.backoffice.picklist.PickListStatus;
import se.tortevio.pda.WebTestBase;
import se.tortevio.pda.util.GeneralStatus;

/**
 * Requests change statuses and picks held by PickListService, so a fresh context per test keeps
 * fixture state from leaking between tests.
 */
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
class PickListControllerTest extends WebTestBase {

    @Autowired
    private PickListService pickListService;

    /** The status of lists 1 and 2, then what was picked for each item of list 1 ("+" once finished). */
    private String state() {
        // Example: "NEW IN_PROGRESS [[1005, 1001]+, []+]". This is list 1's status, list 2's
        // status, then for each item of list 1 its actual item ids, with "+" when finished. Null
        // ids print as "null".
        return pickListService.getPickList(1L).getStatus() + " " + pickListService.getPickList(2L).getStatus() + " "
                + pickListService.getPickList(1L).getItems().stream().map(item -> item.getActualItemIds() + (item.isFinished() ? "+" : ""))
                .collect(Collectors.toList());
    }

    private static Object eval(Object root, String expression) {
        // Indexing ['key'] reads a map entry, .![id] projects id from each list element, and {a,
        // b} builds an inline list.
        return new SpelExpressionParser().parseExpression(expression).getValue(root);
    }

    private void testStartPicking(String id, String status, String answer) throws Exception {
        // The parameter name is the list id and its value is the status the client believes the
        // list has. The answer is a JSON string, hence the added quotes.
        mvc.perform(post("/pickList/testStartPicking").param(id, status)).andExpect(content().string('"' + answer + '"'));
    }

    @Test
    void listsShowTheListsNotCompletedWithTheirStatus() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Times are formatted in the JVM's default time zone, so the expectation follows the zone
        // the test runs in.
        assertEquals("Order / pick-up | Items | Status | ORD-5001<br/>" + format.format(Date.from(Instant.parse("2024-05-02T14:30:00Z")))
                + " | 2 | " + GeneralStatus.OK.convertToCss() + " | ORD-5002<br/>" + format.format(Date.from(Instant.parse("2024-05-02T16:00:00Z")))
                + " | 2 | " + GeneralStatus.WARNING.convertToCss(), table(mvc.perform(get("/pickList")).andExpect(view().name("PickLists")).andReturn()));
        // A completed list no longer appears in the overview.
        pickListService.changePickListStatus(2L, PickListStatus.COMPLETED);
        assertFalse(table(mvc.perform(get("/pickList")).andReturn()).contains("ORD-5002"));
    }

    @Test
    void testStartPickingTellsSafeAlreadyStartedOrAlreadyCompleted() throws Exception {
        // List 1 is NEW and list 2 is IN_PROGRESS. A claimed status that matches is safe to start,
        // while claiming NEW for the started list 2 is answered LIST_ALREADY_STARTED.
        testStartPicking("1", "NEW", "LIST_IS_SAFE_TO_START");
        testStartPicking("2", "IN_PROGRESS", "LIST_IS_SAFE_TO_START");
        testStartPicking("2", "NEW", "LIST_ALREADY_STARTED");
        pickListService.changePickListStatus(1L, PickListStatus.COMPLETED);
        // After completion the list answers LIST_ALREADY_COMPLETED regardless of the claimed
        // status.
        testStartPicking("1", "IN_PROGRESS", "LIST_ALREADY_COMPLETED");
    }

    @Test
    void pickingPageStartsTheListsAndShowsEachItemsNamePriceLabelAndPosition() throws Exception {
        // Without geo, the picking page redirects to the same URL with geo=true appended.
        mvc.perform(get("/pickList/picking?selectedPickLists=1,2")).andExpect(redirectedUrl("/pickList/picking?selectedPickLists=1,2&geo=true"));
        Object model = mvc.perform(get("/pickList/picking").param("selectedPickLists", "1,2").param("geo", "true"))
                .andExpect(view().name("Picking")).andReturn().getModelAndView().getModel();
        // Opening the page starts both lists, and list 1's items have empty picks.
        assertEquals("IN_PROGRESS IN_PROGRESS [[], []]", state());
        // Items of both selected lists are combined, list 1's before list 2's.
        assertEquals(List.of(11L, 12L, 21L, 22L), eval(model, "['itemsToPick'].![id]"));
        // The price appears as "1295" for Milk. Item 1004 has no position, so its list holds null,
        // and Arrays.asList is used because List.of rejects nulls.
        assertEquals(List.of("Milk", "1295", "A1000000000000001", new Position(2.5f, 4, 0)),
                eval(eval(model, "['extraItemData']['1001']"), "{name, price, eslBarcode, position}"));
        assertEquals(Arrays.asList("Bread", "3250", "A1000000000000003", null),
                eval(eval(model, "['extraItemData']['1004']"), "{name, price, eslBarcode, position}"));
    }

    @Test
    void pickSkipAndUnpickChangeTheListAndScanAnswersTheItemId() throws Exception {
        // Picking substitute 1005 records it without finishing item 11. List 1 stays NEW because
        // these direct calls do not start it.
        mvc.perform(post("/pickList/pick/11").param("actualItemId", "1005")).andExpect(status().isOk());
        assertEquals("NEW IN_PROGRESS [[1005], []]", state());
        mvc.perform(post("/pickList/pick/11").param("actualItemId", "1001"));
        // The second pick adds to item 11's ids and finishes it, and skip finishes item 12 with no
        // ids.
        mvc.perform(post("/pickList/skip/12"));
        assertEquals("NEW IN_PROGRESS [[1005, 1001]+, []+]", state());
        // unpick empties item 11's ids and clears its finished mark.
        mvc.perform(post("/pickList/unpick/11"));
        assertEquals("NEW IN_PROGRESS [[], []+]", state());
        // A SIC code scan answers the plain item id. An ajax scan of the ambiguous 100 returns a
        // table fragment instead.
        mvc.perform(get("/pickList/scan").param("scannedItemId", "7310865000033")).andExpect(content().string("1002"));
        mvc.perform(get("/pickList/scan").param("scannedItemId", "100").param("ajax", "")).andExpect(view().name("common/SmartTable"));
    }

    @Test
    void finishedCompletesTheListsOrInDemoModeResetsThem() throws Exception {
        mvc.perform(get("/pickList/picking").param("selectedPickLists", "1").param("geo", "true"));
        mvc.perform(post("/pickList/pick/11").param("actualItemId", "1001"));
        // Demo mode changes what finishing does, and it is switched off again in finally.
        pdaConfigurationService.getPDAConfig().getConfigUserPosition().setDemoModeEnabled(true);
        try {
            mvc.perform(get("/pickList/picking/finished").param("selectedPickLists", "1,2")).andExpect(redirectedUrl("/pickList"));
        } finally {
            pdaConfigurationService.getPDAConfig().getConfigUserPosition().setDemoModeEnabled(false);
        }
        // In demo mode, finishing resets both lists to NEW, with null picks. List 2's items lose
        // their finished mark too.
        assertEquals("NEW NEW [null, null]", state());
        assertFalse(pickListService.getPickList(2L).getItems().get(0).isFinished());
        // Two separate selectedPickLists values work like "1,2". Without demo mode both lists
        // become COMPLETED.
        mvc.perform(get("/pickList/picking/finished").param("selectedPickLists", "1", "2")).andExpect(redirectedUrl("/pickList"));
        assertEquals("COMPLETED COMPLETED [null, null]", state());
    }
}
