// Stand-in for the ESL server's task-to-light service: the lists of the data section
// "taskToLightLists". Callers get copies (as from a remote call); they change the store only
// through these methods.
package se.tortevio.tasktolight;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import se.tortevio.bootloader.HostStore;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightList;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListItem;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListItemStatus;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListStatus;

@Service
public class TaskToLightService {

    private final HostStore store;

    private final List<TaskToLightList> taskToLightLists;

    @Autowired
    public TaskToLightService(HostStore store) {
        this.store = store;
        taskToLightLists = store.list("taskToLightLists", TaskToLightList.class);
    }

    /**
     * The lists with that status (null: all), sorted by the page request's sort properties and cut
     * to its page.
     */
    public synchronized Page<TaskToLightList> getTaskToLightLists(Pageable pageable, TaskToLightListStatus status) {
        return store.page(taskToLightLists.stream().filter(list -> status == null || list.getStatus() == status)
                .collect(Collectors.toList()), pageable);
    }

    /** The list with that id, or null. */
    public synchronized TaskToLightList getTaskToLightList(Long id) {
        TaskToLightList list = taskToLightLists.stream().filter(stored -> stored.getId().equals(id)).findFirst()
                .orElse(null);
        return list == null ? null : store.copy(list);
    }

    public synchronized void changeListStatus(Long id, TaskToLightListStatus status) {
        find(id).setStatus(status);
    }

    /** Stores the item's result and the values entered for its tasks (task id to value). */
    public synchronized void changeItemStatus(Long listItemId, TaskToLightListItemStatus status, Map<Long, String> taskValues) {
        TaskToLightListItem item = taskToLightLists.stream().flatMap(list -> list.getItems().stream())
                .filter(stored -> stored.getId().equals(listItemId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No task-to-light list item with id " + listItemId));
        item.setStatus(status);
        item.setTaskValues(new HashMap<>(taskValues));
    }

    /** Sets the list back to NEW and clears its items' results and values. */
    public synchronized void resetTaskToLightList(Long id) {
        TaskToLightList list = find(id);
        list.setStatus(TaskToLightListStatus.NEW);
        for (TaskToLightListItem item : list.getItems()) {
            item.setStatus(TaskToLightListItemStatus.NEW);
            item.setTaskValues(new HashMap<>());
        }
    }

    private TaskToLightList find(Long id) {
        return taskToLightLists.stream().filter(list -> list.getId().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No task-to-light list with id " + id));
    }

}
