// Stand-in for the ESL server's indoor positioning model position: x, y and floor.
package se.tortevio.common.models.irps_1_0;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Position {
    private float x;
    private float y;
    private int floor;
}
