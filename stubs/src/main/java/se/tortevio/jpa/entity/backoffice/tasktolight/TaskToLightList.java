// Stand-in for the ESL server's task-to-light list: items to visit and the tasks to do at each.
// JSON {id, name, created, status, items: [TaskToLightListItem], tasks: [TaskToLightListTask]}.
package se.tortevio.jpa.entity.backoffice.tasktolight;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TaskToLightList {
    private Long id;
    private String name;
    private Date created;
    private TaskToLightListStatus status;
    private List<TaskToLightListItem> items = new ArrayList<>();
    private List<TaskToLightListTask> tasks = new ArrayList<>();
}
