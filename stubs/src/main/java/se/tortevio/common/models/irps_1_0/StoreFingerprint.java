// Stand-in for the ESL server's indoor positioning model: the store's fingerprint from the cloud.
package se.tortevio.common.models.irps_1_0;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class StoreFingerprint {
    private List<FingerprintMeasurements> measurements = new ArrayList<>();
}
