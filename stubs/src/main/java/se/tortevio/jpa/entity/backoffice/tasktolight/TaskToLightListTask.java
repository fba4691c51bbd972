// Stand-in for the ESL server's task of a task-to-light list: a property to check on each item, read
// from the item, the label or the item's link on the label.
// JSON {id, property: {name}, propertyType: ITEM | LABEL | LINK}.
package se.tortevio.jpa.entity.backoffice.tasktolight;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;

@Data
@NoArgsConstructor
public class TaskToLightListTask {
    private Long id;
    private Property property;
    private ItemPropertyId.ItemPropertySourceType propertyType;

    /** A property named in the data. */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Property implements ItemPropertyId {
        private String name;
    }
}
