/*
 * Holds process-wide push state in static fields and starts the push subsystem. init stores the
 * context and provider, then starts the record, connector, notification and channel managers. It
 * also posts a launch-count update onto the lazily created Push-Core worker thread, which
 * ServiceConnector also uses as its looper. SystemEventReceiver updates the shared screenOn and
 * unlocked flags from system broadcasts, and isScreenOn and isUnlocked combine these with live
 * PowerManager and KeyguardManager queries. Most getters read the static context, so init or
 * setAppContext must run first.
 */
package com.tencent.qqpimsecure.pushcore.common;

import app.image.CrashCallback;
import app.image.ImageLoader;
import app.image.ImageRequestor;
import app.pushstatus.NotificationHelper;
import app.push.prefs.PushPrefs;
import app.push.service.PushProvider;
import push.report.ReportManager;

import com.tencent.qqpimsecure.pushcore.connect.ServiceConnector;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelManager;
import com.tencent.qqpimsecure.pushcore.service.record.PushRecordManager;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;

import java.util.Calendar;

public final class PushCore {
    /**
     * Set by init exactly as given and by setAppContext as the application context; volatile so a
     * value written on one thread is seen on the worker thread.
     */
    private static volatile Context context;
    private static Handler workHandler;
    /**
     * Starts empty and never becomes null, because setClientId ignores null.
     */
    private static String clientId = "";
    /**
     * -1 means not yet looked up; getUid fills it once.
     */
    private static int uid = -1;
    private static PushProvider config;
    private static SystemEventReceiver systemEventReceiver;

    private static ImageRequestor requestInterceptor;

    /**
     * Default loader that returns no bitmap and shows nothing until setImageLoader replaces it.
     */
    private static ImageLoader imageLoader = new ImageLoader() {
        @Override
        public Bitmap loadBitmap(String s, int i, int i1) {
            return null;
        }

        @Override
        public void showImage(String s, ImageView imageView) {

        }
    };

    /**
     * Callback whose onCrash does nothing; getCrashHandler hands it out.
     */
    private static CrashCallback crashHandler = new CrashCallback() {
        @Override
        public void onCrash(Thread thread, Throwable throwable,
                            String msg, byte[] versionData) {
        }

    };


    private static String versionName;

    /**
     * Cached flags that init sets to true and SystemEventReceiver then drives: screen off clears
     * both, screen on sets screenOn and user present sets unlocked.
     */
    private static boolean screenOn;

    private static boolean unlocked;

