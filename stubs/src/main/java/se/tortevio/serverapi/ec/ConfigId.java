// Stand-in for the ESL server's configuration id (of a label product or model).
package se.tortevio.serverapi.ec;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigId {
    private int id;
}
