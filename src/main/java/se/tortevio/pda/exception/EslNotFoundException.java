package se.tortevio.pda.exception;

/**
 * An Exception that indicate that an ESL could not be found
 */
public class EslNotFoundException extends Exception {

	public EslNotFoundException(String msg) {
        super(msg);
    }

	/**
	 * Wraps a lower-level failure while keeping it as the cause for stack traces.
	 */
	public EslNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

	public EslNotFoundException(Throwable cause) {
        super(cause);
    }

}
