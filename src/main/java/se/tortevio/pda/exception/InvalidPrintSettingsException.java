/*
 * Checked exception for invalid print settings, carrying a message, a cause, or both.
 */
package se.tortevio.pda.exception;

public class InvalidPrintSettingsException extends Exception {

	public InvalidPrintSettingsException(String message) {
		super(message);
	}
	
	public InvalidPrintSettingsException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public InvalidPrintSettingsException(Throwable cause) {
		super(cause);
	}
	
}
