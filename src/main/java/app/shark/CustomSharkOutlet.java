/*
 * Assembles the DeviceInfo record that the Shark engine uses to identify this client, then reports
 * the chosen IMEI and OAID through IdentityReporter. buildDeviceInfo gathers hardware, screen,
 * network, build and locale values. It reads IMEI and OAID only after
 * PrivacyDialogActivity.hasAllowed(), and reads Android ID or MAC when either that or a
 * SettingFlags flag allows it. Outside the release environment, a wtf.properties file on external
 * storage can override selected fields, and a toast shows the overrides. An empty or placeholder
 * IMEI and an empty OAID are then filled from a cached JSON pair before the report.
 */
package app.shark;

import sharkcore.AppContext;
import sharkcore.BaseOutlet;

import app.util.AppInfo;
import app.util.PropertiesLoader;

import deviceinfo.DeviceInfo;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.qqpim.common.sharknetwork.dao.SharkDeviceIdDao;
import com.tencent.wscl.wslib.platform.DeviceProps;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import netinfo.NetworkInfoUtil;

import network.NetworkChecker;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.json.JSONObject;

import settings.SettingFlags;

import ui.DebugFlags;

import shark.SharkConfig;

import app.recommend.fetch.SharkNetworkManager;

import config.SyncEnvironment;

import ads.UserAgentHelper;

import identity.IdentityReporter;
import identity.OaidProvider;

/**
 * 自定义提供客户端信息的provider
 *
 */
public class CustomSharkOutlet extends BaseOutlet {
    /**
     * Fixed at class load to the app build number; getOutletType returns it unchanged.
     */
    private final static int outletType = AppInfo.getBuildNo();
    private final static String tag = AppInfo.getVersionName(app.AppContext.context);
    protected Context context = AppContext.getContext();


    /**
     * Package key and environment type come from the ServerConfig singleton rather than from
     * sdkConfig, which is only passed through as the base class's second argument.
     */
    public CustomSharkOutlet(ServerConfig sdkConfig) {
        super(ServerConfig.getInstance().getPackageKey(), sdkConfig, ServerConfig.getInstance().getEnvType());
    }

    @Override
    public int getOutletType() {
        return outletType;
    }

