/*
 * Tests the poster pages: the poster list with statuses, the poster page with its template and
 * linked items, saving a link, and search. Fixture posters come from HostStore's "posters" list,
 * which the first test edits in place, so the context is rebuilt after every method. posterPage
 * turns the page's SmartTable into short strings so a whole page can be compared as one list.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;

import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.basesupport.pojo.poster.PosterStatus;
import se.tortevio.bootloader.HostStore;
import se.tortevio.pda.WebTestBase;
import se.tortevio.pda.util.GeneralStatus;
import se.tortevio.pda.util.GeneralStatusConverter;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;

@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
class PosterControllerTest extends WebTestBase {

    /**
     * The single fixture poster, whose alias is Entrance.
     */
    private static final String POSTER = "/poster/posterId/B2000000000000009";

    /** The poster page's template and its choices, then each item row as "id name shown|hidden". */
    private List<String> posterPage() throws Exception {
        // Row 0 holds the template cell, and item rows are those whose first cell contains
        // posterLinkItem.
        List<List<SmartCell>> rows = ((SmartTable) mvc.perform(get(POSTER)).andExpect(view().name("Poster")).andReturn()
                .getModelAndView().getModel().get("table")).getRows();
        // Tags become spaces and are trimmed, leaving "id name". The fourth cell carries the icon,
        // and iconImgVisible there means shown.
        List<String> page = rows.stream().filter(row -> row.get(0).getValue().contains("posterLinkItem"))
                .map(row -> row.get(0).getValue().replaceAll("<[^>]*>", " ").trim()
                        + (row.get(3).getValue().contains("iconImgVisible") ? " shown" : " hidden")).collect(Collectors.toList());
        // Put first so the list opens with the template and its choices, e.g. "Poster Large of
        // [Poster Large, Poster Small]".
        page.add(0, rows.get(0).get(1).getValue() + " of " + rows.get(0).get(1).getEditablePossibleValues());
        return page;
    }

    @Test
    void listShowsEachPosterWithItsStatusTheWorstGoesHomeOrNoneFound(@Autowired HostStore store) throws Exception {
        String entrance = "Poster | Alias | B2000000000000009" + GeneralStatus.OK.convertToCss() + " | Entrance";
        assertEquals(entrance, table(mvc.perform(get("/poster")).andExpect(view().name("PosterList")).andReturn()));
        // Adding to this stored list adds a poster the page then shows, one without an alias,
        // shown as "?".
        List<PosterConfiguration> posters = store.list("posters", PosterConfiguration.class);
        posters.add(new PosterConfiguration(new ESLBarcode("B2000000000000010"), null, null));
        // Indexed by PosterStatus ordinal: the first status shows OK, the next two WARNING, the
        // last FAILED. This relies on exactly four statuses in that order.
        GeneralStatus[] shown = {GeneralStatus.OK, GeneralStatus.WARNING, GeneralStatus.WARNING, GeneralStatus.FAILED};
        for (PosterStatus status : PosterStatus.values()) {
            posters.get(1).setStatus(status);
            GeneralStatus expected = shown[status.ordinal()];
            assertEquals(entrance + " | B2000000000000010" + expected.convertToCss() + " | ?", table(mvc.perform(get("/poster")).andReturn()));
            // Entrance stays OK, so the general poster status follows the added poster's status
            // each time.
            assertEquals(expected, GeneralStatusConverter.getGeneralPosterStatus().generate(null, null));
        }
        posters.clear();
        // With no posters at all, the list view gives way to PostersNotFound.
        mvc.perform(get("/poster")).andExpect(view().name("PostersNotFound"));
    }

    @Test
    void posterPageShowsTemplatesAndItemsAndSavingStoresThem() throws Exception {
        mvc.perform(get(POSTER)).andExpect(model().attribute("monitorAlias", "Poster Entrance"));
        assertEquals(List.of("Poster Large of [Poster Large, Poster Small]", "1001 Milk shown", "1002 Butter hidden"), posterPage());
        // item and visible are parallel lists. SIC code 7310865000019 resolves to Milk (1001), and
        // the saved order is the posted order.
        mvc.perform(post("/poster/link").param("posterId", "B2000000000000009").param("template", "Poster Small")
                .param("item", "1002", "7310865000019", "1005").param("visible", "true", "false", "true")).andExpect(status().isOk());
        assertEquals(List.of("Poster Small of [Poster Large, Poster Small]", "1002 Butter shown", "1001 Milk hidden", "1005 Coffee shown"),
                posterPage());
    }

    @Test
    void searchFindsAPosterByIdOrAliasAndOtherIdsLeadToTheList() throws Exception {
        // Search trims and ignores case for both alias and id. An unknown string goes back to the
        // list, as does the poster page for an id that is not a poster.
        mvc.perform(post("/poster/search").param("searchString", " entrance ")).andExpect(redirectedUrl(POSTER));
        mvc.perform(post("/poster/search").param("searchString", "b2000000000000009")).andExpect(redirectedUrl(POSTER));
        mvc.perform(post("/poster/search").param("searchString", "Exit")).andExpect(redirectedUrl("/poster"));
        mvc.perform(get("/poster/posterId/A1000000000000001")).andExpect(redirectedUrl("/poster"));
    }
}
