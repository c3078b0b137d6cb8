/*
 * Shows the time machine guide only to a non-VIP user who has at least ten time machine entries
 * and whose click time stored under S_P_T_M_P_L_C_T is more than a day old. It passes no
 * parameters.
 */
package com.tencent.belnonor.common.configfile.localtask.task;

import com.tencent.belnonor.common.configfile.localtask.AbConfigLocalTask;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import storage.StorageManager2;

import prefs.SharedPrefsSettings;

import app.contacts2.ContactCache;

public class TimeMachineLocalTask extends AbConfigLocalTask {

    private static final String TAG = TimeMachineLocalTask.class.getSimpleName();

    private static final int TIME_MACHINE_MAX_SIZE = 10;
    private static final long ONE_DAY = 24 * 60 * 60 *1000L;

    @Override
    public boolean ifShow() {
        int timeMachineNum;
        // Short-circuiting means the list is fetched only for non-VIP users, and the click check
        // runs only when the count reaches 10; nine entries give false.
        return !StorageManager2.getInstance().isVip() && (timeMachineNum = getTimeMachineNum()) >= TIME_MACHINE_MAX_SIZE && !hasClickSyncProcessTimeMachine();
    }

    private boolean hasClickSyncProcessTimeMachine() {
        long lastClickTime = SharedPrefsSettings.getInstance().getLong("S_P_T_M_P_L_C_T", 0L);
        // With no stored click time, the default 0 makes the gap huge, so this returns false.
        return (System.currentTimeMillis() - lastClickTime) <= ONE_DAY;
    }


    private int getTimeMachineNum() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        AtomicInteger versionNum = new AtomicInteger();
        versionNum.set(0);
        try {
            ContactCache.getInstance().getTimeMachineList(list-> {
                if (list != null) {
                    Logger.i(TAG, "timeMachineVersionInfoList  size :" + list.size());
                    versionNum.set(list.size());
                }
                countDownLatch.countDown();
            }, true);
            // Waits at most one second; if the list callback has not fired by then, the count
            // stays 0 and ifShow returns false.
            countDownLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.e(TAG, e.toString());
        }
        return versionNum.get();
    }

    @Override
    public List<String> getLocalParam() {
        return null;
    }
}