    public static void init(Context c, PushProvider pushProvider) {
        context = c;
        config = pushProvider;

        // Treats the device as awake and unlocked at start, before any broadcast has arrived.
        screenOn = true;

        unlocked = true;



        // ServiceConnector gets the worker looper here, so its messages and the launch counter
        // below run on the same thread.
        PushRecordManager.getInstance().init(c);
        ServiceConnector.getInstance().init(c,getWorkHandler().getLooper());

        NotificationHelper.getInstance().init(c);
        ChannelManager.getInstance().register();

        // Counts launches per calendar day in PushPrefs on the worker thread. Example: last launch
        // on day 40 with today_launch_count 3 and now also day 40 gives 4; now day 41 stores
        // last_day_launch_counts 3 and resets the count to 1. Only DAY_OF_YEAR is compared, not
        // the year. The previous time is kept as core_process_last_launch_time before
        // core_process_launch_time is overwritten.
        getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                long lastLaunchTime = PushPrefs.getInstance().getLong("core_process_launch_time", 0);
                long currentLaunchTime = System.currentTimeMillis();
                // 0 is the default when no launch was ever recorded, so the first launch just
                // starts the count at 1.
                if (lastLaunchTime != 0) {
                    Calendar cLast = Calendar.getInstance();
                    Calendar cToday = Calendar.getInstance();
                    cLast.setTimeInMillis(lastLaunchTime);
                    cToday.setTimeInMillis(currentLaunchTime);
                    int launchTimesToday = PushPrefs.getInstance().getInt("today_launch_count", 0);
                    if (cLast.get(Calendar.DAY_OF_YEAR) == cToday.get(Calendar.DAY_OF_YEAR)) {
                        PushPrefs.getInstance().putInt("today_launch_count", launchTimesToday + 1);
                    } else {
                        PushPrefs.getInstance().putInt("last_day_launch_counts", launchTimesToday);
                        PushPrefs.getInstance().putInt("today_launch_count", 1);
                    }
                    PushPrefs.getInstance().putLong("core_process_last_launch_time", lastLaunchTime);
                } else {
                    PushPrefs.getInstance().putInt("today_launch_count", 1);
                }
                PushPrefs.getInstance().putLong("core_process_launch_time", currentLaunchTime);
            }
        });

        // An exception here is caught and printed, so init still returns normally. It can leave
        // versionName null and the receiver never registered.
        try {
            versionName = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            systemEventReceiver = new SystemEventReceiver();
            systemEventReceiver.register(c);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static PushProvider getConfig() {
        return config;
    }

    public static ImageRequestor getRequestInterceptor() {
        return requestInterceptor;
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static CrashCallback getCrashHandler() {
        return crashHandler;
    }

    public static String getVersionName() {
        return versionName;
    }


    /**
     * Lazily starts one HandlerThread named Push-Core, using double-checked locking on the class,
     * and returns a Handler on its looper.
     */
    public static Handler getWorkHandler() {
        if (workHandler == null) {
            synchronized (PushCore.class) {
                if (workHandler == null) {
                    HandlerThread thread = new HandlerThread("Push-Core");
                    thread.start();
                    Looper l = thread.getLooper();
                    workHandler = new Handler(l);
                }
            }
        }
        return workHandler;
    }

    /**
     * Stores the application context rather than the one passed in; PushProxyService calls this
     * from onCreate.
     */
    public static void setAppContext(Context context) {
        PushCore.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }



    public static void setClientId(String id) {
        if (id != null) {
            clientId = id;
        }
    }

    public static String getClientId() {
        return clientId;
    }


    /**
     * True if either the cached broadcast flag or PowerManager says the screen is on;
     * isInteractive is used from API 21, and isScreenOn before that.
     */
    public static boolean isScreenOn() {
        PowerManager pw = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean pmStatus=false;
        if (Build.VERSION.SDK_INT >= 21){
            pmStatus = pw.isInteractive();
        }else{
            pmStatus = pw.isScreenOn();
        }
        return  screenOn||pmStatus;
    }

    /**
     * True if the cached flag is set or the keyguard is not restricting input, so either source
     * alone reports unlocked.
     */
    public static boolean isUnlocked() {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return unlocked||!mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Looks up the app uid once and caches it. On failure it stores 0, which is not below 0, so
     * the lookup is not tried again.
     */
    public static int getUid(){
        if (uid < 0) {
            PackageManager pmLet = context.getPackageManager();
            try {
                uid = pmLet.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).uid;
            } catch (Throwable e) {
                e.printStackTrace();
                uid = 0;
            }
        }
        return uid;
    }



    /**
     * Receiver for screen, user-present, package-change and Wi-Fi broadcasts; it updates
     * PushCore's flags and drives ReportManager.
     */
    static class SystemEventReceiver extends BaseReceiver {
        /**
         * Static, so only the first register call across all instances adds the filters.
         */
        public static boolean registered = false;

        @Override
        public void handleReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Screen on sets only screenOn. Screen off clears both flags, and only
            // ACTION_USER_PRESENT sets unlocked again.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
                ReportManager.getInstance().loadOnScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                unlocked = false;
                ReportManager.getInstance().saveOnScreenOff();
            } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                unlocked = true;
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // netStatus stays -1 unless the NetworkInfo extra is available and connected as
                // Wi-Fi or mobile. Any other value flushes ReportManager.
                int netStatus = -1;
                NetworkInfo info = null;
                try {
                    info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info!=null&&info.isAvailable()&&info.isConnected()){
                        int type = info.getType();
                        switch (type) {
                            case ConnectivityManager.TYPE_WIFI:
                                netStatus = 1;
                                break;
                            case ConnectivityManager.TYPE_MOBILE:
                                netStatus = 16;
                                break;
                            default:
                                netStatus = -1;
                                break;
                        }
                    }else {
                        netStatus = -1;
                    }
                    if (netStatus!=-1){
                        ReportManager.getInstance().flush();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            }

        }

        /**
         * Synchronized together with the static flag so that concurrent calls register only once.
         * All filters except the package filter get maximum priority, and the package filter needs
         * the package data scheme to match ACTION_PACKAGE_CHANGED.
         */
        public synchronized void register(Context context) {
            if (!registered) {
                IntentFilter intentScreen = new IntentFilter();
                intentScreen.addAction(Intent.ACTION_SCREEN_ON);
                intentScreen.addAction(Intent.ACTION_SCREEN_OFF);
                intentScreen.setPriority(Integer.MAX_VALUE);
                context.registerReceiver(this, intentScreen);

                IntentFilter intentUserPresent = new IntentFilter();
                intentUserPresent.addAction(Intent.ACTION_USER_PRESENT);
                intentUserPresent.setPriority(Integer.MAX_VALUE);
                context.registerReceiver(this, intentUserPresent);

                IntentFilter packageFilter = new IntentFilter();
                packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                packageFilter.addDataScheme("package");
                context.registerReceiver(this, packageFilter);

                IntentFilter wifiStateFilter = new IntentFilter();
                wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                wifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                wifiStateFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                wifiStateFilter.setPriority(Integer.MAX_VALUE);
                context.registerReceiver(this, wifiStateFilter);
                registered = true;
            }
        }

    }

}
