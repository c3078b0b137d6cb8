/*
 * Contract for a restore manager: callers add or remove IntPairQueue tasks, read the task count
 * and total size, fetch recover infos, query RecoverAppEntry items by ids, set a mode and a
 * SoftOperationListener, and cancel.
 */
package com.tencent.belnonor.sdk.apps.backup2;

import com.tencent.belnonor.sdk.accesslayer.def.SoftwareRecoverInfo;
import com.tencent.qqpim.ui.software.restore.sort.IntPairQueue;

import java.util.ArrayList;

import app.jce.RecoverAppEntry;

public interface SoftRestoreManager {
    void cancel();

    int getRestoreCount();

    long getTotalSize();

    void removeRestoreTask(IntPairQueue task);

    void setListener(SoftOperationListener softOperationListener);

    ArrayList<SoftwareRecoverInfo> getRecoverInfos(boolean forceReload);

    boolean addRestoreTask(IntPairQueue task);

    void setMode(int mode);

    ArrayList<RecoverAppEntry> queryByIds(ArrayList<Integer> list);
}
