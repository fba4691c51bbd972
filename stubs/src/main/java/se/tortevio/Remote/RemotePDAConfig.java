// Stand-in for the ESL server's PDA configuration object: the settings the PDA module reads (its own
// settings file is read into this class with Jackson).
package se.tortevio.Remote;

import java.util.TreeSet;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class RemotePDAConfig {

    private ConfigSystem configSystem;
    private ConfigMenu configMenu;
    private ConfigHome configHome;
    private ConfigLink configLink;
    private ConfigSearch configSearch;
    private ConfigPrint configPrint;
    private ConfigPresentation configPresentation;
    private TreeSet<ConfigItemProperty> configItemProperties = new TreeSet<>();
    private ConfigUserPosition configUserPosition;
    private ConfigFingerprint configFingerprint;

    @Data
    @NoArgsConstructor
    public static class ConfigSystem {
        /** Language tag for new Locale(..), e.g. "en". */
        private String language;
        private String theme;
        private boolean loginNeeded;
        /** Session timeout shown to the clients, in seconds. */
        private int timeoutDuration;
    }

    @Data
    @NoArgsConstructor
    public static class ConfigMenu {
        private Integer customLogoId;
    }

    /** Which home page sections are shown (sections that need a licence also need that licence). */
    @Data
    @NoArgsConstructor
    public static class ConfigHome {
        private boolean showLink;
        private boolean showUnlink;
        private boolean showPrint;
        private boolean showPresentation;
        private boolean showItemInformation;
        private boolean showSearch;
        private boolean showPoster;
        private boolean showPickList;
        private boolean showTaskToLight;
        private boolean showFingerprint;
    }

    @Data
    @NoArgsConstructor
    public static class ConfigLink {
        private GeoLinkMode geoLinkMode = GeoLinkMode.NO_POSITION;
        private boolean showLinkDepartmentSelection;

        public enum GeoLinkMode {
            NO_POSITION(false), AUTO_POSITION(false), MANUAL_POSITION(true);

            private final boolean manual;

            GeoLinkMode(boolean manual) {
                this.manual = manual;
            }

            /** True for the modes where the user must give the position by hand. */
            public boolean isManual() {
                return manual;
            }
        }
    }

    @Data
    @NoArgsConstructor
    public static class ConfigSearch {
        /** Seconds, one of the search page's duration choices. */
        private int defaultFlashDuration;
        private boolean showFlashDuration;
        private boolean showFlashProductLocator;
    }

    @Data
    @NoArgsConstructor
    public static class ConfigPrint {
        private boolean showPDAListsOnly;
        private boolean showPrinterGroups;
    }

    @Data
    @NoArgsConstructor
    public static class ConfigPresentation {
        private String property;
        private PropertyMode propertyMode;
        /** The values offered, "|"-separated. */
        private String limitedValues = "";

        public enum PropertyMode {
            ITEM, ESL
        }
    }

    /** How an item property shows on the item change and search pages; ordered by property name. */
    @Data
    @NoArgsConstructor
    public static class ConfigItemProperty implements Comparable<ConfigItemProperty> {
        private String property;
        private boolean visible;
        private boolean visibleInSearch;
        private boolean editable;
        private boolean useLimitedValues;
        /** The values offered when useLimitedValues is set, "|"-separated; empty when none. */
        private String limitedValues = "";

        @Override
        public int compareTo(ConfigItemProperty other) {
            return property.compareTo(other.property);
        }
    }

    @Data
    @NoArgsConstructor
    public static class ConfigUserPosition {
        private boolean demoModeEnabled;
    }

    @Data
    @NoArgsConstructor
    public static class ConfigFingerprint {
    }
}
