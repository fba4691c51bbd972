// Stand-in for the ESL server's label service: the labels of the data section "labels" (their
// links, properties and models), LED flashing, and the poster items of the section "posterItems".
package se.tortevio.pricerlabel.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.exception.LinkError;
import se.tortevio.basesupport.pojo.general.PropertyId;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.basesupport.pojo.globalenum.FlashLedResult;
import se.tortevio.basesupport.pojo.globalenum.ResultCode;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.iteminfo.ItemOrder;
import se.tortevio.basesupport.pojo.labelinfo.ESL;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.LinkInformation;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.link.LinkStatus;
import se.tortevio.basesupport.pojo.poster.PosterItem;
import se.tortevio.bootloader.HostStore;
import se.tortevio.esl.item.ItemService;
import se.tortevio.esl.type.DeviceCapabilityReader;
import se.tortevio.esl.type.EslFeature;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.serverapi.LinkTrxGroup;
import se.tortevio.serverapi.ec.ConfigId;

@Service
public class PricerLabelService {

    private static final Logger log = LogManager.getLogger(PricerLabelService.class);

    private final HostStore store;
    private final ESLConfigurationService configService;
    private final ItemService itemService;
    private final DeviceCapabilityReader deviceCapabilityReader;


    @Autowired
    public PricerLabelService(HostStore store, ESLConfigurationService configService, ItemService itemService,
                              DeviceCapabilityReader deviceCapabilityReader) {
        this.store = store;
        this.configService = configService;
        this.itemService = itemService;
        this.deviceCapabilityReader = deviceCapabilityReader;
    }

    /** The label, or null when the server does not know it. */
    public ESL getESL(ESLBarcode barcode) {
        return barcode == null ? null : findEsl(barcode.getBarcode());
    }

    public List<ESL> getLinkedESLs(ItemId itemId) {
        List<ESL> linked = new ArrayList<>();
        for (ESL esl : labels()) {
            if (esl.getItemOrder().stream().anyMatch(order -> order.getItemId().equals(itemId.getItemId()))) {
                linked.add(esl);
            }
        }
        return linked;
    }

    /**
     * Links the item to the label at the 0-based link order (none: the label holds just this
     * item, at position 0), registering a new label first. The label's update is queued: the
     * answer is PENDING.
     */
    public synchronized LinkStatus link(ItemId itemId, ESLBarcode barcode, LinkInformation info) throws LinkError {
        if (Boolean.TRUE.equals(info.getItemMustExist()) && itemService.getItemAcceptingNull(itemId) == null) {
            throw new LinkError(ResultCode.ITEM_NOT_FOUND, "Item " + itemId.getItemId() + " not found");
        }
        ESL esl = findEsl(barcode.getBarcode());
        if (esl == null) {
            esl = register(barcode.getBarcode(), info.getModelId());
        } else if (info.getModelId() != null) {
            esl.setModel(info.getModelId().getId());
        }
        if (info.getLinkOrder() == null) {
            esl.getItemOrder().clear();
            esl.getLinkProperties().clear();
            esl.getItemOrder().add(new ItemOrder(0, itemId.getItemId()));
        } else {
            int position = info.getLinkOrder();
            esl.getItemOrder().removeIf(order -> order.getPosition() == position);
            esl.getLinkProperties().remove(position);
            esl.getItemOrder().add(new ItemOrder(position, itemId.getItemId()));
            esl.getItemOrder().sort(Comparator.comparing(ItemOrder::getPosition));
        }
        if (info.getEslProperties() != null) {
            esl.putProperties(info.getEslProperties());
        }
        Date now = new Date();
        if (esl.getFirstLinkTime() == null) {
            esl.setFirstLinkTime(now);
        }
        esl.setCurrentLinkTime(now);
        esl.setPendingUpdate(true);
        return new LinkStatus(esl.getBarcode(), ResultCode.PENDING);
    }

    /**
     * Removes the item at the 0-based order (none: all items). An unknown label fails.
     */
    public synchronized LinkStatus unlink(ESLBarcode barcode, LinkTrxGroup trxGroup, Integer order, int timeout) {
        ESL esl = getESL(barcode);
        if (esl == null) {
            return new LinkStatus(barcode.getBarcode(), ResultCode.ESL_NOT_FOUND);
        }
        if (order == null) {
            esl.getItemOrder().clear();
            esl.getLinkProperties().clear();
        } else {
            int position = order;
            esl.getItemOrder().removeIf(itemOrder -> itemOrder.getPosition() == position);
            esl.getLinkProperties().remove(position);
        }
        esl.setPendingUpdate(true);
        return new LinkStatus(esl.getBarcode(), ResultCode.PENDING);
    }

