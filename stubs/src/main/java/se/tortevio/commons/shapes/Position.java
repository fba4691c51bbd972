// Stand-in for the ESL server's position in the store: x, y and floor; JSON {x, y, floor}.
package se.tortevio.commons.shapes;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Position {
    private float x;
    private float y;
    private int floor;
}
