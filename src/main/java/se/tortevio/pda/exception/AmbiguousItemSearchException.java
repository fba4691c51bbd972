package se.tortevio.pda.exception;

/**
 * An exception thrown when an item search yields more than 1 item although this was not the explicit purpose
 * of specifying an item_id as input parameter.
 */
public class AmbiguousItemSearchException extends Exception {

    /**
     * Checked exception, so callers must catch or declare it; the message is the only detail it
     * carries.
     */
    public AmbiguousItemSearchException(String msg) {
        super(msg);
    }

}
