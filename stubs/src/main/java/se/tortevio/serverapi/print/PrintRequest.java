// Stand-in for the ESL server's print request: copies of one item's overlay in one label model.
// JSON {requestId, itemId: {itemId}, modelId: {id}, numOfCopies}; request id 0 = not stored yet.
package se.tortevio.serverapi.print;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.serverapi.ec.ConfigId;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PrintRequest {
    private int requestId;
    private ItemId itemId;
    private ConfigId modelId;
    private int numOfCopies;

    public PrintRequest(ItemId itemId, ConfigId modelId, int numOfCopies) {
        this(0, itemId, modelId, numOfCopies);
    }
}
