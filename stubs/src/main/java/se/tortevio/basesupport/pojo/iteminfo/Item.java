// Stand-in for the ESL server's item: its id, SIC codes (alternative barcodes) and named
// property values.
package se.tortevio.basesupport.pojo.iteminfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;

@Data
@NoArgsConstructor
public class Item {

    private ItemId itemId;

    private List<String> sicList = new ArrayList<>();

    /** Property name to value, in the data's order; only the back office changes it. */
    private Map<String, String> properties = new LinkedHashMap<>();

    public String getItemPropertyString(ItemPropertyId property) {
        return properties.get(property.getName());
    }

    /**
     * A new map of new value objects on each call: callers format prices in place for display,
     * which must not change the stored item.
     */
    @JsonIgnore
    public Map<ItemPropertyName, ItemPropertyValue> getItemProperties() {
        Map<ItemPropertyName, ItemPropertyValue> itemProperties = new LinkedHashMap<>();
        properties.forEach((name, value) -> {
            ItemPropertyName propertyName = new ItemPropertyName(name);
            itemProperties.put(propertyName, new ItemPropertyValue(propertyName, value));
        });
        return itemProperties;
    }
}
