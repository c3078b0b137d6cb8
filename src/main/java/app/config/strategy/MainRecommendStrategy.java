/*
 * Chooses the main-screen recommended entry and keeps it in shared preferences. execute accepts
 * the parsed config only while it is valid and the current time lies within its start and end
 * times. It serializes the config into one "key=value@@key=value" string under a single preference
 * key and sets the right red dot from its flag. When a red dot is wanted, it also sets the left
 * dot and notifies the listener. getConfigData and getMainRecommendParam read that string back
 * through parseKeyValuePairs2 and restoreParam, using createDefaultParam when nothing stored
 * passes validation.
 */
package app.config.strategy;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.config.mainrecommend.MainRecommendConfig;
import app.configfile.parse.ConfigParserManager;
import app.reddot.RedDotManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import configfile.util.ConfigFileUtil;
import prefs.SharedPrefsSettings;

/**
 * 主界面推荐应用入口策略
 */
public class MainRecommendStrategy implements ConfigFileStrategy {

    /**
     * Callback told the red-dot flag after execute applies a config that wants a red dot.
     */
    public interface Listener {
        void onStatusChanged(boolean mainRecommendRedDotNeeded);
    }

    /**
     * Static, so one listener is shared by all instances; every read and write is done while
     * holding the class lock.
     */
    private static Listener mListener = null;

    MainRecommendStrategy() {
    }

    @Override
    public void execute() {

        MainRecommendConfig mainRecommendParams = ConfigParserManager.getMainRecommendConfig();
        long time = System.currentTimeMillis();
        // Any failed check leaves the stored string and red dots untouched. For example, with
        // startTime 1000, endTime 5000 and current time 6000, the window test time > endTime
        // returns early; both bounds themselves are accepted.
        if (mainRecommendParams == null || !mainRecommendParams.isValid || time > mainRecommendParams.endTime || time < mainRecommendParams.startTime || mainRecommendParams.endTime < mainRecommendParams.startTime) {
            return;
        }

        // A null result only arises from an exception inside convertToString2, since the config is
        // non-null here.
        String mainRecommendString = convertToString2(mainRecommendParams);
        FileLog.logInfo("MainRecommendConfigFileStrategy", mainRecommendString);
        if (TextUtils.isEmpty(mainRecommendString)) {
            FileLog.logInfo("MainRecommendConfigFileStrategy", "mainRecommendString == null");
            // Storing the empty string makes later reads fail parsing and fall back to
            // createDefaultParam.
            mainRecommendString = getEmptyString();
        }

        // This overwrites the previous entry, so the last config that passed the window check is
        // what getConfigData restores.
        SharedPrefsSettings.getInstance().putString("M_R_C_F_U", mainRecommendString);

        // The right dot is set either way, so a false flag clears it; the left dot and the
        // listener are only touched when the flag is true.
        RedDotManager.getInstance().setMainRightRedDot(mainRecommendParams.isRedDotNeeded);

        if (mainRecommendParams.isRedDotNeeded) {
            RedDotManager.getInstance().setMainLeftRedDot(mainRecommendParams.isRedDotNeeded);

            // 回调更新红点状态
            synchronized (MainRecommendStrategy.class) {
                // Without a registered listener the change is only logged; the red dots above are
                // already set.
                if (mListener != null) {
                    FileLog.logInfo("MainRecommendConfigFileStrategy", "mListener != null");
                    mListener.onStatusChanged(mainRecommendParams.isRedDotNeeded);
                } else {
                    FileLog.logInfo("MainRecommendConfigFileStrategy", "mListener == null");
                }
            }
        }
    }

    @Override
    public Object getConfigData() {
        FileLog.logInfo("MainRecommendConfigFileStrategy", "getMainRecommendConfigParam()");
        // Reads the string written by execute; a missing key gives "", which parses to null and
        // leads to the default.
        String mainRecommend = SharedPrefsSettings.getInstance().getString("M_R_C_F_U", getEmptyString());
        FileLog.logInfo("MainRecommendConfigFileStrategy", "mainRecommend=" + mainRecommend);
        // Passing true applies the time-window, wording-length and package checks, so a stored
        // config that fails them is replaced by the default.
        MainRecommendConfig param = restoreParam(mainRecommend, true);
        if (param == null) {
            FileLog.logInfo("MainRecommendConfigFileStrategy", "param == null");
            param = createDefaultParam();
        }
        return param;
    }

