/*
 * Lazily created singleton that passes a DataCallback to the ResultCallback service from
 * ServiceRegistry, together with code 10000.
 */
package contact.service;

import app.data.DataCallback;
import app.result.ResultCallback;
import app.service.ServiceRegistry;

public class ContactSyncManager {
    private static final String TAG = "a";

    /**
     * Double-checked locking: volatile makes other threads see the instance fully constructed once
     * it is published.
     */
    private static volatile ContactSyncManager pInstance = null;

    public static ContactSyncManager getInstance() {
        if (pInstance == null) {
            synchronized (ContactSyncManager.class) {
                if (pInstance == null) {
                    pInstance = new ContactSyncManager();
                }
            }
        }
        return pInstance;
    }

    public void registerListener(final DataCallback listener) {
        ResultCallback callback = ServiceRegistry.getInstance().getService(ResultCallback.class);
        callback.onResult(10000, listener);
    }
}
