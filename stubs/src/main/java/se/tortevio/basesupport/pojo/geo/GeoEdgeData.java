// Stand-in for the ESL server's geo store edge: a line from one point to another on a floor.
package se.tortevio.basesupport.pojo.geo;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class GeoEdgeData {
    private String id;
    private int floor;
    private float fromX;
    private float fromY;
    private float toX;
    private float toY;
}