    @Override
    public DeviceInfo buildDeviceInfo() {
        FileLog.logInfo("shark_CustomSharkOutlet", "onGetRealInfoOfGuid");

        // The context that SharkManager.init stores through SharkConfig.setContext.
        Context ctx = SharkConfig.getContext();

        int appId = SharkConfig.getInstance().getAppId();
        boolean needAndroidId = false;
        boolean needMacAddress = false;

        long totalMem = 0L;
        // DeviceProps fills a MemInfo holder instead of returning a number, so total and available
        // memory are each read into a fresh holder and its size is copied out.
        DeviceProps.MemInfo totalMemObj = new DeviceProps.MemInfo();
        DeviceProps.readTotalMem(totalMemObj);
        totalMem = totalMemObj.size;
        long availMem = 0L;
        DeviceProps.MemInfo availMemObj = new DeviceProps.MemInfo();
        DeviceProps.readAvailMem(availMemObj);
        availMem = availMemObj.size;

        // When no flags are saved, both opt-ins stay false, and Android ID and MAC then depend
        // only on privacy consent.
        SettingFlags flags = SettingFlags.load();
        if (flags != null) {
            boolean flagThree = flags.flagThree;
            boolean flagOne = flags.flagOne;
            needAndroidId = flagThree;
            needMacAddress = flagOne;
        }
        // IMEI and OAID are read only with privacy consent; Android ID is also read when flagThree
        // is set, and MAC when flagOne is set. Otherwise they are empty strings.
        boolean needHighLevelIds = com.tencent.belnonor.common.webview.PrivacyDialogActivity.hasAllowed();
        final String aid = (needHighLevelIds || needAndroidId)
                ? StringUtil.nullToEmpty(PlatformInfo.getAndroidId()) : "";
        final String macAddress = (needHighLevelIds || needMacAddress)
                ? StringUtil.nullToEmpty(PlatformInfo.getMacAddress()) : "";
        final String imsi = SharkConfig.getInstance().getImsi();
        final String sid = SharkConfig.getInstance().getSid();


        int w = DeviceProps.getScreenWidth(ctx);
        int h = DeviceProps.getScreenHeight(ctx);
        // Puts the larger dimension first so the resolution does not depend on orientation: a
        // portrait 1080 by 2340 screen becomes "2340*1080".
        if (w < h) {
            int tmp = w;
            w = h;
            h = tmp;
        }


        DeviceInfo deviceInfo = new DeviceInfo();
        if (needHighLevelIds) {
            deviceInfo.imei = PlatformInfo.getImei();
        }
        // Drops the first five characters whenever "COMN:" appears, so "COMN:860000000000001"
        // becomes "860000000000001".
        if (deviceInfo.imei.length() >= 5 && deviceInfo.imei.contains("COMN:")) {
            deviceInfo.imei = deviceInfo.imei.substring(5);
        }


        deviceInfo.imsi = imsi;
        deviceInfo.sid = sid;

        // 设备的MAC地址
        deviceInfo.mac = macAddress == null ? "" : macAddress;
        deviceInfo.channelNumber = "";
        deviceInfo.guid = "0";
        deviceInfo.productId = 3;
        String channelID = StringUtil.nullToEmpty(SyncEnvironment.getLcCode());
        // An empty channel ID, or one of exactly sixteen zeros, is rejected, and lcCode falls back
        // to SharkNetworkManager.appKey.
        deviceInfo.lcCode = StringUtil.nullToEmpty(isInvalidImei(channelID) ? SharkNetworkManager.appKey
                : channelID);
        deviceInfo.buildNo = AppInfo.getBuildNo();
        deviceInfo.buildChannel = StringUtil.nullToEmpty(AppInfo.getChannel());
        deviceInfo.loginType = 2;
        deviceInfo.majorVersion = 201;
        deviceInfo.networkType = NetworkChecker.getNetworkType(ctx);
        // 获得包名
        try {
            deviceInfo.packageName = ctx.getPackageName();
        } catch (Throwable th) {
            FileLog.logException("shark_CustomSharkOutlet", th);
        }
        // Release builds report the platform device ID and model. Other environments use the
        // values from DebugFlags for both.
        deviceInfo.deviceId = SyncEnvironment.isReleaseEnv() ? StringUtil.nullToEmpty(PlatformInfo.getDeviceId())
                : DebugFlags.getDebugImei();

        deviceInfo.sdkVersion = AppInfo.getSdkVersion();
        deviceInfo.androidId = aid;
        deviceInfo.localeId = 2052;
        deviceInfo.appId = appId;
        deviceInfo.cpuAbi2 = DeviceProps.getProperty("ro.product.cpu.abi2");
        deviceInfo.localIp = NetworkInfoUtil.getLocalIp();
        deviceInfo.ssid = NetworkInfoUtil.getSsid();
        deviceInfo.resolution = w + "*" + h;
        deviceInfo.memTotalKb = readTotalMemory();
        deviceInfo.bssid = NetworkInfoUtil.getBssid();
        deviceInfo.totalMem = totalMem;
        deviceInfo.availMem = availMem;
        deviceInfo.sdCardId = StringUtil.nullToEmpty(DeviceProps.getSdCardId());
        deviceInfo.bluetoothMac = StringUtil.nullToEmpty(DeviceProps.getBluetoothMac());
        deviceInfo.wifiMac = StringUtil.nullToEmpty(macAddress);

        deviceInfo.processId = 1;

        deviceInfo.fullVersion = StringUtil.nullToEmpty(AppInfo.getFullVersion(app.AppContext.context));

        deviceInfo.sharkVersion = StringUtil.nullToEmpty("null");


        deviceInfo.model = SyncEnvironment.isReleaseEnv() ? PlatformInfo.getModel()
                : DebugFlags.getDebugModel();

        String screenSize = DeviceProps.getScreenSize();
        deviceInfo.screenSize = screenSize;
        deviceInfo.screenDensity = DeviceProps.getScreenDensity();
        deviceInfo.buildProduct = DeviceProps.getProperty("ro.build.product");
        deviceInfo.buildFingerprint = DeviceProps.getProperty("ro.build.fingerprint");
        deviceInfo.localeLanguage = DeviceProps.getProperty("ro.product.locale.language");
        deviceInfo.localeRegion = DeviceProps.getProperty("ro.product.locale.region");
        deviceInfo.countryCode = DeviceProps.getCountryCode();
        deviceInfo.boardPlatform = DeviceProps.getProperty("ro.board.platform");
        deviceInfo.mediatekPlatform = DeviceProps.getProperty("ro.mediatek.platform");
        deviceInfo.lcdDensity = DeviceProps.getProperty("ro.sf.lcd_density");
        deviceInfo.productName = DeviceProps.getProperty("ro.product.name");
        deviceInfo.releaseVersion = DeviceProps.getProperty("ro.build.version.release");
        deviceInfo.systemFlag = DeviceProps.getSystemFlag(false);

        deviceInfo.channel = SharkConfig.getInstance().getChannel();
        deviceInfo.reserved = 0;

        deviceInfo.systemVersion = DeviceProps.getSystemVersion();
        deviceInfo.primaryStorageSize = DeviceProps.getStorageSize(true);
        deviceInfo.secondaryStorageSize = DeviceProps.getStorageSize(false);

        // Non-release only. Each non-empty property in wtf.properties replaces the value gathered
        // above, and absent or empty properties leave it as it is. Any exception, such as a
        // missing or unreadable file, is logged, and the build continues with whatever values are
        // set at that point.
        if (!SyncEnvironment.isReleaseEnv()) {
            // 读取赋值文件，覆盖我们之前获取到的值
            String fakeImei = null;
            String fakeAndroidId = null;
            String fakeSdCardId = null;
            String fakeMac = null;
            String fakeImsi = null;
            try {
                Properties properties = PropertiesLoader
                        .loadProperties(Environment.getExternalStorageDirectory()
                                + File.separator + "wtf.properties");
                if (properties != null) {
                    fakeImei = properties.getProperty("imei");
                    fakeAndroidId = properties.getProperty("androidid");
                    fakeSdCardId = properties.getProperty("sdcardid");
                    fakeMac = properties.getProperty("mac");
                    fakeImsi = properties.getProperty("imsi");
                    final String debugInfo = "调试信息" + "\n" + "fakeImei:" + fakeImei + "\n"
                            + "fakeAndroidId:" + fakeAndroidId + "\n" + "fakeSdCardId:"
                            + fakeSdCardId + "\n" + "fakeMac:" + fakeMac + "\n" + "fakeImsi:"
                            + fakeImsi;
                    FileLog.logInfoByObject(this, debugInfo);
                    FileLog.logInfoByObject(this, "调试信息" + "\n" + "imei:" + deviceInfo.imei + "\n"
                            + "aid:" + deviceInfo.androidId + "\n" + "sid:" + deviceInfo.totalMem + "\n" + "mac:"
                            + macAddress + "\n" + "imsi:" + imsi);
                    if (!TextUtils.isEmpty(fakeImei)) {
                        deviceInfo.imei = fakeImei;
                    }
                    if (!TextUtils.isEmpty(fakeAndroidId)) {
                        deviceInfo.androidId = fakeAndroidId;
                    }
                    if (!TextUtils.isEmpty(fakeSdCardId)) {
                        deviceInfo.totalMem = Long.valueOf(fakeSdCardId);
                    }
                    if (!TextUtils.isEmpty(fakeMac)) {
                        deviceInfo.mac = fakeMac;
                    }
                    if (!TextUtils.isEmpty(fakeImsi)) {
                        deviceInfo.imsi = fakeImsi;
                    }

                    // A Toast needs a Looper thread, and buildDeviceInfo may run on any thread, so
                    // the message is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            final Context context = app.AppContext.context;
                            Toast.makeText(context, debugInfo, Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }
            } catch (Exception ex) {
                FileLog.logErrorByObject(this, "/sdcard/wtf.properties有异常，请检查 " + ex.toString());
            }
        }
        // systemUserAgent is the escaped http.agent property. userAgent comes from UserAgentHelper
        // after setDefaultUserAgent, so the two can differ.
        deviceInfo.systemUserAgent = StringUtil.nullToEmpty(getUserAgent());
        FileLog.logInfo("shark_CustomSharkOutlet", "getSystemUA =" + StringUtil.nullToEmpty(deviceInfo.systemUserAgent));
        UserAgentHelper.setDefaultUserAgent();
        deviceInfo.userAgent = StringUtil.nullToEmpty(UserAgentHelper.getUserAgent());
        FileLog.logInfo("shark_CustomSharkOutlet", "userAgent=" + deviceInfo.userAgent);

        // A stored OAID is reused. Only when none is stored and consent is given is OaidProvider
        // queried; a non-empty result is saved so later builds skip the query, while an empty or
        // null result still replaces oaidSp0 and ends up as "".
        String oaidSp0 = SharkDeviceIdDao.getInstance().getOaid();

        if (TextUtils.isEmpty(oaidSp0) && needHighLevelIds) {
            FileLog.logInfo("shark_CustomSharkOutlet", "oaidSp0 = " + oaidSp0);
            String oaidResult = OaidProvider.getOaid(false);
            if (!TextUtils.isEmpty(oaidResult)) {
                SharkDeviceIdDao.getInstance().saveOaid(oaidResult);
            }
            oaidSp0 = oaidResult;
        }

        FileLog.logInfo("shark_CustomSharkOutlet", "oaidSp1 = " + oaidSp0);

        deviceInfo.oaid = StringUtil.nullToEmpty(oaidSp0);

        // 获取的Imei和Oaid中有一个为空时，尝试读取上次imei和oaid
        if (TextUtils.isEmpty(deviceInfo.oaid) || TextUtils.isEmpty(deviceInfo.imei) ||
                TextUtils.equals(deviceInfo.imei, "00000000000000") ||
                TextUtils.equals(deviceInfo.imei, "00000000000001") ||
                TextUtils.equals(deviceInfo.imei, "00000000000002")) {
            // Reached when the OAID is empty, or the IMEI is empty or one of the three
            // placeholders ending in 0, 1 or 2. The cached pair then fills only the fields that
            // are unusable.
            FileLog.logInfo("ID_TEST", "【SharkOutlet】start readDeviceInfoForShark");
            FileLog.logInfo("ID_TEST", "imei = " + deviceInfo.imei + ", oaid = " + deviceInfo.oaid);

            // The cache is JSON with the IMEI under key1 and the OAID under key2. A parse failure
            // leaves both cached values null, and a missing key gives "" from optString, so either
            // case changes nothing.
            String imeiOaidJson = SharkDeviceIdDao.getCachedImeiOaid();
            if (imeiOaidJson != null) {
                String imeiCache = null;
                String oaidCache = null;
                try {
                    JSONObject jsonObject = new JSONObject(imeiOaidJson);
                    imeiCache = jsonObject.optString("key1");
                    oaidCache = jsonObject.optString("key2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FileLog.logInfo("ID_TEST", "readDeviceInfoForShark imei:" + imeiCache + "|oaid:" + oaidCache);
                FileLog.logInfo("ID_TEST", "readDeviceInfoForShark rr imei:" + deviceInfo.imei + "|rr oaid:" + deviceInfo.oaid);
                // The IMEI is replaced only when the current value is unusable and the cached one
                // is non-empty and not a placeholder. For example, current "00000000000001" with
                // cache "860000000000001" takes the cache, while cache "00000000000000" keeps the
                // current value.
                if (TextUtils.isEmpty(deviceInfo.imei) || deviceInfo.imei.equals("00000000000002") || deviceInfo.imei.equals("00000000000001") || deviceInfo.imei.equals("00000000000000")) {
                    if (!TextUtils.isEmpty(imeiCache) && !imeiCache.equals("00000000000002") && !imeiCache.equals("00000000000001") && !imeiCache.equals("00000000000000")) {
                        deviceInfo.imei = imeiCache;
                        FileLog.logInfo("ID_TEST", "readDeviceInfoForShark imei match");
                    }
                }
                // The OAID has no placeholder check: any non-empty cached value fills an empty
                // one, and an OAID that is already present is never overwritten.
                if (TextUtils.isEmpty(deviceInfo.oaid)) {
                    if (!TextUtils.isEmpty(oaidCache)) {
                        deviceInfo.oaid = oaidCache;
                        FileLog.logInfo("ID_TEST", "readDeviceInfoForShark oaid match");
                    }
                }
            }
        }

        // Runs after all overrides and cache fallbacks, so the reported pair matches the returned
        // DeviceInfo.
        IdentityReporter.report(StringUtil.nullToEmpty(deviceInfo.imei), StringUtil.nullToEmpty(deviceInfo.oaid));
        return deviceInfo;
    }

    /**
     * Escapes each character below 0x20 or at or above 0x7f as a backslash, a u and four hex
     * digits, so the result is printable ASCII; a tab (0x09) becomes a backslash followed by
     * u0009. If http.agent is unset, length() throws, the Throwable is logged and "" is returned.
     */
    private String getUserAgent() {
        try {
            String httpAgent = System.getProperty("http.agent");
            StringBuffer sb = new StringBuffer();
            int length = httpAgent.length();
            for (int i = 0; i < length; i++) {
                char c = httpAgent.charAt(i);
                if (c <= '\u001f' || c >= '\u007f') {
                    sb.append(String.format("\\u%04x", Integer.valueOf(c)));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        } catch (Throwable t) {
            FileLog.logExceptionWithMessage("shark_CustomSharkOutlet", "getHttpAgent (Throwable)", t);
        }
        return "";
    }

    private boolean isInvalidImei(String channelId) {
        // True for null, empty or exactly sixteen zeros; any other string, including a shorter run
        // of zeros, counts as valid.
        return TextUtils.isEmpty(channelId) || "0000000000000000".equals(channelId);
    }

    /**
     * Parses the kB figure from the first line of /proc/meminfo and caches it after the first
     * successful parse. For "MemTotal:  3881260 kB", the whitespace split gives "MemTotal:",
     * "3881260", "kB", and index 1 is kept. If the file is missing, empty or unparsable, the cache
     * stays -1, the read is retried on the next call, and 1 is returned.
     */
    private static long readTotalMemory() {

        // -1 until /proc/meminfo has been read successfully
        if (cachedMemoryKb == -1) {
            File meminfo = new File("/proc/meminfo");
            if (meminfo.exists()) {
                DataInputStream dis = null;
                FileInputStream is = null;
                try {
                    is = new FileInputStream(meminfo);
                    dis = new DataInputStream(is);
                    String line = dis.readLine();
                    if (line != null) {
                        line = line.trim();
                        String[] split = line.split("[\\s]+");
                        cachedMemoryKb = Long.parseLong(split[1]);
                    } else {
                        throw new IOException("/proc/meminfo is empty!");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    // Each stream is closed in its own try, so a failure closing one only prints a
                    // trace and the other is still closed.
                    if (dis != null) {
                        try {
                            dis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return cachedMemoryKb > 0 ? cachedMemoryKb : 1;
    }

    /**
     * Static, so one value is shared by all callers. A parsed value of 0 or below is stored as is,
     * is not retried, and is reported as 1.
     */
    private static long cachedMemoryKb = -1;

}
