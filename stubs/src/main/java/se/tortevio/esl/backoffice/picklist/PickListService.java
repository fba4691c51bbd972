// Stand-in for the ESL server's pick list service: the pick lists of the data section "pickLists".
// Callers get copies (as from a remote call); they change the store only through these methods.
package se.tortevio.esl.backoffice.picklist;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import se.tortevio.bootloader.HostStore;
import se.tortevio.jpa.entity.backoffice.picklist.PickList;
import se.tortevio.jpa.entity.backoffice.picklist.PickListItem;
import se.tortevio.jpa.entity.backoffice.picklist.PickListStatus;

@Service
public class PickListService {

    private final HostStore store;

    private final List<PickList> pickLists;

    @Autowired
    public PickListService(HostStore store) {
        this.store = store;
        pickLists = store.list("pickLists", PickList.class);
    }

    /**
     * The lists with that status (null: all), sorted by the page request's sort properties and cut
     * to its page.
     */
    public synchronized Page<PickList> getPickLists(Pageable pageable, PickListStatus status) {
        return store.page(pickLists.stream().filter(list -> status == null || list.getStatus() == status)
                .collect(Collectors.toList()), pageable);
    }

    /** The list with that id, or null. */
    public synchronized PickList getPickList(Long id) {
        PickList list = pickLists.stream().filter(stored -> stored.getId().equals(id)).findFirst().orElse(null);
        return list == null ? null : store.copy(list);
    }

    public synchronized void changePickListStatus(Long id, PickListStatus status) {
        PickList list = find(id);
        list.setStatus(status);
        list.setChanged(new Date());
    }

    /** Replaces the stored list with the same id (a list with a new id is added). */
    public synchronized void savePickList(PickList pickList) {
        for (int i = 0; i < pickLists.size(); i++) {
            if (pickLists.get(i).getId().equals(pickList.getId())) {
                pickLists.set(i, store.copy(pickList));
                return;
            }
        }
        pickLists.add(store.copy(pickList));
    }

    /** One item picked for the pick: the id of the item actually taken is kept. */
    public synchronized void pickItem(Long pickListItemId, String actualItemId) {
        PickListItem item = findItem(pickListItemId);
        if (item.getActualItemIds() == null) {
            item.setActualItemIds(new ArrayList<>());
        }
        item.getActualItemIds().add(actualItemId);
        if (item.getPickedQuantity() >= item.getQuantity()) {
            item.setPickTime(new Date());
        }
        item.getPickList().setChanged(new Date());
    }

    /** Finishes the pick with what has been picked so far. */
    public synchronized void skipRemainingItems(Long pickListItemId) {
        PickListItem item = findItem(pickListItemId);
        item.setPickTime(new Date());
        item.getPickList().setChanged(new Date());
    }

    public synchronized void unpickAllItems(Long pickListItemId) {
        PickListItem item = findItem(pickListItemId);
        item.setActualItemIds(new ArrayList<>());
        item.setPickTime(null);
        item.getPickList().setChanged(new Date());
    }

    private PickList find(Long id) {
        return pickLists.stream().filter(list -> list.getId().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No pick list with id " + id));
    }

    private PickListItem findItem(Long pickListItemId) {
        return pickLists.stream().flatMap(list -> list.getItems().stream())
                .filter(item -> item.getId().equals(pickListItemId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No pick list item with id " + pickListItemId));
    }

}
