// Stand-in for the ESL server's answer holding the geo store.
package se.tortevio.basesupport.pojo.geo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GeoStoreWrapper {
    private GeoStore geoStore;
}
