// Stand-in for the ESL server's label product: the labels whose barcode starts with its prefix,
// their features and models.
package se.tortevio.eslconfig.configpojo;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.esl.type.EslFeature;
import se.tortevio.serverapi.ec.ConfigId;

@Data
@NoArgsConstructor
public class ESLProduct {
    private ConfigId id;
    private String name;
    private String barcodePrefix;
    private List<EslFeature> features = new ArrayList<>();
    private List<ESLModel> models = new ArrayList<>();

    @JsonIgnore
    public List<ESLModel> getAllModels() {
        return models;
    }
}
