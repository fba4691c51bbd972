// Stand-in for the ESL server's back office: changes items and label properties in the store;
// the labels concerned then wait for an update.
package se.tortevio.esl.backoffice;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.labelinfo.ESL;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.bootloader.HostStore;
import se.tortevio.esl.item.ItemService;

@Service
public class BackOfficeService {

    private final HostStore store;
    private final ItemService itemService;

    @Autowired
    public BackOfficeService(HostStore store, ItemService itemService) {
        this.store = store;
        this.itemService = itemService;
    }

    /**
     * Sets each named property on the item, adding those it lacks; an empty value clears one.
     */
    public synchronized void updateItem(String itemId, Map<String, String> properties) {
        Item item = itemService.getItem(itemId);
        if (item == null) {
            throw new IllegalArgumentException("Item " + itemId + " not found");
        }
        properties.forEach((name, value) -> item.getProperties().put(name, value == null || value.isEmpty() ? null : value));
        for (ESL esl : labels()) {
            if (esl.getItemOrder().stream().anyMatch(order -> order.getItemId().equals(itemId))) {
                esl.setPendingUpdate(true);
            }
        }
    }

    /**
     * Replaces the label's properties of the same names.
     */
    public synchronized void updateEslProperties(ESLBarcode barcode, List<PropertyValue> properties) throws InvalidBarcodeException {
        for (ESL esl : labels()) {
            if (esl.getBarcode().equals(barcode.getBarcode())) {
                esl.putProperties(properties);
                esl.setPendingUpdate(true);
                return;
            }
        }
        throw new InvalidBarcodeException("ESL '" + barcode.getBarcode() + "' is not known");
    }

    private List<ESL> labels() {
        return store.list("labels", ESL.class);
    }
}
