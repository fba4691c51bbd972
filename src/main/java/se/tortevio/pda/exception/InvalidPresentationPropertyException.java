package se.tortevio.pda.exception;

/**
 * An Exception that indicates that the ESL label model does not contain expected
 * preview image
 */
public class InvalidPresentationPropertyException extends Exception {

    public InvalidPresentationPropertyException(String msg) {
        super(msg);
    }

	/**
	 * Use when the missing or invalid property stems from another exception, so the cause stays in
	 * the stack trace.
	 */
	public InvalidPresentationPropertyException(String message, Throwable cause) {
        super(message, cause);
    }

	public InvalidPresentationPropertyException(Throwable cause) {
        super(cause);
    }

}
