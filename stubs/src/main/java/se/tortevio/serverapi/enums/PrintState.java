// Stand-in for the ESL server's state of a print batch.
package se.tortevio.serverapi.enums;

public enum PrintState {
    STATE_NEW, STATE_CHANGED, STATE_PRINTED, STATE_PRINT_FAILURE
}
