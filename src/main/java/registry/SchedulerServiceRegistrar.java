/*
 * Binds TaskScheduler to TaskSchedulerImpl; ServiceHub.init runs this third, after the storage
 * binding.
 */
package registry;

import core.ServiceHub;
import app.thread.TaskScheduler;
import app.thread.TaskSchedulerImpl;

public class SchedulerServiceRegistrar {

    public static void register() {
        ServiceHub.registerService(TaskScheduler.class, TaskSchedulerImpl.class);
    }
}
