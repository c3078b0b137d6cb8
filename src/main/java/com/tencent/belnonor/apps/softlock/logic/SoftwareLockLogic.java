/*
 * Runs the app lock. Starting it registers a receiver for screen on, screen off and user present.
 * It then starts either a long-running service (below API 21) or a scheduled job, and either one
 * attaches a foreground-package listener to TopAppMonitor. When a package that the
 * LockedAppsSession reports as locked and not yet unlocked comes to the front, the listener posts
 * message 100 to a main-looper handler, which builds an AppItem and opens the password activity.
 * Screen changes and user present clear the session's unlocked set. A static isRingUp flag, set by
 * PhoneReceiver's call-state listener on ringing, stops the prompt for the dialer package.
 */
package com.tencent.belnonor.apps.softlock.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.belnonor.apps.softlock.service.SoftwareLockJobService;
import com.tencent.belnonor.apps.softlock.service.SoftwareLockService;
import com.tencent.belnonor.apps.softlock.ui.SoftwareLockPasswordActivity;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;

import app.AppContext;
import app.defaults.LockedAppsSession;
import app.defaults.SoftwareLockModel;
import app.defaults.TopAppMonitor;
import app.util4.ServiceStarter;
import softlock.cache.AppInfoCache;
import lockmodel.AppItem;

/**
 * 应用锁逻辑
 *
 */
public class SoftwareLockLogic {

    private static final String TAG = SoftwareLockLogic.class.getSimpleName();
    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile SoftwareLockLogic instance;
    /**
     * Static because PhoneReceiver's listener writes it. It becomes true on CALL_STATE_RINGING and
     * false when any package other than the dialer comes to the front.
     */
    private static boolean isRingUp = false;
    private LockedAppsSession lockManager;
    /**
     * Set to true on the first ACTION_USER_PRESENT and never set back to false in this class.
     * SoftwareLockService.isUnlocked reads it.
     */
    private boolean userPresent = false;

