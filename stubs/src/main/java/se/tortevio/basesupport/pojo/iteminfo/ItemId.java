// Stand-in for the ESL server's item id.
package se.tortevio.basesupport.pojo.iteminfo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemId {
    private String itemId;
}
