// Stand-in for the ESL server's poster configuration: the poster's barcode (hwid), alias and state.
// JSON {hwid: {barcode}, alias, status}.
package se.tortevio.basesupport.pojo.poster;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PosterConfiguration {
    private ESLBarcode hwid;
    private String alias;
    private PosterStatus status;
}
