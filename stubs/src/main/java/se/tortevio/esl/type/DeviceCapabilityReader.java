// Stand-in for the ESL server's reader of label capabilities: a label has the features of its
// product.
package se.tortevio.esl.type;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;

@Service
public class DeviceCapabilityReader {

    private final ESLConfigurationService configService;

    @Autowired
    public DeviceCapabilityReader(ESLConfigurationService configService) {
        this.configService = configService;
    }

    /** False also for a barcode of no known product (its callers may not throw that). */
    public boolean hasFeature(EslFeature feature, ValidESLBarcode barcode) {
        ESLProduct product = configService.findProduct(barcode.getBarcode());
        return product != null && product.getFeatures().contains(feature);
    }
}
