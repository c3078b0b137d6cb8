/*
 * Routes a click on a task id to that task's launch method, looked up through the ItemRegistry.
 * Ids with no registered task are ignored, so clicking an unknown id does nothing.
 */
package doctor.engine;

import android.app.Activity;

import doctor.task.DoctorTask;

import recommend.model.ItemRegistry;

public final class TaskClickHandler {

    private ItemRegistry registry;

    public TaskClickHandler(ItemRegistry registry) {
        this.registry = registry;
    }

    public void handleClick(Activity activity, int taskId) {
        DoctorTask callback = registry.getItem(taskId);
        if (callback != null) {
            callback.launch(activity, taskId);
        }
    }

}
