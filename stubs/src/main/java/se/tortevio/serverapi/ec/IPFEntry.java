// Stand-in for the ESL server's item presentation format entry (by name).
package se.tortevio.serverapi.ec;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class IPFEntry {
    private String name;
}
