package com.tencent.wscl.wslib.platform;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Locale;

import app.AppContext;
import app.util.AppInfo;
import com.tencent.qqpim.common.sharknetwork.dao.GuidDao;

/**
 * Facts about the device and its system: build properties, identifiers of the phone and the SIM,
 * and the WiFi MAC. Identifiers that the system withholds (missing permission, newer Android
 * versions, no SIM) come back as null; build properties are never null.
 */
public final class PlatformInfo {

    private PlatformInfo() {
    }

    /** Device model, Build.MODEL. */
    public static String getModel() {
        return Build.MODEL;
    }

    /** Device maker, Build.MANUFACTURER. */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** Hardware platform (board) of the device, ro.board.platform; Build.HARDWARE when it is empty. */
    public static String getPlatform() {
        String platform = getSystemProperty("ro.board.platform");
        return !TextUtils.isEmpty(platform) ? platform : Build.HARDWARE;
    }

    /** Product name of the device, Build.PRODUCT (ro.product.name). */
    public static String getProductName() {
        return Build.PRODUCT;
    }

    /** Industrial design name of the device, Build.DEVICE. */
    public static String getDevice() {
        return Build.DEVICE;
    }

    /** Brand the device is sold under, Build.BRAND. */
    public static String getBrand() {
        return Build.BRAND;
    }

    /** API level of the running system, Build.VERSION.SDK_INT. */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** User-visible Android version, Build.VERSION.RELEASE, e.g. "13". */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Id of the system build, Build.ID (e.g. "TP1A.220624.014"). */
    public static String getBuildId() {
        return Build.ID;
    }

