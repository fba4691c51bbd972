package se.tortevio.pda.exception;

/**
 * An Exception that indicate that a position needed for the request is missing
 */
public class NoPositionException extends Exception {

	/**
	 * Checked exception: callers must declare or handle a missing position.
	 */
	public NoPositionException(String msg) {
        super(msg);
    }

	public NoPositionException(String message, Throwable cause) {
        super(message, cause);
    }

	public NoPositionException(Throwable cause) {
        super(cause);
    }

}
