// Stand-in for the ESL server's summary of a print batch. Model id 0 = the requests use several models.
package se.tortevio.serverapi.print;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.enums.PrintState;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PrintBatchDetails {
    private String batchName;
    private int batchId;
    private int noOfOverlays;
    private ConfigId modelId;
    private PrintState printingStatus;
}
