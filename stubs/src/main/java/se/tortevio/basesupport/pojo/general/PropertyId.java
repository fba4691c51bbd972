// Stand-in for the ESL server's property id: the property's name and number.
package se.tortevio.basesupport.pojo.general;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PropertyId {
    private String name;
    private int number;
}
