// Stand-in for the ESL server's position in the geo store; JSON {x, y, floor}.
package se.tortevio.basesupport.pojo.geo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GeoStorePosition {
    private float x;
    private float y;
    private int floor;
}
