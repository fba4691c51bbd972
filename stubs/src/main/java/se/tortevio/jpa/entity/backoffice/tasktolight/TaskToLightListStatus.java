// Stand-in for the ESL server's state of a task-to-light list.
package se.tortevio.jpa.entity.backoffice.tasktolight;

public enum TaskToLightListStatus {
    NEW, IN_PROGRESS, COMPLETED
}