    /** Preferred ABI of the device, the first of Build.SUPPORTED_ABIS (e.g. "arm64-v8a"). */
    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null && abis.length > 0) {
            return abis[0];
        }
        return null;
    }

    /** Version of the running Linux kernel (the "os.version" system property), e.g. "5.10.43". */
    public static String getKernelVersion() {
        return System.getProperty("os.version");
    }

    /**
     * Maker and model in one string, e.g. "Xiaomi 2201123C", for display and reports.
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Name the user gave the device (Settings.Global DEVICE_NAME); the model when there is none.
     */
    public static String getDeviceName() {
        Context context = AppContext.context;
        if (context != null) {
            try {
                String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            } catch (Exception e) {
                // Settings cannot be read; the model is used below.
            }
        }
        return Build.MODEL;
    }

    /**
     * IMEI (MEID on CDMA phones) of the phone. Since Android 10 ordinary apps are not given it,
     * and the Android ID stands for it there; below that "" when the system does not give it out
     * (without READ_PHONE_STATE, or on devices without a radio). Never null: the settings are
     * bound to this text and the login key is sealed with it (SettingFileManager, CryptorUtil).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        String id = null;
        TelephonyManager tm = getTelephonyManager();
        try {
            if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String imei = tm.getImei();
                id = !TextUtils.isEmpty(imei) ? imei : tm.getMeid();
            } else if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            // Not given out.
        }
        if (TextUtils.isEmpty(id) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            id = getAndroidId();
        }
        return id != null ? id : "";
    }

    /**
     * Identifier of this device: the IMEI where the system gives it out, otherwise the Android ID.
     */
    public static String getDeviceId() {
        String imei = getImei();
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return getAndroidId();
    }

    /**
     * IMSI of the SIM in use, or null without a SIM or when the system does not give it out.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi() {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return null;
        }
        try {
            return tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MCC and MNC of the network the phone is registered on (e.g. "46000"), or null without a
     * radio or when it cannot be read.
     */
    public static String getNetworkOperator() {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return null;
        }
        try {
            return tm.getNetworkOperator();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Name of the operator the phone is registered with (e.g. "CHINA MOBILE"), or null without a
     * radio or when it cannot be read.
     */
    public static String getOperatorName() {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return null;
        }
        try {
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Phone number of the SIM as the SIM stores it, or null when there is none or the system does
     * not give it out (READ_PHONE_NUMBERS / READ_PHONE_STATE missing).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber() {
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return null;
        }
        try {
            return tm.getLine1Number();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Mobile signal level from 0 (none) to 4 (great), as TelephonyManager reports it (API 28 and
     * newer); 0 when it cannot be read.
     */
    public static int getSignalLevel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return 0;
        }
        try {
            android.telephony.SignalStrength strength = tm.getSignalStrength();
            return strength != null ? strength.getLevel() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Settings.Secure.ANDROID_ID, or null when there is no context yet. */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        Context context = AppContext.context;
        if (context == null) {
            return null;
        }
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MAC address of the WiFi interface as WifiManager reports it (a fixed placeholder since
     * Android 6), or null when it cannot be read.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress() {
        Context context = AppContext.context;
        if (context == null) {
            return null;
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return null;
            }
            WifiInfo info = wifi.getConnectionInfo();
            return info != null ? info.getMacAddress() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether imei looks like a real IMEI or MEID: 14 to 16 hexadecimal digits (IMEIs are all
     * decimal) that are not all the same digit, as "000000000000000" from emulators is.
     */
    public static boolean isValidImei(String imei) {
        if (imei == null) {
            return false;
        }
        String value = imei.trim();
        if (value.length() < 14 || value.length() > 16) {
            return false;
        }
        boolean allSame = true;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.digit(c, 16) < 0) {
                return false;
            }
            if (c != value.charAt(0)) {
                allSame = false;
            }
        }
        return !allSame;
    }

    /** Whether the system is Android 4.0 (API 14, ICE_CREAM_SANDWICH) or newer. */
    public static boolean isAndroid4OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Whether the system is older than Android 2.0 (API 5), which brought AccountManager and the
     * account columns of the contacts provider; such systems have no accounts to query.
     */
    public static boolean isOldSdkVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    /**
     * Whether the contacts provider answers one query for the data rows of all contacts (the
     * ContactsContract data table, API 5), so a contact DAO can read every contact in one batch.
     */
    public static boolean isBatchQuerySupported() {
        return !isOldSdkVersion();
    }

    /**
     * Name of the operating system: "HarmonyOS" on devices that report it through Huawei's
     * BuildEx, otherwise "Android".
     */
    public static String getOsName() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildEx.getMethod("getOsBrand");
            Object brand = getOsBrand.invoke(null);
            if (brand != null && "harmony".equalsIgnoreCase(brand.toString())) {
                return "HarmonyOS";
            }
        } catch (Throwable e) {
            // Not a Huawei system: plain Android.
        }
        return "Android";
    }

    /**
     * Name of the maker's system skin, read from the system property that skin sets: "MIUI",
     * "EMUI", "MagicOS", "ColorOS", "OriginOS", "FuntouchOS", "Flyme", "SmartisanOS"; "Android"
     * when none of them is found.
     */
    public static String getRomName() {
        return ROM_NAMES[findRom()];
    }

    /**
     * Version of the maker's system skin as its system property gives it (e.g. "V130" for MIUI);
     * Build.DISPLAY for plain Android or when the property is empty.
     */
    public static String getRomVersion() {
        int rom = findRom();
        String version = null;
        if (ROM_VERSION_KEYS[rom] != null) {
            version = getSystemProperty(ROM_VERSION_KEYS[rom]);
        }
        return !TextUtils.isEmpty(version) ? version : Build.DISPLAY;
    }

    /** Skin name and version in one string, e.g. "MIUI V130", for reports. */
    public static String getRomInfo() {
        return getRomName() + " " + getRomVersion();
    }

    /**
     * Model and Android version of the device in one string, e.g. "2201123C Android 13".
     */
    public static String getDeviceDescription() {
        return Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** First locale of the system configuration (the language the user set for the device). */
    public static Locale getLocale() {
        try {
            android.content.res.Configuration conf = Resources.getSystem().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!conf.getLocales().isEmpty()) {
                    return conf.getLocales().get(0);
                }
            } else if (conf.locale != null) {
                return conf.locale;
            }
        } catch (Exception e) {
            // No system configuration: the default locale below.
        }
        return Locale.getDefault();
    }

    /** Whether the system language is Chinese (any region or script). */
    public static boolean isChineseLanguage() {
        return "zh".equalsIgnoreCase(getLocale().getLanguage());
    }

    /**
     * Whether the launcher accepts the com.android.launcher.action.INSTALL_SHORTCUT broadcast:
     * Android 8.0 (API 26) ignores it for apps that target it and only pins shortcuts on request.
     */
    public static boolean isShortcutSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /** Whether the screen is HD or better: its shorter side has at least 720 pixels. */
    public static boolean isHighResolution() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels) >= 720;
    }

    /**
     * Whether the system plays animations: false when the user (or a power saver) set the
     * animator duration scale to 0.
     */
    public static boolean isAnimationSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ValueAnimator.areAnimatorsEnabled();
        }
        Context context = AppContext.context;
        if (context == null) {
            return true;
        }
        try {
            return Settings.Global.getFloat(context.getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) != 0f;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Hardware serial number, or null when the system does not give it out (since Android 10 for
     * ordinary apps, before that without READ_PHONE_STATE from Android 8).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        try {
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            if (TextUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial)) {
                return null;
            }
            return serial;
        } catch (Exception e) {
            return null;
        }
    }

    /** Total RAM of the device in bytes, as ActivityManager reports it; 0 when it cannot be read. */
    public static long getTotalMemory(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return 0;
            }
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.totalMem;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Whether the device is not one the system counts as low-RAM (ActivityManager.isLowRamDevice),
     * so work can be done in larger batches; false when it cannot be asked.
     */
    public static boolean isHighEndDevice() {
        Context context = AppContext.context;
        if (context == null) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return am != null && !am.isLowRamDevice();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The image loader's default request options for this device: full colour (ARGB_8888) where
     * the system does not count the device as low-RAM, half the memory per pixel (RGB_565) else.
     */
    public static RequestOptions getGlideOption() {
        return new RequestOptions().format(isHighEndDevice() ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565);
    }

    /** Total RAM of the device in bytes as a decimal string, for reports. */
    public static String getTotalMemory() {
        return String.valueOf(getTotalMemory(AppContext.context));
    }

    /**
     * CPU model from /proc/cpuinfo (its "Hardware", "model name" or "Processor" line, first found
     * in that order); Build.HARDWARE when the file has none of them.
     */
    public static String getCpuModel() {
        String hardware = null;
        String modelName = null;
        String processor = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (value.length() == 0) {
                    continue;
                }
                if (hardware == null && "Hardware".equalsIgnoreCase(key)) {
                    hardware = value;
                } else if (modelName == null && "model name".equalsIgnoreCase(key)) {
                    modelName = value;
                } else if (processor == null && "Processor".equals(key)) {
                    processor = value;
                }
            }
        } catch (Exception e) {
            // Unreadable: Build.HARDWARE below.
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
        if (hardware != null) {
            return hardware;
        }
        if (modelName != null) {
            return modelName;
        }
        if (processor != null) {
            return processor;
        }
        return Build.HARDWARE;
    }

    /**
     * Number of CPU cores as a decimal string: the cpuN entries of /sys/devices/system/cpu, or the
     * processors available to the runtime when that directory cannot be listed.
     */
    public static String getCpuCoreNum() {
        int count = 0;
        try {
            File[] cpus = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().matches("cpu[0-9]+");
                }
            });
            if (cpus != null) {
                count = cpus.length;
            }
        } catch (Exception e) {
            count = 0;
        }
        if (count <= 0) {
            count = Runtime.getRuntime().availableProcessors();
        }
        return String.valueOf(count);
    }

    /**
     * Whether native crash capture can run here: the device runs one of the ABIs a crash SDK ships
     * native code for, the arm and x86 families.
     */
    public static boolean supportsNativeCrash() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null) {
            return false;
        }
        for (String abi : abis) {
            if (abi == null) {
                continue;
            }
            if (abi.startsWith("arm") || abi.equals("x86") || abi.equals("x86_64")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id of this client: the guid the Shark network engine got for it; "" until one was got.
     */
    public static String getClientId() {
        return GuidDao.getInstance().getGuid();
    }

    /**
     * QUA of this client: which app build runs on which device, in one line, as key=value pairs
     * joined by '&': package (PKG), version name (VN), build number (BUILD), channel (CH), device
     * model (MO), Android release (OS) and API level (API). '&' and '=' inside a value become '_'.
     */
    public static String getQua() {
        Context context = AppContext.context;
        String[][] parts = {
                {"PKG", context == null ? "" : context.getPackageName()},
                {"VN", context == null ? "" : AppInfo.getVersionName(context)},
                {"BUILD", String.valueOf(AppInfo.getBuildNo())},
                {"CH", AppInfo.getChannel()},
                {"MO", getModel()},
                {"OS", getOsVersion()},
                {"API", String.valueOf(getSdkVersion())}};
        StringBuilder qua = new StringBuilder();
        for (String[] part : parts) {
            if (qua.length() > 0) {
                qua.append('&');
            }
            String value = part[1] == null ? "" : part[1].replace('&', '_').replace('=', '_');
            qua.append(part[0]).append('=').append(value);
        }
        return qua.toString();
    }

    /**
     * Whether the system forbids this user of the device to change accounts (the user
     * restriction DISALLOW_MODIFY_ACCOUNTS, which restricted profiles and device policies set).
     * The contact checks that insert a test contact under an account type of their own are not
     * run there; false when it cannot be asked.
     */
    public static boolean isPermissionCheckExempt() {
        Context context = AppContext.context;
        if (context == null) {
            return false;
        }
        try {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            return userManager != null
                    && userManager.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Push channel of this phone, named after its maker's push service as the maker's system skin
     * shows it: "xiaomi" (MIUI), "huawei" (EMUI), "honor" (MagicOS), "oppo" (ColorOS), "vivo"
     * (OriginOS, FuntouchOS); "shark", the app's own connection, on other phones.
     */
    public static String getPushInfo() {
        switch (findRom()) {
            case 1:
                return "xiaomi";
            case 2:
                return "huawei";
            case 3:
                return "honor";
            case 4:
                return "oppo";
            case 5:
            case 6:
                return "vivo";
            default:
                return "shark";
        }
    }

    private static final String[] ROM_NAMES = {"Android", "MIUI", "EMUI", "MagicOS", "ColorOS",
            "OriginOS", "FuntouchOS", "Flyme", "SmartisanOS"};

    /** Property holding the version of each skin in ROM_NAMES (null: none, Build.DISPLAY is used). */
    private static final String[] ROM_VERSION_KEYS = {null, "ro.miui.ui.version.name",
            "ro.build.version.emui", "ro.build.version.magic", "ro.build.version.opporom",
            "ro.vivo.os.build.display.id", "ro.vivo.os.version", null, "ro.smartisan.version"};

    /** Index into ROM_NAMES of the skin this device runs, 0 for plain Android. */
    private static int findRom() {
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return 1;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.magic"))) {
            return 3;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
            return 2;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"))) {
            return 4;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.vivo.os.build.display.id"))) {
            String display = getSystemProperty("ro.vivo.os.build.display.id");
            if (display.toLowerCase(Locale.ROOT).contains("origin")) {
                return 5;
            }
            return 6;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"))) {
            return 6;
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.ROOT).contains("flyme")) {
            return 7;
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.smartisan.version"))) {
            return 8;
        }
        return 0;
    }

    /** Value of a system property through the hidden SystemProperties.get; null when unreadable. */
    public static String getSystemProperty(String key) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }

    private static TelephonyManager getTelephonyManager() {
        Context context = AppContext.context;
        if (context == null) {
            return null;
        }
        try {
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            return null;
        }
    }
}
