// Stand-in for the ESL server's answer about one stored print request.
package se.tortevio.serverapi.print;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PrintResponse {
    private int requestId;
    private ItemId itemId;
    private int numOfCopies;
}
