// Stand-in for the ESL server's state of a pick list.
package se.tortevio.jpa.entity.backoffice.picklist;

public enum PickListStatus {
    NEW, IN_PROGRESS, COMPLETED
}
