/*
 * Saves the reason and source from a SharkSourceType parameter through SharkSourceStore, but only
 * when the network is available.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import com.tencent.qqpim.common.sharknetwork.dao.SharkSourceStore;
import com.tencent.qqpim.common.sharknetwork.dao.SharkSourceType;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.WakeLockUtil;

import network.NetworkChecker;
import app.AppContext;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 保存Shark来源处理类
 */
public class Shark997SourceTask extends BgTaskBase {
    private static final String TAG = "Shark997SourceTask";

    public Shark997SourceTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }

    @Override
    public void run() {
        // A null or wrong-type parameter releases the static wake lock, calls
        // BgCmdAccessor.onAutoStartup with fixed arguments, and returns without saving.
        if(mParam == null || !(mParam instanceof SharkSourceType)){
            WakeLockUtil.releaseStaticLockAndRecord(false);
            BgCmdAccessor.onAutoStartup(27262976, 1);
            return;
        }
        // Without a network, the wake lock is released and nothing is saved. On the save path this
        // method releases no lock itself.
        if(!NetworkChecker.isNetworkAvailable(AppContext.context)){
            WakeLockUtil.releaseStaticLockAndRecord(false);
            return;
        }

        SharkSourceType sharkSourceType = (SharkSourceType)mParam;
        FileLog.logInfo(TAG,"Shark997SourceTask sharkSourceType = "+sharkSourceType.getReason());
        SharkSourceStore.save(sharkSourceType.getReason(), sharkSourceType.getSource());
    }
}
