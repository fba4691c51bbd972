// Stand-in for the ESL server's answer to an LED flash on/off for one label.
package se.tortevio.basesupport.pojo.globalenum;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class FlashLedResult {

    public enum Result {
        DONE, UNKNOWN_ESL, NO_FLASH_FEATURE
    }

    private String barcode;
    private Result result;
}
