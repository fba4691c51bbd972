// Stand-in for the ESL server's link transmission group: the department a link goes out for,
// undefined when there is none.
package se.tortevio.serverapi;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LinkTrxGroup {

    private String department;
    private boolean defined;

    public static LinkTrxGroup undefined() {
        return new LinkTrxGroup(null, false);
    }
}
