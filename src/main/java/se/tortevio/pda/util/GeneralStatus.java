/*
 * Three severity levels, whose declaration order OK, WARNING, FAILED is compared by ordinal
 * elsewhere, each rendered as an empty span keyed by id.
 */
package se.tortevio.pda.util;

public enum GeneralStatus {
	OK, WARNING, FAILED;

	public String convertToCss() {
		switch (this) {
		case OK:
			return "<span id=\"statusOk\"></span>";
		case FAILED:
			return "<span id=\"statusFailed\"></span>";
		case WARNING:
			return "<span id=\"statusWarning\"></span>";
		}
		return "";
	}
}
