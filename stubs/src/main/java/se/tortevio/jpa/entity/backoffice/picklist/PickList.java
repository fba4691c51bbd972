// Stand-in for the ESL server's pick list: an order whose items are picked from the shelves.
// JSON {id, orderNumber, pickUpTime, created, changed, status, items: [PickListItem]}.
package se.tortevio.jpa.entity.backoffice.picklist;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PickList {
    private Long id;
    private String orderNumber;
    private Date pickUpTime;
    private Date created;
    private Date changed;
    private PickListStatus status;
    private List<PickListItem> items = new ArrayList<>();

    /** Also points each item back to this list. */
    public void setItems(List<PickListItem> items) {
        this.items = items;
        if (items != null) {
            items.forEach(item -> item.setPickList(this));
        }
    }
}
