/*
 * Location states, each holding a fixed priority from ERROR at 0 up to NEW at 3.
 */
package se.tortevio.pda.model;

public enum FingerprintLocationState {
    NEW(3),
    OK(2),
    GHOST(1),
    ERROR(0)
    ;

    private int priority;

    private FingerprintLocationState(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
