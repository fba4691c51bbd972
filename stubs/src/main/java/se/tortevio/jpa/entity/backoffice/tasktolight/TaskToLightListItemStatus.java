// Stand-in for the ESL server's result of checking one item of a task-to-light list.
package se.tortevio.jpa.entity.backoffice.tasktolight;

public enum TaskToLightListItemStatus {
    NEW, OK, NOT_OK
}
