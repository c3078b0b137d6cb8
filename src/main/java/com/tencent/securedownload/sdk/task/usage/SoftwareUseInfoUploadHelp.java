/*
 * UsageSink that turns each report into an ADD task carrying a new SoftUseInfoEntity, and each
 * flush into an UPLOAD task. Both go to one lazily created TaskManager, whose single queue runs
 * them in the order submitted. Network type and timestamp are read when report is called, not when
 * the task runs. Errors while building or queueing are logged and never reach the caller.
 */
package com.tencent.securedownload.sdk.task.usage;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.task.Task;
import com.tencent.securedownload.sdk.task.TaskManager;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.NetworkUtils;

public class SoftwareUseInfoUploadHelp implements UsageSink {

    private TaskManager taskManager;

    @Override
    public void report(int featureId, String paramValues) {
        // Every report records success 0 and cost 1.
        addItem(featureId, 0, paramValues, 1);
    }

    @Override
    public void flush() {
        try {
            submit(new UploadTask(UploadTask.Action.UPLOAD, null));
        } catch (Throwable t) {
            Logger.e("SoftwareUseInfoUploadHelp", "uploadImmediately() " + t.toString());
        }
    }

    private void addItem(final int featureId, final int isSucc, final String paramValues, final int costTime) {
        try {
            SoftUseInfoEntity item = buildEntity(featureId, isSucc, paramValues, costTime);
            submit(new UploadTask(UploadTask.Action.ADD, item));
        } catch (ClassCastException e) {
            Logger.e("SoftwareUseInfoUploadHelp", "addItem() e = " + e.toString());
        } catch (Throwable t) {
            Logger.e("SoftwareUseInfoUploadHelp", "addItem() e = " + t.toString());
        }
    }

    private SoftUseInfoEntity buildEntity(final int featureId, final int isSucc, final String paramValues, final int costTime) {
        SoftUseInfoEntity item = new SoftUseInfoEntity();
        item.setFeatureId(featureId);
        item.setLocaleCode("YOUR_LC_CODE");
        item.setNetType(NetworkUtils.getNetworkType(ContextHolder.context));
        item.setSuccess(isSucc);
        item.setCostTime(costTime);
        item.setCurrentTime(System.currentTimeMillis());
        // A null paramValues keeps the entity's empty-string default instead of storing null.
        if (paramValues != null)
            item.setParamValues(paramValues);
        return item;
    }

    /**
     * The manager is created on the first submit and reused after that, so every task from this
     * sink shares one queue and one worker chain.
     */
    private void submit(Task task) {
        if (taskManager == null) {
            taskManager = new TaskManager();
        }
        taskManager.addTask(task);
    }

}
