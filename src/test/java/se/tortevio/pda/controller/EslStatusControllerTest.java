/*
 * Checks that GET /eslStatus renders EslOverviewStatus on the test data with both general statuses
 * FAILED and the expected counts.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.jupiter.api.Test;

import se.tortevio.pda.WebTestBase;
import se.tortevio.pda.util.GeneralStatus;

class EslStatusControllerTest extends WebTestBase {

    @Test
    void eslStatusShowsTheCountsTheRoamingRatioAndBothStatuses() throws Exception {
        // table() flattens every cell in row order, so the expected string is the heading followed
        // by label and value pairs: installed, waiting, failed and the roaming ratio.
        var result = mvc.perform(get("/eslStatus")).andExpect(view().name("EslOverviewStatus"))
                .andExpect(model().attribute("generalEslStatus", GeneralStatus.FAILED))
                .andExpect(model().attribute("generalInfrastructureStatus", GeneralStatus.FAILED))
                .andReturn();
        // 4 linked labels, one of them roaming: 25%
        assertEquals("ESL status | Installed ESLs | 4 | Waiting for update | 1 | Failed ESLs | 1 | Roaming ratio | 25%",
                table(result));
    }
}
