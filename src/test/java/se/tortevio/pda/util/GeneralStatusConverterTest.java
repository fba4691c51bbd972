/*
 * Tests GeneralStatusConverter with anonymous subclasses of its two services that return fixed
 * counts. Null is passed for the service that each status method does not use. The ESL cases hold
 * with ok plus waiting labels taken as a whole-number percentage of linked labels. The
 * infrastructure cases vary only counts.
 */
package se.tortevio.pda.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.globalenum.ESLSubset;
import se.tortevio.basesupport.pojo.infrastructure.BasestationInfo;
import se.tortevio.infrastructure.InfrastructureService;
import se.tortevio.pricerlabel.ESLSubsetService;

class GeneralStatusConverterTest {

    private static GeneralStatus esl(int linked, int ok, int waiting) {
        // Every subset other than ALL_LINKED and LINKED_OK_STATE answers with the waiting count.
        ESLSubsetService subsets = new ESLSubsetService(null) {
            @Override
            public int getNof(ESLSubset subset) {
                return subset == ESLSubset.ALL_LINKED ? linked : subset == ESLSubset.LINKED_OK_STATE ? ok : waiting;
            }
        };
        return new GeneralStatusConverter(null, subsets).getGeneralEslStatus();
    }

    private static GeneralStatus infrastructure(int basestations, int errorBasestations, int transceivers, int faulty) {
        InfrastructureService infrastructureService = new InfrastructureService(null) {
            // The list holds the same BasestationInfo basestations times, and the tests vary only
            // its length.
            @Override public List<BasestationInfo> getAllBasestationInfos() { return Collections.nCopies(basestations, new BasestationInfo()); }
            @Override public int getErrorBSCount() { return errorBasestations; }
            @Override public int getNumberOfTransceivers() { return transceivers; }
            @Override public int getNumberOfFaultyTransceivers() { return faulty; }
        };
        return new GeneralStatusConverter(infrastructureService, null).getGeneralInfrastructureStatus();
    }

    @Test
    void eslStatusIsOkAbove95WarningFrom90AndFailedBelow() {
        // 90 ok plus 6 waiting out of 100 is 96%, which is above 95, so waiting labels count along
        // with the ok ones.
        assertEquals(GeneralStatus.OK, esl(100, 90, 6));
        assertEquals(GeneralStatus.WARNING, esl(100, 95, 0));
        assertEquals(GeneralStatus.WARNING, esl(200, 191, 0)); // 95.5% is cut to 95
        assertEquals(GeneralStatus.WARNING, esl(100, 85, 5));
        assertEquals(GeneralStatus.FAILED, esl(100, 89, 0));
        // With no linked labels the status is OK.
        assertEquals(GeneralStatus.OK, esl(0, 0, 0));
    }

    @Test
    void infrastructureFailsOnAnErrorBaseStationOrAllTransceiversFaultyAndWarnsOnSome() {
        assertEquals(GeneralStatus.OK, infrastructure(0, 0, 0, 0));
        assertEquals(GeneralStatus.OK, infrastructure(2, 0, 4, 0));
        assertEquals(GeneralStatus.WARNING, infrastructure(2, 0, 4, 1));
        // All four transceivers faulty fails, while one faulty out of four only warns.
        assertEquals(GeneralStatus.FAILED, infrastructure(2, 0, 4, 4));
        assertEquals(GeneralStatus.FAILED, infrastructure(2, 1, 4, 0));
    }
}
