// Stand-in for the ESL server's checked label barcode: an upper-case letter followed by 16 digits.
package se.tortevio.basesupport.pojo.labelinfo;

import java.util.regex.Pattern;

import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;

@Data
@NoArgsConstructor
public class ValidESLBarcode {

    private static final Pattern BARCODE = Pattern.compile("[A-Z][0-9]{16}");

    private String barcode;

    public ValidESLBarcode(String barcode) throws InvalidBarcodeException {
        if (!isValidPLBarcode(barcode)) {
            throw new InvalidBarcodeException("Invalid ESL barcode '" + barcode + "'");
        }
        this.barcode = barcode;
    }

    public static boolean isValidPLBarcode(String barcode) {
        return barcode != null && BARCODE.matcher(barcode).matches();
    }
}