    private SoftwareLockLogic() {
        initLockManager();
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static SoftwareLockLogic getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check inside the lock keeps two racing threads from each creating
        // one.
        if (null == instance) {
            synchronized (SoftwareLockLogic.class) {
                if (null == instance) {
                    instance = new SoftwareLockLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 用户是否已解锁过屏幕
     */
    public boolean isUserPresent() {
        return userPresent;
    }

    /**
     * 初始化加锁应用管理
     */
    private void initLockManager() {
        lockManager = new LockedAppsSession();
    }

    /**
     * 是否支持应用锁
     */
    public boolean isLockSupported() {
        return SoftwareLockModel.isPasswordLockEnabled();
    }

    /**
     * 是否已开启应用锁
     */
    public boolean isAppLockEnabled() {
        // Both conditions must hold: the password lock switch is on and the session holds at least
        // one locked app. With no locked apps this is false even when the switch is on.
        return SoftwareLockModel.isPasswordLockEnabled() && getInstance().hasLockedApps();
    }

    /**
     * 是否有加锁应用
     */
    private boolean hasLockedApps() {
        return lockManager != null && lockManager.hasLockedApps();
    }

    /**
     * 启动应用锁服务，用于监听应用
     */
    public void startSoftLockService(Context context) {
        //注册屏幕开关监听
        registerScreenReceiver(context);

        // The else branch is always true when it is reached, so API 21 and above always schedule
        // the job instead of starting the service.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                Intent intent = new Intent(context, SoftwareLockService.class);
                ServiceStarter.startServiceSafely(context, intent);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
                // The job checks isAppLockEnabled again when it runs, so scheduling it here starts
                // nothing by itself.
                SoftwareLockJobService.scheduleLockJob(context);
        }
    }

    /**
     * 关闭接收器
     *
     * @param mContext
     */
    public void stopSoftLockService(Context mContext) {
        FileLog.logInfo(TAG,"stopSoftLockService");

        // If unregistering throws, for example when the receiver was never registered, the empty
        // catch swallows it and the job cancel below still runs.
        try {
            mContext.unregisterReceiver(screenReceiver);
            FileLog.logInfo(TAG, "unregisterReceiver : ScreenReceiver");
        } catch (Exception e){}
        if (Build.VERSION.SDK_INT >= 21) {
            SoftwareLockJobService.cancelLockJob(mContext);
        }
    }

    /**
     * Kept as a field so stopSoftLockService unregisters the same object that
     * registerScreenReceiver registered. Each action is forwarded to the singleton, not to this
     * outer instance.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                SoftwareLockLogic.getInstance().onScreenOnOff(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                SoftwareLockLogic.getInstance().onScreenOnOff(false);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                SoftwareLockLogic.getInstance().onUserPresent();
            }
        }
    };

    /**
     * 注册屏幕开锁监听
     */
    private void registerScreenReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * 还原加锁应用为未解锁状态
     */
    public void resetLockState() {
        if (lockManager != null) {
            lockManager.reload();
        }
    }

    /**
     * 解除应用锁
     */
    public void unlockApp(String packageName) {
        if (lockManager != null) {
            // The listener's isUnlocked check then skips the prompt for this package until the
            // next clearUnlocked, which a screen change or user present triggers.
            lockManager.addUnlocked(packageName);
        }
    }


    /**
     * 启动应用锁监听
     */
    public void startLockMonitor() {
        FileLog.logInfo(TAG, "start()");
        // The listener is added before startIfScreenOn, so the first package the monitor reports
        // already reaches packageListener.
        TopAppMonitor.getInstance().addListener(packageListener);
        TopAppMonitor.getInstance().startIfScreenOn();
    }

    /**
     * 关闭应用锁监听
     */
    public void stopLockMonitor() {
        // Only detaches this listener. TopAppMonitor itself is not stopped here.
        TopAppMonitor.getInstance().removeListener(packageListener);
        FileLog.logInfo(TAG, "stop");
    }

    /**
     * 屏幕开关
     */
    private synchronized void onScreenOnOff(boolean on) {
        // Synchronized on the singleton, as onUserPresent is, so the two never clear the unlocked
        // set and toggle the monitor at the same time. The unlocked set is cleared on both screen
        // on and screen off, so an unlock does not outlast a screen change.
        if (lockManager != null) {
            FileLog.logInfo(TAG, "onScreenOnOff");
            lockManager.clearUnlocked();
        }
        TopAppMonitor.getInstance().setEnabled(on);
    }

    /**
     * 开屏，只有接收到这个广播，才要代表可以开始检测应用锁逻辑
     * USER_PRESENT是只有屏幕亮起后，能够实际操作才会调用，而非只是滑动解锁页面就会调用的
     */
    public synchronized void onUserPresent() {
        userPresent = true;
        //清除已解锁记录
        if (lockManager != null) {
            FileLog.logInfo(TAG, "onUserPresent");
            lockManager.clearUnlocked();
        }
        // The monitor is disabled at screen off, and setEnabled(true) at screen on is followed by
        // resume here once the user can actually operate the device.
        TopAppMonitor.getInstance().resume();
    }


    /**
     * Bound to the main looper, so the password activity is started on the main thread whichever
     * thread TopAppMonitor calls back on.
     */
    private Handler handler = new LogicHandler(this);

    /**
     * 应用监听
     */
    private final TopAppMonitor.TopAppListener packageListener = new TopAppMonitor.TopAppListener() {
        @Override
        public void onTopPackageChanged(String packageName) {
            FileLog.logInfo(TAG, "onChange " + packageName);

            // When the session reports ready, the listener is detached, but this call still goes
            // on to evaluate the current package.
            if (lockManager.isReady()) {
                FileLog.logInfo(TAG, "all app unLocked");
                stopLockMonitor();
            }

            if (TextUtils.isEmpty(packageName)) {
                FileLog.logInfo(TAG, "packageName empty");
                return;
            }

            //如果包名不是拨号则重置标志位
            if (!packageName.equals("com.android.dialer") && isRingUp) {
                isRingUp = false;
                FileLog.logInfo("isRingUp", "onChange() package " + packageName + "isRingUp == false");
            }

            if (lockManager != null && lockManager.isLocked(packageName)) {
                if (lockManager != null && !lockManager.isUnlocked(packageName)) {
                    // A locked dialer is let through without a prompt while isRingUp is set.
                    if (packageName.equals("com.android.dialer") && isRingUp) {
                        FileLog.logInfo("isRingUp", "is ringing up");
                        return;
                    }
                    // The activity is not started directly here but posted as message 100, which
                    // LogicHandler handles on the main thread.
                    Message msg = handler.obtainMessage();
                    msg.what = 100;
                    msg.obj = packageName;
                    handler.sendMessage(msg);
                } else {
                    FileLog.logInfo(TAG, "onChange() has lock");
                }
            } else {
                FileLog.logInfo(TAG, "onChange() no lock app");
            }
        }
    };

    /**
     * 启动密码锁
     */
    private void startPasswordActivity(String lockApp) {
        try {
            final Intent intentTmp = new Intent();
            intentTmp.setClass(AppContext.context, SoftwareLockPasswordActivity.class);
            Bundle bundle = new Bundle();
            // createLockAppInfo returns null when no app info can be found or built, and that null
            // is then put into the bundle.
            bundle.putSerializable("app", createLockAppInfo(lockApp));
            intentTmp.putExtras(bundle);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not
            // an Activity. CLEAR_TOP brings back an existing password activity in that task
            // instead of stacking another one.
            intentTmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppContext.context.startActivity(intentTmp);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static final class LogicHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep the logic object reachable. Messages
         * that arrive after it is collected are dropped.
         */
        WeakReference<SoftwareLockLogic> logicRef;

        LogicHandler(SoftwareLockLogic logic) {
            super(Looper.getMainLooper());
            logicRef = new WeakReference<>(logic);
        }

        @Override
        public void handleMessage(Message msg) {
            final SoftwareLockLogic logic = logicRef.get();
            if (logic == null || msg == null) {
                return;
            }

            // 100 is the only message code handled. Any other code is ignored.
            if (msg.what == 100) {
                logic.startPasswordActivity((String) msg.obj);
            }
        }
    }

    /**
     * 获取加锁应用信息，供密码页展示
     *
     * @return AppItem对象
     */
    private AppItem createLockAppInfo(String packageName) {
        LocalAppScanner scanner = new LocalAppScanner(AppContext.context);
        ApplicationInfo info = scanner.getApplicationInfo(packageName);
        // The cache is tried first. On a miss, the info is built from the ApplicationInfo and
        // saved, so later prompts for the same package skip the scan.
        LocalAppInfo localAppInfo = AppInfoCache.getInstance().load(packageName);
        if (localAppInfo == null) {
            localAppInfo = scanner.buildLocalAppInfo(info);
            AppInfoCache.getInstance().save(localAppInfo);
        }
        if (null != localAppInfo) {
            // The final true argument is passed to AppItem for every locked app shown on the
            // password page.
            return new AppItem(localAppInfo.getIcon(), localAppInfo.getAppName(), localAppInfo.getPackageName(), true);
        }
        return null;
    }

    /**
     * 电话监听，非拨出电话时监听来电，响铃时置标志位
     */
    public static class PhoneReceiver extends BroadcastReceiver {
        /**
         * Static, so only one call-state listener is registered per process. Once it is set, every
         * later broadcast returns early at the check below.
         */
        private static PhoneStateListener callStateListener;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // Every action except an outgoing call registers the single shared PhoneStateListener.
            // The listener sets isRingUp when the state becomes RINGING.
            if (!action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
                // 这里动态监听来电状态
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null == tm) {
                    return;
                }
                if (callStateListener != null) {
                    return;
                }
                // The assignment inside the argument records the listener before tm.listen
                // registers it for call-state changes.
                tm.listen(callStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String phoneNumber) {
                        super.onCallStateChanged(state, phoneNumber);
                        switch (state) {
                            case TelephonyManager.CALL_STATE_RINGING:
                                isRingUp = true;
                                break;
                            default:
                                break;
                        }
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);
            }

        }
    }
}
