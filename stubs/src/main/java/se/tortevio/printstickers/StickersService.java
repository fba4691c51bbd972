// Stand-in for the ESL server's print batch service: batches of overlay print requests kept in the
// data section "printBatches".
package se.tortevio.printstickers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import se.tortevio.bootloader.HostStore;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.enums.PrintState;
import se.tortevio.serverapi.print.PrintBatch;
import se.tortevio.serverapi.print.PrintBatchDetails;
import se.tortevio.serverapi.print.PrintRequest;
import se.tortevio.serverapi.print.PrintResponse;

@Service
public class StickersService {

    private final List<PrintBatch> batches;

    @Autowired
    public StickersService(HostStore store) {
        batches = store.list("printBatches", PrintBatch.class);
    }

    /**
     * Creates the batch when it has no id (0 counts as none) and answers the new id; otherwise adds
     * its requests to the stored batch with that id, a request with a stored request id replacing
     * that request.
     */
    public synchronized Integer savePrintBatch(PrintBatch batch) throws PrintStickersException {
        PrintBatch stored;
        if (batch.getBatchId() == null || batch.getBatchId() == 0) {
            int id = batches.stream().mapToInt(PrintBatch::getBatchId).max().orElse(0) + 1;
            String name = batch.getBatchName() != null ? batch.getBatchName() : "Batch " + id;
            stored = new PrintBatch(id, name, batch.getHost(), batch.getPrinter(), batch.getPriority(),
                    batch.getDescription(), new ArrayList<>());
            stored.setPrintingStatus(PrintState.STATE_NEW);
            batches.add(stored);
        } else {
            stored = find(batch.getBatchId());
            stored.setPrintingStatus(PrintState.STATE_CHANGED);
        }
        if (batch.getRequests() != null) {
            for (PrintRequest request : batch.getRequests()) {
                PrintRequest copy = new PrintRequest(request.getRequestId(), request.getItemId(), request.getModelId(),
                        request.getNumOfCopies());
                int index = indexOfRequest(stored, copy.getRequestId());
                if (index >= 0) {
                    stored.getRequests().set(index, copy);
                } else {
                    copy.setRequestId(nextRequestId());
                    stored.getRequests().add(copy);
                }
            }
        }
        return stored.getBatchId();
    }

    /**
     * Marks the batch printed. The stand-in has no printer: the batch's printer or host is not used.
     */
    public synchronized void printStickers(PrintBatch batch, boolean waitForResult) throws PrintStickersException {
        if (batch == null) {
            throw new PrintStickersException("No print batch given (no printer group matches)");
        }
        find(batch.getBatchId()).setPrintingStatus(PrintState.STATE_PRINTED);
    }

    public synchronized List<PrintResponse> getPrintBatchInfo(int batchId) throws PrintStickersException {
        return find(batchId).getRequests().stream()
                .map(request -> new PrintResponse(request.getRequestId(), request.getItemId(), request.getNumOfCopies()))
                .collect(Collectors.toList());
    }

    /**
     * The number of overlays is the number of copies; the model id is 0 when the requests use
     * several models (or there are none).
     */
    public synchronized List<PrintBatchDetails> getAllPrintBatchDetails() {
        return batches.stream().map(batch -> {
            List<Integer> models = batch.getRequests().stream().map(request -> request.getModelId().getId())
                    .distinct().collect(Collectors.toList());
            int overlays = batch.getRequests().stream().mapToInt(PrintRequest::getNumOfCopies).sum();
            return new PrintBatchDetails(batch.getBatchName(), batch.getBatchId(), overlays,
                    new ConfigId(models.size() == 1 ? models.get(0) : 0), batch.getPrintingStatus());
        }).collect(Collectors.toList());
    }

    public synchronized void deletePrintBatches(List<Integer> batchIds) {
        batches.removeIf(batch -> batchIds.contains(batch.getBatchId()));
    }

    private PrintBatch find(Integer batchId) throws PrintStickersException {
        return batches.stream().filter(batch -> batch.getBatchId().equals(batchId)).findFirst()
                .orElseThrow(() -> new PrintStickersException("No print batch with id " + batchId));
    }

    private static int indexOfRequest(PrintBatch batch, int requestId) {
        for (int i = 0; requestId != 0 && i < batch.getRequests().size(); i++) {
            if (batch.getRequests().get(i).getRequestId() == requestId) {
                return i;
            }
        }
        return -1;
    }

    private int nextRequestId() {
        return batches.stream().flatMap(batch -> batch.getRequests().stream())
                .mapToInt(PrintRequest::getRequestId).max().orElse(0) + 1;
    }
}
