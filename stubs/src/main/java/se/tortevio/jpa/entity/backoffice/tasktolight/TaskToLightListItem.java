// Stand-in for the ESL server's item of a task-to-light list: its check result and the value
// entered for each task (task id to value). JSON {id, itemId, status, taskValues: {"<taskId>": value}}.
package se.tortevio.jpa.entity.backoffice.tasktolight;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TaskToLightListItem {
    private Long id;
    private String itemId;
    private TaskToLightListItemStatus status = TaskToLightListItemStatus.NEW;
    private Map<Long, String> taskValues = new HashMap<>();
}
