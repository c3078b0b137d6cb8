/*
 * Bound service that hands out an IBirthdayCallback stub. Each report call stores isOpen through
 * BelnoNorNoticeSwitch and returns a Bundle echoing the boolean read from the incoming bundle.
 */
package com.tencent.belnonor.apps.birthdayremind.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.belnonor.BelnoNorNoticeSwitch;

public class BirthdayService extends Service {

    IBirthdayCallback.Stub callback = new IBirthdayCallback.Stub() {
        @Override
        public Bundle report(boolean isOpen, Bundle bundle) throws RemoteException {
            boolean isBirthday = bundle.getBoolean("key_birthday_remind_enabled");

            Bundle ret = new Bundle();
            ret.putString("birthday_ret", "You said " + isBirthday);

            // The stored switch comes from the isOpen argument, not from the bundle's
            // key_birthday_remind_enabled value, which is only echoed back.
            new BelnoNorNoticeSwitch().setNoticeEnabled(isOpen);

            return ret;
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return callback;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

}
