// Stand-in for the ESL server's label product configuration: products, their models and the
// item presentation formats (IPFs), from the data sections "products" and "ipfs".
package se.tortevio.pricerlabel.plproductmanagement;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.bootloader.HostStore;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.IPFEntry;

@Service
public class ESLConfigurationService {

    private final HostStore store;

    @Autowired
    public ESLConfigurationService(HostStore store) {
        this.store = store;
        for (ESLProduct product : products()) {
            product.getAllModels().forEach(model -> model.setProduct(product));
        }
    }

    /** The model with that id, or null when no product has it. */
    public ESLModel getModel(ConfigId modelId) {
        for (ESLModel model : getAllModels()) {
            if (model.getId().getId() == modelId.getId()) {
                return model;
            }
        }
        return null;
    }

    public ESLProduct getProduct(ValidESLBarcode barcode) throws UnknownDeviceTypeException {
        ESLProduct product = findProduct(barcode.getBarcode());
        if (product == null) {
            throw new UnknownDeviceTypeException("No label product for barcode " + barcode.getBarcode());
        }
        return product;
    }

    public List<ESLModel> getAllModels() {
        List<ESLModel> models = new ArrayList<>();
        products().forEach(product -> models.addAll(product.getAllModels()));
        return models;
    }

    public List<IPFEntry> getAllIpfs() {
        return new ArrayList<>(store.list("ipfs", IPFEntry.class));
    }

    public boolean modelHasOverlay(ConfigId modelId) {
        ESLModel model = getModel(modelId);
        return model != null && model.isOverlay();
    }

    /**
     * The product whose barcode prefix starts the barcode, or null. Used by the other stand-ins.
     */
    public ESLProduct findProduct(String barcode) {
        if (barcode == null) {
            return null;
        }
        for (ESLProduct product : products()) {
            if (product.getBarcodePrefix() != null && barcode.startsWith(product.getBarcodePrefix())) {
                return product;
            }
        }
        return null;
    }

    private List<ESLProduct> products() {
        return store.list("products", ESLProduct.class);
    }
}
