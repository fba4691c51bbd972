// Stand-in for the ESL server's geo store floor with its edges.
package se.tortevio.basesupport.pojo.geo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class GeoFloor {
    private int number;
    private String name;
    private List<GeoEdgeData> edges = new ArrayList<>();
}
