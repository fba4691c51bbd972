// Stand-in for the ESL server's answer to a link or unlink.
package se.tortevio.basesupport.pojo.link;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.basesupport.pojo.globalenum.ResultCode;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LinkStatus {
    private String barcode;
    private ResultCode resultCode;
}