    /**
     * Same read, restore and fallback as getConfigData, typed as MainRecommendConfig so callers
     * need no cast.
     */
    public MainRecommendConfig getMainRecommendParam() {
        FileLog.logInfo("MainRecommendConfigFileStrategy", "getMainRecommendConfigParam()");
        String mainRecommend = SharedPrefsSettings.getInstance().getString("M_R_C_F_U", getEmptyString());
        FileLog.logInfo("MainRecommendConfigFileStrategy", "mainRecommend=" + mainRecommend);
        MainRecommendConfig param = restoreParam(mainRecommend, true);
        if (param == null) {
            FileLog.logInfo("MainRecommendConfigFileStrategy", "param == null");
            param = createDefaultParam();
        }
        return param;
    }

    /**
     * The default is not run through restoreParam's checks. Its wording of four characters and its
     * non-empty package name would satisfy them anyway.
     */
    private MainRecommendConfig createDefaultParam() {
        MainRecommendConfig param = new MainRecommendConfig();
        param.isValid = true;
        // Both bounds are parsed from fixed date-time strings, so the default window does not move
        // with the current time.
        param.startTime = ConfigFileUtil.parseDateTimeToMillis("2018-10-24 20:23:45");
        param.endTime = ConfigFileUtil.parseDateTimeToMillis("2028-12-31 22:55:00");
        param.position = 3;
        param.entryWording = "照片备份";
        param.entryIcon = "https://cdn.example/Android/pic/photo.png";
        param.entryDownloadPage = "http://portal.example/hodgepodge/yzltgw/index.jsp";

        param.packageName = "com.tencent.gallerymanager";
        param.nativeTitle = "相册管家-示例出品";
        param.nativeDesc = "三重加密防护，保存美好的记忆";
        param.nativeIcon = "http://images.example/Android/cebianlan/xiangce-newlogo.jpg";
        param.nativeDownloadUrl = "http://tools.example/j/syncgd";

        param.nativeBtnTitle = "立即备份";
        param.businessStream = "|com.tencent.gallerymanager_29|||5|1488440388";
        param.isRedDotNeeded = true;
        param.isDownloadNow = false;
        param.galleryShowTimes = 5;
        param.localPhotoNums = 10;
        return param;
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setListener(Listener listener) {
        synchronized (MainRecommendStrategy.class) {
            mListener = listener;
            FileLog.logInfo("MainRecommendConfigFileStrategy", "sListener = " + mListener);
        }
    }

    /**
     * Clearing under the same lock means a concurrent execute either notifies the old listener or
     * sees null, never a half-updated field.
     */
    public void unregisterListener2() {
        synchronized (MainRecommendStrategy.class) {
            FileLog.logInfo("MainRecommendConfigFileStrategy", "unregisterListener()");
            mListener = null;
        }
    }

    /**
     * Rebuilds a config from a string made by convertToString2. Any exception, such as
     * Integer.parseInt on a non-numeric position, is caught and turns the whole result into null.
     */
    private static MainRecommendConfig restoreParam(String mainRecommendConfigString, boolean filterUnUsedChild) {
        FileLog.logInfo("MainRecommendConfigFileStrategy", "restoreToMainRecommendConfigParam()");
        try {
            // A null map means the string was empty or one of its pairs was malformed.
            Map<String, String> keyVal = parseKeyValuePairs2(mainRecommendConfigString);
            if (null == keyVal) {
                FileLog.logInfo("MainRecommendConfigFileStrategy", "null == keyVal");
                return null;
            }
            MainRecommendConfig mainRecommendConfig = new MainRecommendConfig();
            // HashMap order is irrelevant because each key sets a distinct field. A repeated key
            // keeps only its last value, since the map put overwrote earlier ones.
            Iterator<Map.Entry<String, String>> iterator = keyVal.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries written from null fields arrive as "key=" with an empty value and are
                // skipped, so those fields keep the value a new MainRecommendConfig starts with.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                // The do-while(false) lets each matched key break out after setting its field;
                // unknown keys fall through and are ignored.
                do {
                    if (key.equals("startTime")) {
                        FileLog.logInfo("MainRecommendConfigFileStrategy", "startTime:" + ConfigFileUtil.parseDateTimeToMillis(value));
                        mainRecommendConfig.startTime = ConfigFileUtil.parseDateTimeToMillis(value);
                        break;
                    }

                    if (key.equals("endTime")) {
                        FileLog.logInfo("MainRecommendConfigFileStrategy", "endTime:" + ConfigFileUtil.parseDateTimeToMillis(value));
                        mainRecommendConfig.endTime = ConfigFileUtil.parseDateTimeToMillis(value);
                        break;
                    }

                    if (key.equals("position")) {
                        FileLog.logInfo("MainRecommendConfigFileStrategy", "position:" + Integer.parseInt(value));
                        mainRecommendConfig.position = Integer.parseInt(value);
                        break;
                    }

                    if (key.equals("entryWording")) {
                        FileLog.logInfo("MainRecommendConfigFileStrategy", "entryWording:" + value);
                        mainRecommendConfig.entryWording = value;
                        break;
                    }

                    if (key.equals("entryIcon")) {
                        FileLog.logInfo("MainRecommendConfigFileStrategy", "entryIcon:" + value);
                        mainRecommendConfig.entryIcon = value;
                        break;
                    }

                    if (key.equals("isRedDotNeeded")) {
                        FileLog.logInfo("MainRecommendConfigFileStrategy", "isRedDotNeeded:" + value);
                        // Only the exact lowercase "true" sets the flag, unlike the
                        // Boolean.valueOf keys below, which also accept "TRUE" or "True".
                        if (value.equals("true")) {
                            mainRecommendConfig.isRedDotNeeded = true;
                        } else {
                            mainRecommendConfig.isRedDotNeeded = false;
                        }
                        break;
                    }

                    if (key.equals("entryDownloadPage")) {
                        FileLog.logInfo("MainRecommendConfigFileStrategy", "entryDownloadPage:" + value);
                        mainRecommendConfig.entryDownloadPage = value;
                        break;
                    }

                    if (key.equals("isValid")) {
                        FileLog.logInfo("MainRecommendConfigFileStrategy", "isValid:" + value);
                        if (value.equals("true")) {
                            mainRecommendConfig.isValid = true;
                        } else {
                            mainRecommendConfig.isValid = false;
                        }
                        break;
                    }

                    if (key.equals("packageName")) {
                        FileLog.logInfo("MainRecommendConfigFileStrategy", "packageName:" + value);
                        mainRecommendConfig.packageName = value;
                        break;

                    }

                    if (key.equals("nativeDownload")) {
                        // Boolean.valueOf returns false for any text other than a case-insensitive
                        // "true".
                        mainRecommendConfig.nativeDownload = Boolean.valueOf(value);
                        break;

                    }

                    if (key.equals("nativeTitle")) {
                        mainRecommendConfig.nativeTitle = value;
                        break;
                    }

                    if (key.equals("nativeDesc")) {
                        mainRecommendConfig.nativeDesc = value;
                        break;
                    }

                    if (key.equals("nativeIcon")) {
                        mainRecommendConfig.nativeIcon = value;
                        break;
                    }

                    if (key.equals("nativeDownloadUrl")) {
                        mainRecommendConfig.nativeDownloadUrl = value;
                        break;
                    }

                    if (key.equals("nativeBtnTitle")) {
                        mainRecommendConfig.nativeBtnTitle = value;
                        break;
                    }

                    if (key.equals("nativeDownloadRetryUrl")) {
                        mainRecommendConfig.nativeDownloadRetryUrl = value;
                        break;
                    }

                    if (key.equals("nativeVersionName")) {
                        mainRecommendConfig.nativeVersionName = value;
                        break;
                    }

                    if (key.equals("nativeAppName")) {
                        mainRecommendConfig.nativeAppName = value;
                        break;
                    }

                    if (key.equals("nativeAppLogo")) {
                        mainRecommendConfig.nativeAppLogo = value;
                        break;
                    }

                    if (key.equals("certMd5")) {
                        mainRecommendConfig.certMd5 = value;
                        break;
                    }

                    if (key.equals("businessStream")) {
                        mainRecommendConfig.businessStream = value;
                        break;
                    }

                    if (key.equals("isDownloadNow")) {
                        FileLog.logInfo("MainRecommendConfigFileStrategy", "isDownloadNow:" + value);
                        mainRecommendConfig.isDownloadNow = Boolean.valueOf(value);
                        break;
                    }

                    if (key.equals("localPhotoNums")) {
                        // Integer.valueOf throws on non-numeric text, which the outer catch turns
                        // into a null result.
                        mainRecommendConfig.localPhotoNums = Integer.valueOf(value);
                        break;
                    }

                    if (key.equals("galleryShowTimes")) {
                        mainRecommendConfig.galleryShowTimes = Integer.valueOf(value);
                        break;
                    }

                } while (false);
            }

            // These checks reject a config even if every key parsed.
            if (filterUnUsedChild) {
                // Equal times are rejected too, so a window must have positive length.
                if (mainRecommendConfig.startTime >= mainRecommendConfig.endTime) {
                    FileLog.logInfo("MainRecommendConfigFileStrategy", "invalid startTime & endTime");
                    FileLog.logInfo("MainRecommendConfigFileStrategy", "startTime is " + mainRecommendConfig.startTime);
                    FileLog.logInfo("MainRecommendConfigFileStrategy", "endTime is " + mainRecommendConfig.endTime);
                    return null;
                }
                if (mainRecommendConfig.entryWording == null) {
                    FileLog.logInfo("MainRecommendConfigFileStrategy", "invalid entryWording");
                    return null;
                }
                // Length counts UTF-16 units, so 1 to 8 characters pass; for example "abcdefgh"
                // (8) passes and a ninth character rejects the config.
                if (mainRecommendConfig.entryWording.length() > 8 || mainRecommendConfig.entryWording.length() <= 0) {
                    FileLog.logInfo("MainRecommendConfigFileStrategy", "entryWording length is " + mainRecommendConfig.entryWording.length());
                    return null;
                }

                // An empty or missing package name rejects the whole config.
                if (mainRecommendConfig.packageName == null || mainRecommendConfig.packageName.equals("")) {
                    FileLog.logInfo("MainRecommendConfigFileStrategy", "param.packageName is null!");
                    return null;
                }
            }
            return mainRecommendConfig;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }


    /**
     * Writes every key restoreParam reads, each as "key=value" joined by "@@", so a round trip
     * restores all fields it can parse.
     */
    private static String convertToString2(MainRecommendConfig recommendConfig) {
        FileLog.logInfo("MainRecommendConfigFileStrategy", "convertToString()");
        if (recommendConfig == null) {
            FileLog.logInfo("MainRecommendConfigFileStrategy", "null == param");
            return null;
        }

        try {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("startTime=");
            // Times are written as formatted date-time text and read back with
            // parseDateTimeToMillis, so both helpers must use the same format.
            strBuilder.append(ConfigFileUtil.formatDateTime(recommendConfig.startTime));
            strBuilder.append("@@");
            strBuilder.append("endTime=");
            strBuilder.append(ConfigFileUtil.formatDateTime(recommendConfig.endTime));
            strBuilder.append("@@");
            strBuilder.append("position=");
            strBuilder.append(recommendConfig.position);
            strBuilder.append("@@");
            strBuilder.append("entryWording=");
            // nullToEmpty turns missing strings into "key=", which restoreParam skips rather than
            // treating as malformed.
            strBuilder.append(StringUtil.nullToEmpty(recommendConfig.entryWording));
            strBuilder.append("@@");
            strBuilder.append("entryIcon=");
            strBuilder.append(StringUtil.nullToEmpty(recommendConfig.entryIcon));
            strBuilder.append("@@");
            strBuilder.append("isRedDotNeeded=");
            // Booleans become "true" or "false", matching the exact "true" test in restoreParam.
            strBuilder.append("" + recommendConfig.isRedDotNeeded);
            strBuilder.append("@@");
            strBuilder.append("entryDownloadPage=");
            strBuilder.append(StringUtil.nullToEmpty(recommendConfig.entryDownloadPage));
            strBuilder.append("@@");
            strBuilder.append("isValid=");
            strBuilder.append("" + recommendConfig.isValid);
            strBuilder.append("@@");
            strBuilder.append("packageName=");
            strBuilder.append(StringUtil.nullToEmpty(recommendConfig.packageName));

            strBuilder.append("@@");
            strBuilder.append("nativeDownload=");
            strBuilder.append(recommendConfig.nativeDownload);

            strBuilder.append("@@");
            strBuilder.append("nativeTitle=");
            strBuilder.append(recommendConfig.nativeTitle);

            strBuilder.append("@@");
            strBuilder.append("nativeDesc=");
            strBuilder.append(recommendConfig.nativeDesc);

            strBuilder.append("@@");
            strBuilder.append("nativeIcon=");
            strBuilder.append(recommendConfig.nativeIcon);

            strBuilder.append("@@");
            strBuilder.append("nativeDownloadUrl=");
            strBuilder.append(recommendConfig.nativeDownloadUrl);

            strBuilder.append("@@");
            strBuilder.append("nativeDownloadRetryUrl=");
            strBuilder.append(recommendConfig.nativeDownloadRetryUrl);

            strBuilder.append("@@");
            strBuilder.append("nativeBtnTitle=");
            strBuilder.append(recommendConfig.nativeBtnTitle);

            strBuilder.append("@@");
            strBuilder.append("nativeVersionName=");
            strBuilder.append(StringUtil.nullToEmpty(recommendConfig.nativeVersionName));

            strBuilder.append("@@");
            strBuilder.append("nativeAppLogo=");
            strBuilder.append(StringUtil.nullToEmpty(recommendConfig.nativeAppLogo));

            strBuilder.append("@@");
            strBuilder.append("nativeAppName=");
            strBuilder.append(StringUtil.nullToEmpty(recommendConfig.nativeAppName));
            strBuilder.append("@@");
            strBuilder.append("certMd5=");
            strBuilder.append(StringUtil.nullToEmpty(recommendConfig.certMd5));

            strBuilder.append("@@");
            strBuilder.append("businessStream=");
            strBuilder.append(StringUtil.nullToEmpty(recommendConfig.businessStream));

            strBuilder.append("@@");
            strBuilder.append("isDownloadNow=");
            strBuilder.append(Boolean.toString(recommendConfig.isDownloadNow));

            strBuilder.append("@@");
            strBuilder.append("localPhotoNums=");
            strBuilder.append(recommendConfig.localPhotoNums);

            strBuilder.append("@@");
            strBuilder.append("galleryShowTimes=");
            strBuilder.append(recommendConfig.galleryShowTimes);


            // The trailing galleryShowTimes pair has no "@@" after it, so splitting gives no empty
            // last element.
            return strBuilder.toString();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }



    private static Map<String, String> parseKeyValuePairs2(String keyValueListString) {
        FileLog.logInfo("MainRecommendConfigFileStrategy", "parseKeyValuePairs()");
        if (TextUtils.isEmpty(keyValueListString)) {
            return null;
        }
        Map<String, String> keyVal = new HashMap<String, String>();
        // Trimming removes surrounding whitespace so it does not end up in the first key or the
        // last value.
        String source = keyValueListString.trim();
        String[] keyValueArray = source.split("@@");
        int i;
        for (i = 0; i < keyValueArray.length; ++i) {
            if (keyValueArray[i] == null) {
                return null;
            }
            // Only the first "=" separates key from value, so "k=x=y" gives key "k" and value
            // "x=y".
            int index = keyValueArray[i].indexOf("=");
            if (index == -1 || index == 0) {
                return null;
            }
            String key = keyValueArray[i].substring(0, index);
            // substring after the last character yields "", so "key=" is accepted here and
            // filtered later in restoreParam.
            String value = keyValueArray[i].substring(index + 1);
            if (key == null || value == null) {
                return null;
            }
            keyVal.put(key, value);
        }
        return keyVal;
    }
    /**
     * Used as the preference default and as the fallback stored value; it always parses to null
     * and so leads to createDefaultParam.
     */
    private String getEmptyString() {
        return "";
    }
}
