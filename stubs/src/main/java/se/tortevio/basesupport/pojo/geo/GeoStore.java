// Stand-in for the ESL server's geo store: the store's floors.
package se.tortevio.basesupport.pojo.geo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class GeoStore {
    private List<GeoFloor> floors = new ArrayList<>();
}
