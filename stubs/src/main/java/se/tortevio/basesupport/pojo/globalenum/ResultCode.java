// Stand-in for the ESL server's result code of a link or unlink.
package se.tortevio.basesupport.pojo.globalenum;

public enum ResultCode {
    OK(true),
    PENDING(true),
    ITEM_NOT_FOUND(false),
    ESL_NOT_FOUND(false),
    INVALID_BARCODE(false),
    UNKNOWN_PRODUCT(false);

    private final boolean success;

    ResultCode(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
