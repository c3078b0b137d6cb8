/*
 * Saves, removes and reads one task id under a single key of one named preference store obtained
 * through ServiceLocator, so all three calls share one slot.
 */
package talvilor;

import service.ServiceLocator;
import datastore.CacheStore;

public class OmTaskStore {
    public static void saveOmTask(String taskId){
        ServiceLocator.get(CacheStore.class).getPrefsStorage("ep_wxsn").putString("wxsn_om_task", taskId);
    }

    public static void clearOmTask(){
        ServiceLocator.get(CacheStore.class).getPrefsStorage("ep_wxsn").remove("wxsn_om_task");
    }

    public static String getOmTask(){
        return ServiceLocator.get(CacheStore.class).getPrefsStorage("ep_wxsn").getString("wxsn_om_task");
    }
}
