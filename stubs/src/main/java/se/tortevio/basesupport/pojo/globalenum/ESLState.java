// Stand-in for the ESL server's label state.
package se.tortevio.basesupport.pojo.globalenum;

public enum ESLState {
    OK, FAILED, ROAMING
}
