/*
 * Checks the infrastructure status page and the comparator that orders base stations on it. The
 * first test requests the page through the inherited MockMvc. It compares the two summary model
 * attributes and the whole flattened table against fixture stations BS1 to BS3. The second test
 * builds BasestationInfo objects directly and sorts them with the controller's inner comparator,
 * so it needs no request.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.globalenum.BasestationState;
import se.tortevio.basesupport.pojo.infrastructure.BasestationInfo;
import se.tortevio.pda.WebTestBase;
import se.tortevio.pda.util.GeneralStatus;

class InfrastructureStatusControllerTest extends WebTestBase {

    @Test
    void oneBlockPerBaseStationWorstFirstWithFailedDateOnlyWhenNotReady() throws Exception {
        var result = mvc.perform(get("/infrastructureStatus")).andExpect(view().name("InfrastructureStatus"))
                .andExpect(model().attribute("generalEslStatus", GeneralStatus.FAILED))
                .andExpect(model().attribute("generalInfrastructureStatus", GeneralStatus.FAILED))
                .andReturn();
        // The expected time is built with java.util.Date.toString, so it follows the JVM's default
        // time zone rather than a fixed text.
        String failed = new Date(Instant.parse("2025-03-04T06:15:00Z").toEpochMilli()).toString();
        // The expected order is BS2 (failed), then BS3 (warning), then BS1 (ok). The two stations
        // that are not ready carry a "Failed since" row, which is empty for BS3, and BS1 has no
        // such row at all.
        assertEquals(String.join(" | ",
                "Infrastructure status BS2" + GeneralStatus.FAILED.convertToCss(), "Failed since", failed,
                "Address", "192.168.10.12", "Hardware id", "BS-00A1-0002",
                "Transceivers", "1 faulty / 2 total " + GeneralStatus.FAILED.convertToCss(),
                "Infrastructure status BS3" + GeneralStatus.WARNING.convertToCss(), "Failed since", "",
                "Address", "192.168.10.13", "Hardware id", "BS-00A1-0003",
                "Transceivers", "0 faulty / 0 total " + GeneralStatus.OK.convertToCss(),
                "Infrastructure status BS1" + GeneralStatus.OK.convertToCss(),
                "Address", "192.168.10.11", "Hardware id", "BS-00A1-0001",
                "Transceivers", "0 faulty / 2 total " + GeneralStatus.OK.convertToCss()), table(result));
    }

    @Test
    void sortsWorstStatusFirstThenByName() {
        List<BasestationInfo> basestations = new ArrayList<>();
        // Each entry is a one-letter name, a space, then a BasestationState constant name.
        // substring(0, 1) and substring(2) split it, so names must stay one character long.
        for (String nameAndState : List.of("B IRREADY", "D BOOT", "A IRREADY", "C FAULTY", "E UPGRADE_FIRMWARE")) {
            basestations.add(new BasestationInfo());
            basestations.get(basestations.size() - 1).setName(nameAndState.substring(0, 1));
            basestations.get(basestations.size() - 1).setState(BasestationState.valueOf(nameAndState.substring(2)));
        }
        // The comparator is a non-static inner class, so an outer controller instance is created
        // only to construct it.
        basestations.sort(new InfrastructureStatusController().new BasestationInfoComparator());
        // "CDEAB" puts FAULTY C first, then BOOT D and UPGRADE_FIRMWARE E, then the two IRREADY
        // stations. Those two tie on state and fall back to name order, A before B.
        assertEquals("CDEAB", basestations.stream().map(BasestationInfo::getName).collect(Collectors.joining()));
    }
}
