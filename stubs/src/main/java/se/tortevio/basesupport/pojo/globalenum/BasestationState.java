// Stand-in for the ESL server's base station states. IRREADY is the working state (ready to send
// to the labels); every other state counts as not ready.
package se.tortevio.basesupport.pojo.globalenum;

public enum BasestationState {
    BOOT, BOOTING, APPLICATION, UPGRADE_FIRMWARE, IRREADY, NOT_CONNECTED, FAULTY;

    public boolean isNotReady() {
        return this != IRREADY;
    }
}