    public FlashLedResult flashLedOn(String barcode, int seconds, boolean realTime, boolean strongLed) {
        return flashLed(barcode);
    }

    public FlashLedResult flashLedOff(String barcode, boolean realTime) {
        return flashLed(barcode);
    }

    /** The label's property of that name (GEO_LOCATION derived), or null. */
    public String getPricerLabelPropertyValue(ValidESLBarcode barcode, PropertyId propertyId) {
        ESL esl = findEsl(barcode.getBarcode());
        if (esl == null) {
            return null;
        }
        for (PropertyValue property : esl.getEslProperties()) {
            if (property.getId().getName().equals(propertyId.getName())) {
                return property.getValue();
            }
        }
        return null;
    }

    /**
     * The link properties per item order position of the label: an entry for each position it
     * holds (empty when none are stored). Empty for an unknown label.
     */
    public Map<Integer, Collection<PropertyValue>> getLinkProperties(ESLBarcode barcode) {
        Map<Integer, Collection<PropertyValue>> linkProperties = new LinkedHashMap<>();
        ESL esl = getESL(barcode);
        if (esl != null) {
            for (ItemOrder order : esl.getItemOrder()) {
                linkProperties.put(order.getPosition(),
                        new ArrayList<>(esl.getLinkProperties().getOrDefault(order.getPosition(), new ArrayList<>())));
            }
        }
        return linkProperties;
    }

    /**
     * Stores the poster's items (replacing its list) and, when a model is given, sets the poster
     * label's model.
     */
    public synchronized void updatePosterItems(List<PosterItem> items, ESLBarcode poster, ConfigId model) {
        store.get("posterItems", new TypeReference<Map<String, List<PosterItem>>>() {}, new HashMap<>()).put(poster.getBarcode(), new ArrayList<>(items));
        ESL esl = getESL(poster);
        if (esl != null) {
            if (model != null) {
                esl.setModel(model.getId());
            }
            esl.setPendingUpdate(true);
        }
    }

    private FlashLedResult flashLed(String barcode) {
        if (findEsl(barcode) == null) {
            return new FlashLedResult(barcode, FlashLedResult.Result.UNKNOWN_ESL);
        }
        try {
            if (!deviceCapabilityReader.hasFeature(EslFeature.FLASHING_LED, new ValidESLBarcode(barcode))) {
                return new FlashLedResult(barcode, FlashLedResult.Result.NO_FLASH_FEATURE);
            }
        } catch (Exception e) {
            return new FlashLedResult(barcode, FlashLedResult.Result.NO_FLASH_FEATURE);
        }
        return new FlashLedResult(barcode, FlashLedResult.Result.DONE);
    }

    private ESL register(String barcode, ConfigId modelId) throws LinkError {
        if (!ValidESLBarcode.isValidPLBarcode(barcode)) {
            throw new LinkError(ResultCode.INVALID_BARCODE, "Invalid ESL barcode " + barcode);
        }
        ESLProduct product = configService.findProduct(barcode);
        if (product == null) {
            throw new LinkError(ResultCode.UNKNOWN_PRODUCT, "No label product for barcode " + barcode);
        }
        int model;
        if (modelId != null) {
            model = modelId.getId();
        } else {
            ESLModel defaultModel = product.getAllModels().stream().filter(ESLModel::isDefault).findFirst()
                    .orElseThrow(() -> new LinkError(ResultCode.UNKNOWN_PRODUCT, "Product " + product.getName() + " has no default model"));
            model = defaultModel.getId().getId();
        }
        ESL esl = new ESL(barcode, model, product.getName());
        labels().add(esl);
        log.info("Registered label {} of product {}", barcode, product.getName());
        return esl;
    }

    private ESL findEsl(String barcode) {
        for (ESL esl : labels()) {
            if (esl.getBarcode().equals(barcode)) {
                return esl;
            }
        }
        return null;
    }

    private List<ESL> labels() {
        return store.list("labels", ESL.class);
    }
}
