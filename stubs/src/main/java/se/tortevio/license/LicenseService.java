// Stand-in for the ESL server's licence service. The licence server stand-in refuses every feature:
// the answer is always the empty set, and nothing (data, setting or switch) changes that.
package se.tortevio.license;

import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class LicenseService {

    public Set<LicenseFeatureInfo> getLicenseFeatures() {
        return new HashSet<>();
    }
}
