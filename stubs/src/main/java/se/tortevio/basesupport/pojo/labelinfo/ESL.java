// Stand-in for the ESL server's label: barcode, model, state, the items it shows (by 0-based
// position) and its properties.
package se.tortevio.basesupport.pojo.labelinfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.basesupport.pojo.globalenum.ESLState;
import se.tortevio.basesupport.pojo.iteminfo.ItemOrder;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;

@Data
@NoArgsConstructor
public class ESL {

    private static final String GEO_LOCATION = SystemDefinedItemProperty.GEO_LOCATION.getName();

    private String barcode;
    private int model;
    private ESLState state = ESLState.OK;
    private String eslType;
    private String batteryState = "GOOD";
    private boolean preloaded;
    private Date firstLinkTime;
    private Date currentLinkTime;
    private Date lastUpdate;

    /** Set by link, unlink and property changes: the label has an update still to receive. */
    private boolean pendingUpdate;

    private List<ItemOrder> itemOrder = new ArrayList<>();

    /** The stored label properties; GEO_LOCATION is never stored (see getEslProperties). */
    private List<PropertyValue> properties = new ArrayList<>();

    /** Link properties per item order position. */
    private Map<Integer, List<PropertyValue>> linkProperties = new LinkedHashMap<>();

    public ESL(String barcode, int model, String eslType) {
        this.barcode = barcode;
        this.model = model;
        this.eslType = eslType;
    }

    /**
     * The stored properties plus GEO_LOCATION, which the server derives from GEO_LOCATION_MANUAL,
     * else GEO_LOCATION_BLE. A new list on each call.
     */
    @JsonIgnore
    public List<PropertyValue> getEslProperties() {
        List<PropertyValue> eslProperties = new ArrayList<>();
        for (PropertyValue property : properties) {
            if (!GEO_LOCATION.equals(property.getId().getName())) {
                eslProperties.add(property);
            }
        }
        String position = getProperty(SystemDefinedItemProperty.GEO_LOCATION_MANUAL.getName());
        if (position == null) {
            position = getProperty(SystemDefinedItemProperty.GEO_LOCATION_BLE.getName());
        }
        if (position != null) {
            eslProperties.add(new PropertyValue(SystemDefinedItemProperty.GEO_LOCATION, position));
        }
        return eslProperties;
    }

    /**
     * Stores each property, replacing a stored one of the same name; GEO_LOCATION is not stored.
     */
    public void putProperties(List<PropertyValue> newProperties) {
        for (PropertyValue property : newProperties) {
            String name = property.getId().getName();
            properties.removeIf(stored -> stored.getId().getName().equals(name));
            if (!GEO_LOCATION.equals(name)) {
                properties.add(property);
            }
        }
    }

    private String getProperty(String name) {
        for (PropertyValue property : properties) {
            if (property.getId().getName().equals(name)) {
                return property.getValue();
            }
        }
        return null;
    }
}
