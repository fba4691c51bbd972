// Stand-in for the ESL server's licensed features.
package se.tortevio.license;

public enum LicenseFeature {
    FEATURE_PRICE_AUTOMATION, FEATURE_SMART_POSTER, FEATURE_CLICK_AND_COLLECT, FEATURE_TASK_MANAGEMENT
}
