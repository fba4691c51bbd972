// Stand-in for the ESL server's property value: a label or link property (id and value).
package se.tortevio.basesupport.pojo.general;

import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;

@Data
@NoArgsConstructor
public class PropertyValue {

    private PropertyId id;
    private String value;

    public PropertyValue(ItemPropertyId property, String value) {
        int number = property instanceof SystemDefinedItemProperty ? ((SystemDefinedItemProperty) property).getDefaultNumber() : 0;
        this.id = new PropertyId(property.getName(), number);
        this.value = value;
    }
}
