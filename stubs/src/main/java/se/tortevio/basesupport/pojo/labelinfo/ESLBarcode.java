// Stand-in for the ESL server's label barcode: any string, never checked.
package se.tortevio.basesupport.pojo.labelinfo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ESLBarcode {
    private String barcode;
}
