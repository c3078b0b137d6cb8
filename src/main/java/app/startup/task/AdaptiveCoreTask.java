/*
 * Background startup task that only forces DaoManager's instance to be created.
 */
package app.startup.task;

import com.tencent.belnonor.sdk.adaptive.core.DaoManager;

public class AdaptiveCoreTask implements Runnable {

    @Override
    public void run() {
        DaoManager.getInstance();
    }
}
