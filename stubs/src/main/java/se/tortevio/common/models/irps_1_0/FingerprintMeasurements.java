// Stand-in for the ESL server's indoor positioning model: one label's fingerprint measurement,
// with its manual location and status.
package se.tortevio.common.models.irps_1_0;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class FingerprintMeasurements {

    public enum FingerprintStatus {
        NEW, OK, GHOST, ERROR
    }

    @Data
    @NoArgsConstructor
    public static class Manual {
        private Position location;
    }

    private String barcode;
    private Manual manual;
    private FingerprintStatus fingerprintStatus;
}
