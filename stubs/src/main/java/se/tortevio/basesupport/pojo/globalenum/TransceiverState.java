// Stand-in for the ESL server's transceiver states.
package se.tortevio.basesupport.pojo.globalenum;

public enum TransceiverState {
    OK, FAULTY
}
