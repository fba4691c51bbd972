// Stand-in for the ESL server's item property value: name and value.
package se.tortevio.basesupport.pojo.iteminfo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemPropertyValue {
    private ItemPropertyName name;
    private String value;
}
