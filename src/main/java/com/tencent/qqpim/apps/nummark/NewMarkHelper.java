// Caller identification while the app runs: watches the phone's call state and, on an incoming
// call, shows the float window (CallIdentFloatWindow) with the caller's name, number and mark, as
// long as the user keeps the float window on (S_C_I_F_W, on by default) and caller identification
// has its permissions; the window goes when the call ends.
package com.tencent.qqpim.apps.nummark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.qqpim.apps.nummark.ui.CallIdentFloatWindow;
import com.tencent.qqpim.apps.nummark.ui.CallIdentInfo;

import java.util.List;

import app.AppContext;
import app.util4.MainThread2;
import dao.DaoFactory;
import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;

public class NewMarkHelper {
    private static volatile NewMarkHelper instance;

    private boolean started;
    /**
     * True from the ringing of a call until the phone is idle again; a query that answers later
     * shows nothing.
     */
    private volatile boolean callActive;
    private CallIdentFloatWindow floatWindow;

    private NewMarkHelper() {
    }

    public static NewMarkHelper getInstance() {
        if (instance == null) {
            synchronized (NewMarkHelper.class) {
                if (instance == null) {
                    instance = new NewMarkHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Starts watching calls; later calls do nothing.
     */
    public synchronized void init() {
        if (started) {
            return;
        }
        started = true;
        AppContext.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    onIncomingCall(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    onCallEnded();
                }
            }
        }, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    private void onIncomingCall(final String number) {
        if (TextUtils.isEmpty(number) || !SharedPrefsSettings.getInstance().getBoolean("S_C_I_F_W", true)
                || !NumberUtil.hasPermission()) {
            return;
        }
        callActive = true;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final CallIdentInfo info = new CallIdentInfo();
                info.number = number;
                info.realName = ((SYSContactDao) DaoFactory.createDao(1)).lookupFirstContactNameByPhone(number);
                NumberQueryManager.getInstance().queryNumber(number, new NumberQueryListener() {
                    @Override
                    public void onResult(int code, List<NumberMarkInfo> infos) {
                        if (infos != null && infos.size() > 0) {
                            NumberMarkInfo mark = infos.get(0);
                            info.markInfo = mark;
                            info.markName = TextUtils.isEmpty(mark.name) ? NumberUtil.defaultMarkText(mark.category) : mark.name;
                        }
                        showFloatWindow(info);
                    }
                });
            }
        });
    }

    private void showFloatWindow(final CallIdentInfo info) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!callActive) {
                    return;
                }
                if (floatWindow == null) {
                    floatWindow = new CallIdentFloatWindow(AppContext.context);
                }
                floatWindow.show(info);
            }
        });
    }

    private void onCallEnded() {
        callActive = false;
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (floatWindow != null) {
                    floatWindow.dismiss();
                }
            }
        });
    }
}
