// Stand-in for the ESL server's exception for a label whose barcode names no known product.
package se.tortevio.esl.type;

public class UnknownDeviceTypeException extends Exception {

    public UnknownDeviceTypeException(String msg) {
        super(msg);
    }
}
