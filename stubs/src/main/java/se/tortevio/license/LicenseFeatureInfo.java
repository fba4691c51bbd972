// Stand-in for the ESL server's licence entry of one feature.
package se.tortevio.license;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LicenseFeatureInfo {
    private LicenseFeature feature;
}
