// Stand-in for the secure-download SDK's usage UploadTask (the tree holds the SDK's usage store and
// sender, not this task): ADD stores one usage record in the SDK's usage database, UPLOAD sends
// all stored records through the tree's ServerCmdProcess and clears them once the server took them.
package com.tencent.securedownload.sdk.task.usage;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.download2.ServerCmdProcess;
import com.tencent.securedownload.sdk.task.Task;

public class UploadTask extends Task {

    public enum Action {
        ADD, UPLOAD
    }

    private final Action action;
    private final SoftUseInfoEntity entity;

    public UploadTask(Action action, SoftUseInfoEntity entity) {
        this.action = action;
        this.entity = entity;
    }

    @Override
    public void run() {
        SoftwareUseInfoDao dao = new SoftwareUseInfoDao(ContextHolder.context);
        if (action == Action.ADD) {
            if (entity != null) {
                dao.addLog(entity);
            }
        } else if (new ServerCmdProcess().isRunning()) {
            // isRunning sends every stored record and answers whether the server took them
            dao.deleteAll();
        }
    }
}
