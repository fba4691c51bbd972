// Stand-in for the ESL server's system parameter keys, each belonging to a subsystem.
package se.tortevio.basesupport.util;

public enum SystemParameters {
    ITEM_MUST_EXIST(Subsystem.ITEM),
    SHOW_OVERLAY_STATUS(Subsystem.PRINT),
    AUTO_PRINT_BATCH_PREFIX(Subsystem.PRINT),
    NAVIGATION_ATTENTION_LED_DURATION(Subsystem.NAVIGATION),
    NAVIGATION_ATTENTION_LED_ITEMS(Subsystem.NAVIGATION),
    NAVIGATION_ATTENTION_LED_DISTANCE(Subsystem.NAVIGATION),
    NAVIGATION_TRIGGER_NEW_ROUTE_DISTANCE(Subsystem.NAVIGATION),
    NAVIGATION_FORCE_FLASH_DISTANCE(Subsystem.NAVIGATION);

    public enum Subsystem {
        ITEM, PRINT, NAVIGATION
    }

    private final Subsystem subsystem;

    SystemParameters(Subsystem subsystem) {
        this.subsystem = subsystem;
    }

    public Subsystem getSubsystem() {
        return subsystem;
    }

    /** The parameter's key within its subsystem. */
    public String getKey() {
        return name();
    }
}
