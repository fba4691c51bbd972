// Stand-in for the ESL server's label subsets that can be counted.
package se.tortevio.basesupport.pojo.globalenum;

public enum ESLSubset {
    ALL_LINKED, LINKED_OK_STATE, WAITING_FOR_UPDATE, FAILED, ROAMING
}
