/*
 * Kinds of fingerprint operation, each bound to a dotted string returned by getScanMessage.
 */
package se.tortevio.pda.request;

public enum FingerprintMode {
    FINGERPRINT_ADD("fingerprint.fingerprintAdded"),
    FINGERPRINT_UPDATE("fingerprint.fingerprintUpdated"),
    FINGERPRINT_REMOVE("fingerprint.fingerprintRemoved"),
    FINGERPRINT_MEASURE("fingerprint.manualMeasurementAdded"),
    ;

    /**
     * A string such as fingerprint.fingerprintAdded; it is only stored and returned here.
     */
    private String scanMessage;

    private FingerprintMode(String scanMessage) {
        this.scanMessage = scanMessage;
    }

    public String getScanMessage() {
        return scanMessage;
    }
}
