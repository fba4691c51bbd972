// Stand-in for the ESL server's item service: the items of the data section "items".
package se.tortevio.esl.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.bootloader.HostStore;

@Service
public class ItemService {

    private final HostStore store;

    @Autowired
    public ItemService(HostStore store) {
        this.store = store;
    }

    /** The item with that id, or null. */
    public Item getItem(String itemId) {
        for (Item item : items()) {
            if (item.getItemId().getItemId().equals(itemId)) {
                return item;
            }
        }
        return null;
    }

    public Item getItemAcceptingNull(ItemId itemId) {
        return itemId == null ? null : getItem(itemId.getItemId());
    }

    /**
     * The ids of the items that have the search string as a SIC code; else of those whose id or
     * name contains it, ignoring case; else none. A new mutable list on each call.
     */
    public List<String> supplementaryItemSearch(String search) {
        List<String> itemIds = new ArrayList<>();
        if (search == null || search.isEmpty()) {
            return itemIds;
        }
        for (Item item : items()) {
            if (item.getSicList().contains(search)) {
                itemIds.add(item.getItemId().getItemId());
            }
        }
        if (itemIds.isEmpty()) {
            String lowerSearch = search.toLowerCase(Locale.ROOT);
            for (Item item : items()) {
                String id = item.getItemId().getItemId();
                String name = item.getItemPropertyString(SystemDefinedItemProperty.ITEM_NAME);
                if (id.toLowerCase(Locale.ROOT).contains(lowerSearch)
                        || (name != null && name.toLowerCase(Locale.ROOT).contains(lowerSearch))) {
                    itemIds.add(id);
                }
            }
        }
        return itemIds;
    }

    private List<Item> items() {
        return store.list("items", Item.class);
    }
}
