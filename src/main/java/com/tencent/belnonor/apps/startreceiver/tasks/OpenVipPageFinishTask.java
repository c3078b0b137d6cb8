/*
 * Answers a finished VIP page by refreshing storage info and broadcasting ACTION_OPEN_VIP_RESULT.
 * The broadcast echoes the session extra as openId, uses the account expiry date as timestamp, and
 * sets success when the VIP level is anything other than NORMAL.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;

import app.AppContext;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import storage.StorageInfo;
import storage.StorageManager2;

public class OpenVipPageFinishTask extends BgTaskBase {

    private static final String TAG = OpenVipPageFinishTask.class.getSimpleName();

    public OpenVipPageFinishTask(int task, Object param) {
        super(task, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }

    @Override
    public void run() {
        // A null or non-Intent parameter is logged and leaves session null; the refresh and
        // broadcast still go ahead with a null openId.
        String session = null;
        try {
            Intent intent = (Intent) mParam;
            session = intent.getStringExtra("session");
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }
        final String sessionId = session;
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(final StorageInfo account) {
                // A null account produces no broadcast at all.
                if (account != null) {
                    JSCallbackResultObject object = new JSCallbackResultObject();
                    object.openId = sessionId;
                    object.timestamp = account.expireDate;
                    object.success = account.vipLevel != StorageInfo.VipLevel.NORMAL;

                    Bundle data = new Bundle();
                    // The result object travels as a Parcelable under the key "OBJECT" in the
                    // intent extras.
                    data.setClassLoader(JSCallbackResultObject.class.getClassLoader());
                    data.putParcelable("OBJECT", object);
                    Intent intent = new Intent();
                    intent.putExtras(data);

                    intent.setAction("com.tencent.belnonor.ACTION_OPEN_VIP_RESULT");
                    AppContext.context.sendBroadcast(intent);
                }
            }
        });
    }

}
