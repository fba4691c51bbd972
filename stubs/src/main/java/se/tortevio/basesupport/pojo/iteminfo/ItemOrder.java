// Stand-in for the ESL server's item order: an item on a label at a 0-based position.
package se.tortevio.basesupport.pojo.iteminfo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemOrder {
    private Integer position;
    private String itemId;
}
