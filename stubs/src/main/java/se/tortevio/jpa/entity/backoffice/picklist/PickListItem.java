// Stand-in for the ESL server's pick of one item in a pick list: the quantity to pick, the ids of
// the items actually picked (a replacement may differ) and the time the pick was finished (all
// picked, or the rest skipped). JSON {id, itemId, quantity, allowReplacement, actualItemIds, pickTime}.
package se.tortevio.jpa.entity.backoffice.picklist;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
public class PickListItem {
    private Long id;
    private String itemId;
    private int quantity;
    private boolean allowReplacement;
    private List<String> actualItemIds = new ArrayList<>();
    private Date pickTime;

    /** The list this pick belongs to; set by PickList.setItems. */
    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private PickList pickList;

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public int getPickedQuantity() {
        return actualItemIds == null ? 0 : actualItemIds.size();
    }

    /** Finished: all picked, or the rest skipped. */
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public boolean isFinished() {
        return pickTime != null;
    }
}
