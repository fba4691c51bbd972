package se.tortevio.pda.exception;

/**
 * An Exception that indicate that an item could not be found
 */
public class ItemNotFoundException extends Exception {

	/**
	 * Checked exception: every method that throws it must declare it.
	 */
	public ItemNotFoundException(String msg) {
        super(msg);
    }

	public ItemNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

	public ItemNotFoundException(Throwable cause) {
        super(cause);
    }

}
