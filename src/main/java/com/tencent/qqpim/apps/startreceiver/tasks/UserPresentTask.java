/*
 * Reacts to screen and unlock events. It notifies the software lock when the app lock is enabled,
 * then triggers push event 1003 when the Intent parameter's action is SCREEN_ON or USER_PRESENT.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.belnonor.apps.softlock.logic.SoftwareLockLogic;
import push.core2.PushManager;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 用户点亮屏幕
 */
public class UserPresentTask extends BgTaskBase {
    public UserPresentTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }

    @Override
    public void run() {
        if (SoftwareLockLogic.getInstance().isAppLockEnabled()) {
            SoftwareLockLogic.getInstance();
            SoftwareLockLogic.getInstance().onUserPresent();
        }
        String action = "";
        if (mParam instanceof Intent) {
            action = ((Intent) mParam).getAction();
        }
        // getAction can return null, and a parameter that is not an Intent also leaves the action
        // empty; an empty action matches neither check below, so no push event fires.
        if (TextUtils.isEmpty(action)) {
            action = "";
        }

        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            PushManager.triggerEvent(1003);
        }
    }
}
