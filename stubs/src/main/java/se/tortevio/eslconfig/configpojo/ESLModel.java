// Stand-in for the ESL server's label model (a layout of a product).
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import se.tortevio.serverapi.ec.ConfigId;

@Data
@NoArgsConstructor
public class ESLModel {
    private ConfigId id;
    private String name;
    private boolean isDefault;
    private int verticalSplits;
    private int horizontalSplits;
    private boolean overlay;

    /** Set from the product that lists the model. */
    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private ESLProduct product;
}
