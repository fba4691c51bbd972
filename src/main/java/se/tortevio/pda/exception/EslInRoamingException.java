package se.tortevio.pda.exception;

/**
 * An Exception that indicates that an ESL in inRoamingMode within belonging AP
 */
public class EslInRoamingException extends Exception {

	public EslInRoamingException(String msg) {
        super(msg);
    }

	/**
	 * Keeps the underlying cause attached so its stack trace is not lost when rethrowing.
	 */
	public EslInRoamingException(String message, Throwable cause) {
        super(message, cause);
    }

	public EslInRoamingException(Throwable cause) {
        super(cause);
    }

}
