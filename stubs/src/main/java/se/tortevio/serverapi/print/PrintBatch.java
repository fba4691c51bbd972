// Stand-in for the ESL server's print batch: a named list of print requests, sent to a print host
// or printer. The stand-in also keeps the batch's printing status in it.
package se.tortevio.serverapi.print;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.serverapi.enums.PrintState;

@Data
@NoArgsConstructor
public class PrintBatch {
    private Integer batchId;
    private String batchName;
    private String host;
    private String printer;
    private int priority;
    private String description;
    private List<PrintRequest> requests = new ArrayList<>();
    private PrintState printingStatus;

    /** A new batch: it has no id yet. */
    public PrintBatch(String batchName, String host, String printer, int priority, List<PrintRequest> requests) {
        this(null, batchName, host, printer, priority, null, requests);
    }

    public PrintBatch(Integer batchId, String batchName, String host, String printer, int priority, String description,
                      List<PrintRequest> requests) {
        this.batchId = batchId;
        this.batchName = batchName;
        this.host = host;
        this.printer = printer;
        this.priority = priority;
        this.description = description;
        this.requests = requests;
    }
}
