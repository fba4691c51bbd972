// Stand-in for the ESL server's exception for a barcode that is not a valid label barcode.
package se.tortevio.basesupport.pojo.exception;

public class InvalidBarcodeException extends Exception {

    public InvalidBarcodeException(String msg) {
        super(msg);
    }
}
