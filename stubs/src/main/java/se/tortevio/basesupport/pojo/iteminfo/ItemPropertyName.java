// Stand-in for the ESL server's item property name (equal by name).
package se.tortevio.basesupport.pojo.iteminfo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemPropertyName {
    private String name;
}
