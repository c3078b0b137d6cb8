/*
 * Handles a broadcast that asks for one background task by id. It builds that task through
 * BgTaskCollector.createTask and hands its run to the BackgroundExecutor singleton, so the work
 * runs off the receiver's onReceive call. The task parameter is taken from the Serializable extra
 * first, then from the Parcelable extra, and is null when neither is present.
 */
package com.tencent.qqpim.apps.startreceiver.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.Serializable;

import executor.BackgroundExecutor;

/**
 * 随机时间定时发起任务的广播接收器
 */
public class BgRandomTaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an empty action ends here, before anything is logged.
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        FileLog.logInfo("BgRandomTaskReceiver", "BgRandomTaskReceiver onReceive() action = " + action);
        try {
            // Only this action does any work; any other non-empty action is logged and then
            // ignored.
            if (action.equals("com.tencent.qqpim.action.BG_TASK_RANDOM_TIMING")) {
                // -100 is the default returned when the extra is absent, so it doubles as the "no
                // task id" marker checked below.
                int taskId = intent.getIntExtra("intent_extra_taskid", -100);
                FileLog.logInfo("BgRandomTaskReceiver", "BgRandomTaskReceiver.onReceive taskId = " + taskId);
                // -100 表示没有带任务id
                if (taskId == -100) {
                    return;
                }

                // 先取Serializable参数，没有再取Parcelable参数
                Serializable paramExtra =
                        intent.getSerializableExtra("intent_extra_params_Serializable");
                final BgTaskBase task;
                if (null == paramExtra) {
                    Parcelable paramerParcelable =
                            intent.getParcelableExtra("intent_extra_params_Parcelable");
                    if (null == paramerParcelable) {
                        task = BgTaskCollector.createTask(taskId, null);
                    } else {
                        task = BgTaskCollector.createTask(taskId, paramerParcelable);
                    }
                } else {
                    task = BgTaskCollector.createTask(taskId, paramExtra);
                }

                // A null task means the factory built nothing for this id, so nothing is
                // scheduled.
                if (null != task) {
                    try {
                        // The inner catch covers only failures while submitting to the executor;
                        // task.run() executes later on the executor's thread, outside both catch
                        // blocks here.
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                task.run();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        FileLog.logError("BgRandomTaskReceiver", e.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
