/*
 * Tests WeightedItemFilter. The filter matches ids against a 13-character pattern, replaces the w
 * digits with replaceWith and recomputes the final check digit W.
 */
package se.tortevio.pda.util.copy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class WeightedItemFilterTest {

    @Test
    void matchingIdsGetTheWeightReplacedAndANewCheckDigitOthersStayAsTheyAre() {
        WeightedItemFilter filter = new WeightedItemFilter();
        filter.setPattern("20nnnnnwwwwwW");
        filter.setReplaceWith("00000");
        // 2,0,1,2,3,4,5,0... : 11 + 3 * 6 = 29, check digit 1
        assertEquals("2012345000001", filter.modifyItemId("2012345012349"));
        // a sum of 30 gives check digit 0, not 10
        assertEquals("2012346000000", filter.modifyItemId("2012346987654"));
        // A 21 prefix does not match the pattern's fixed 20, and a 12-digit id is shorter than the
        // pattern, so both come back unchanged.
        assertEquals("2112345012349", filter.modifyItemId("2112345012349"));
        assertEquals("201234501234", filter.modifyItemId("201234501234"));
        assertNull(filter.modifyItemId(null));
    }
}
