package com.tencent.wscl.wslib.platform;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Locale;

import app.AppContext;

/**
 * Hardware and system properties of the device that go into the device information sent to the
 * servers: memory, screen, system properties, storage, SD card and Bluetooth ids, country.
 */
public final class DeviceProps {

    private DeviceProps() {
    }

    /**
     * Holder of a memory figure in bytes, filled by readTotalMem and readAvailMem.
     */
    public static class MemInfo {
        public long size;
    }

    /**
     * Puts the device's total RAM in bytes, as ActivityManager reports it, into info; leaves it
     * unchanged when it cannot be read.
     */
    public static void readTotalMem(MemInfo info) {
        ActivityManager.MemoryInfo memoryInfo = readMemoryInfo();
        if (memoryInfo != null) {
            info.size = memoryInfo.totalMem;
        }
    }

    /**
     * Puts the RAM available now in bytes into info; leaves it unchanged when it cannot be read.
     */
    public static void readAvailMem(MemInfo info) {
        ActivityManager.MemoryInfo memoryInfo = readMemoryInfo();
        if (memoryInfo != null) {
            info.size = memoryInfo.availMem;
        }
    }

    /**
     * Total and available size in bytes of one kind of memory or storage, filled by fillRamUsage,
     * fillRomUsage and fillExternalUsage (0 where it cannot be read).
     */
    public static class MemoryUsage {
        public long total;
        public long available;
    }

    /** RAM of the device: total and available now, as ActivityManager reports them. */
    public static void fillRamUsage(MemoryUsage usage) {
        ActivityManager.MemoryInfo memoryInfo = readMemoryInfo();
        if (memoryInfo != null) {
            usage.total = memoryInfo.totalMem;
            usage.available = memoryInfo.availMem;
        }
    }

    /** Internal data storage (the ROM apps are installed to): total and available bytes. */
    public static void fillRomUsage(MemoryUsage usage) {
        fillStatFs(Environment.getDataDirectory(), usage);
    }

    /** Shared external storage: total and available bytes; left at 0 when it is not mounted. */
    public static void fillExternalUsage(MemoryUsage usage) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        fillStatFs(Environment.getExternalStorageDirectory(), usage);
    }

    /** Total bytes of the shared external storage as decimal text, "0" when it is not mounted. */
    public static String getTotalStorage() {
        MemoryUsage usage = new MemoryUsage();
        fillExternalUsage(usage);
        return String.valueOf(usage.total);
    }

    /** Available bytes of the shared external storage as decimal text, "0" when it is not mounted. */
    public static String getFreeStorage() {
        MemoryUsage usage = new MemoryUsage();
        fillExternalUsage(usage);
        return String.valueOf(usage.available);
    }

    private static void fillStatFs(File dir, MemoryUsage usage) {
        try {
            StatFs statFs = new StatFs(dir.getPath());
            usage.total = statFs.getTotalBytes();
            usage.available = statFs.getAvailableBytes();
        } catch (Exception e) {
            // Unreadable: the holder keeps its values.
        }
    }

    private static ActivityManager.MemoryInfo readMemoryInfo() {
        Context context = AppContext.context;
        if (context == null) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return null;
            }
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            return memoryInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Width of the whole display in pixels in its current orientation; 0 when it cannot be read.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        return metrics == null ? 0 : metrics.widthPixels;
    }

    /**
     * Height of the whole display in pixels in its current orientation; 0 when it cannot be read.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        return metrics == null ? 0 : metrics.heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        if (context == null) {
            return null;
        }
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(metrics);
            } else {
                metrics = context.getResources().getDisplayMetrics();
            }
            return metrics;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Value of a system property (e.g. "ro.build.product") through the hidden
     * SystemProperties.get; "" when it is not set or cannot be read.
     */
    public static String getProperty(String key) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 1 when this app is installed as a system app, else 0. With countUpdated, a system app that
     * was updated by the user also counts.
     */
    public static int getSystemFlag(boolean countUpdated) {
        Context context = AppContext.context;
        if (context == null) {
            return 0;
        }
        ApplicationInfo info = context.getApplicationInfo();
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return 1;
        }
        if (countUpdated && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return 1;
        }
        return 0;
    }

    /**
     * The system build shown to the user (Build.DISPLAY), "" when unknown.
     */
    public static String getSystemVersion() {
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    /**
     * Total size in bytes of the internal data storage (primary true) or of the shared external
     * storage (primary false); 0 when it is not mounted or cannot be read.
     */
    public static long getStorageSize(boolean primary) {
        try {
            File dir;
            if (primary) {
                dir = Environment.getDataDirectory();
            } else {
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return 0L;
                }
                dir = Environment.getExternalStorageDirectory();
            }
            StatFs statFs = new StatFs(dir.getPath());
            return statFs.getTotalBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Diagonal of the display in inches with one decimal (e.g. "6.4"), from its real pixel size
     * and pixel density; "" when it cannot be read.
     */
    public static String getScreenSize() {
        DisplayMetrics metrics = getRealMetrics(AppContext.context);
        if (metrics == null || metrics.xdpi <= 0 || metrics.ydpi <= 0) {
            return "";
        }
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return String.format(Locale.US, "%.1f", Math.sqrt(width * width + height * height));
    }

    /**
     * Density of the display in dots per inch (e.g. "440"), "" when it cannot be read.
     */
    public static String getScreenDensity() {
        DisplayMetrics metrics = getRealMetrics(AppContext.context);
        return metrics == null ? "" : String.valueOf(metrics.densityDpi);
    }

    /**
     * ISO country code of the SIM in use (e.g. "cn"); the country of the default locale when
     * there is no SIM or it cannot be read.
     */
    public static String getCountryCode() {
        Context context = AppContext.context;
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String iso = tm == null ? null : tm.getSimCountryIso();
                if (!TextUtils.isEmpty(iso)) {
                    return iso;
                }
            } catch (Exception e) {
                // falls back to the locale
            }
        }
        return Locale.getDefault().getCountry();
    }

    /**
     * Card id (CID) of the SD card in the first card slot, read from sysfs; null when there is no
     * card or it cannot be read.
     */
    public static String getSdCardId() {
        String[] paths = {"/sys/block/mmcblk1/device/cid", "/sys/block/mmcblk0/device/cid"};
        for (String path : paths) {
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String cid = reader.readLine();
                if (!TextUtils.isEmpty(cid)) {
                    return cid.trim();
                }
            } catch (Exception e) {
                // tries the next path
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        // nothing to do
                    }
                }
            }
        }
        return null;
    }

    /**
     * Address of the Bluetooth adapter as the system reports it (a fixed placeholder since
     * Android 6); null without an adapter or the permission.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getBluetoothMac() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter == null ? null : adapter.getAddress();
        } catch (Throwable e) {
            return null;
        }
    }
}
