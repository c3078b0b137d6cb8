/*
 * Caches pushed image-ad configuration and builds the final ad URL from a template. saveAdConfig
 * uses the global config strategy to decide between two paths: persist a joined string to
 * preferences, or keep the values in the singleton's fields. It then stores an MD5 of sequence, id
 * and params so a change can be flagged, and counts a report when the in-memory config is usable.
 * buildAdUrl splits a template into URL, field list and key, and fills the login key into the URL.
 * It then builds a query string from account and device values, encrypts it with the key, and puts
 * its uppercase hex in place of $id.
 */
package com.tencent.belnonor.common.galrodor.business.imageads;

import account.AccountApiProvider;

import android.text.TextUtils;

import app.AppContext;

import app.config.strategy.ConfigStrategyFactory;

import app.device.DeviceInfoFacade;

import app.report2.SoftUseUploadController;

import app.util.Md5Utils;

import com.tencent.belnonor.ui.accesslayer.AccessLayerMarker;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;

import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

import java.io.UnsupportedEncodingException;

public class ImageAdsCache {

    // 十六进制字符
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private static final String TAG = "b";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ImageAdsCache instance = null;

    private AccessLayerMarker accessLayer = null;

    /**
     * This field and the four below are written only by the "cloud_quavavex_1_0" branch of
     * saveAdConfig. Until then they stay null or 0, and hasValidConfig reads them.
     */
    private String adUrl = null; // 广告URL模版

    private String adTemplate = null; // 广告模版网页

    private String adParams = null; // 广告参数

    private long sequenceId = 0;

    private long adId = 0;

    private ImageAdsCache() {
    }

    /**
     * The lock is taken only while instance is null, and the second null check stops two racing
     * threads from each creating one.
     */
    public static ImageAdsCache getInstance() {
        if (instance == null) {
            synchronized (ImageAdsCache.class) {
                if (instance == null) {
                    instance = new ImageAdsCache();
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance builds a fresh instance with empty fields. Callers still holding the
     * old reference keep using it.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * ****************************************** 保存、获取广告配置 ******************************************
     */
    /**
     * 保存广告详细配置
     */
    public void saveAdConfig(long theSequenceId, long theAdId, String theAdParams, String theAdUrl, String theAdTemplate) {
        // If the URL or template is null or empty, nothing is cached, hashed, flagged or reported.
        if (!TextUtils.isEmpty(theAdUrl) && !TextUtils.isEmpty(theAdTemplate)) {
            // 通过策略缓存配置
            // 获取云命令真实策略
            String strategyValue = ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion;
            // With "cloud_quavavex_3_0" the config goes only to prefs and the in-memory fields stay as
            // they were. With any strategy other than the two below, nothing is cached, but the
            // hash below is still updated.
            if (strategyValue.equalsIgnoreCase("cloud_quavavex_3_0")) {
                // 通过持久化缓存广告链接、模版等信息
                saveAdConfigToPrefs(theSequenceId, theAdId, theAdParams, theAdUrl, theAdTemplate);
            } else if (strategyValue.equalsIgnoreCase("cloud_quavavex_1_0")) {
                // 通过内存缓存广告链接、模版等信息
                sequenceId = theSequenceId;
                adId = theAdId;
                adUrl = theAdUrl;
                adTemplate = theAdTemplate;
                adParams = theAdParams;
            }

            // 检测序列号、广告ID和广告参数是否变化
            String strRecord = theSequenceId + "" + theAdId + theAdParams;
            // The record is the plain concatenation of sequence, id and params, e.g. 12, 3 and
            // "x=1" hash the string "123x=1". A null params is appended as "null".
            String strMD5 = Md5Utils.md5HexUtf8(strRecord);
            SettingsStore prefs = SharedPrefsSettings.getInstance();
            // A new hash, including the first one against the empty default, raises the change
            // flag. This method only ever sets the flag to true and never clears it.
            if (!strMD5.equals(prefs.getString("IM_AD_AGE_JSLSDF_SF", ""))) {
                prefs.putBoolean("D_N_S_R_D_O_M_M", true);
            }
            // The hash is stored on every save, so a later identical push leaves the flag as it
            // is.
            prefs.putString("IM_AD_AGE_JSLSDF_SF", strMD5);
            // hasValidConfig reads only the in-memory fields, which only the "cloud_quavavex_1_0"
            // branch writes.
            if (getInstance().hasValidConfig()) {
                // Counted once for each save that finds a usable in-memory config, including
                // repeated saves of the same config.
                SoftUseUploadController.reportCount(30278, false);
            }
        }
    }

    /**
     * 通过持久化缓存广告链接、模版等信息
     */
    private synchronized void saveAdConfigToPrefs(long theSequenceId, long theAdId, String theAdParams, String theAdUrl, String theAdTemplate) {
        // Fields are joined with "@@" in the order sequence, id, URL, template, params, e.g.
        // "5@@7@@u@@t@@p". Each call overwrites the previous stored value.
        StringBuilder sb = new StringBuilder();
        sb.append(theSequenceId).append("@@").append(theAdId).append("@@").append(theAdUrl).append("@@").append(theAdTemplate).append("@@").append(theAdParams);
        String adConfig = sb.toString();
        SharedPrefsSettings.getInstance().putString("I_A_A_P", adConfig);
    }

    /**
     * 生成广告URL
     * 输入格式：广告URL|要编码的字段列表|密钥
     *
     * @return URL，编码失败时返回null
     */
    public String buildAdUrl(String urlTemplate) {
        // A null template yields null, while a template of the wrong shape is returned unchanged
        // below.
        if (urlTemplate == null) {
            return null;
        }
        // 根据广告URL模版生成广告URL
        String[] temps = urlTemplate.split("\\|");
        // The split must give exactly three parts, e.g. "u|qq,soft|k". Any other count returns the
        // template as is. Trailing empty parts are dropped by split, so "u|qq|" has two parts and
        // is returned unchanged.
        if (temps != null && temps.length == 3) {
            // 数据
            String adUrl = temps[0]; // 未处理的广告URL
            String strings = temps[1]; // 要编码的内容
            String key = temps[2]; // 密钥
            // 处理登录参数
            {
                // 检测是否包含登录参数
                String loginStringWatch = "pt.3g.qq.com";
                String loginStringSetMe = "$lk";
                // The host check ignores case. Only the first "$lk" is replaced, and the backslash
                // makes the regex match a literal dollar sign. Without a login key, the
                // placeholder is removed.
                if (adUrl.toLowerCase().contains(loginStringWatch)) {
                    String newLoginString = AccountApiProvider.getAccount().getLoginKey();
                    if (TextUtils.isEmpty(newLoginString)) {
                        // 登录参数为空，替换为空
                        adUrl = adUrl.replaceFirst("\\" + loginStringSetMe, "");
                    } else {
                        // 替换登录参数
                        adUrl = adUrl.replaceFirst("\\" + loginStringSetMe, newLoginString);
                    }
                }
            }
            // 生成原始数据
            String rawData = "";
            {
                // Each comma-separated name becomes "name=value", joined with "&". For example,
                // "qq,soft,foo" with account type 10 and account "123" gives "qq=123&soft=t&foo=".
                String[] rawMeta = strings.split(",");
                for (int i = 0, length = rawMeta.length; i < length; i++) {
                    String meta = rawMeta[i];
                    if (meta != null) {
                        // 不是第一个?
                        if (i != 0) {
                            // The "&" goes before every item except the first, even an empty one,
                            // so ",soft" yields "=&soft=t".
                            rawData = rawData + "&";
                        }
                        // 核心元素列表
                        if (meta.equals("qq")) {
                            // The account is used for "qq" only when the account type is 10. Any
                            // other type leaves the value empty.
                            if (AccountApiProvider.getAccount().getAccountType() == 10) {
                                String qq = AccountApiProvider.getAccount().getAccount();
                                if (!TextUtils.isEmpty(qq)) {
                                    rawData = rawData + "qq" + "=" + qq;
                                } else {
                                    rawData = rawData + "qq" + "=";
                                }
                            } else {
                                rawData = rawData + "qq" + "=";
                            }
                        } else if (meta.equals("soft")) {
                            // "soft" always has the fixed value "t".
                            rawData = rawData + "soft" + "=" + "t";
                        } else if (meta.equals("imei")) {
                            String cfImei = PlatformInfo.getImei();
                            if (!TextUtils.isEmpty(cfImei)) {
                                rawData = rawData + "imei" + "=" + cfImei;
                            } else {
                                rawData = rawData + "imei" + "=";
                            }
                        } else if (meta.equals("ver")) {
                            // "ver" carries the full app version string from DeviceInfoFacade.
                            String model = DeviceInfoFacade.getFullVersion(AppContext.context);
                            if (!TextUtils.isEmpty(model)) {
                                rawData = rawData + "ver" + "=" + model;
                            } else {
                                rawData = rawData + "ver" + "=";
                            }
                        } else if (meta.equals("no")) {
                            // The account is used for "no" only when the account type is 2.
                            if (AccountApiProvider.getAccount().getAccountType() == 2) {
                                String no = AccountApiProvider.getAccount().getAccount();
                                if (!TextUtils.isEmpty(no)) {
                                    rawData = rawData + "no" + "=" + no;
                                } else {
                                    rawData = rawData + "no" + "=";
                                }
                            } else {
                                rawData = rawData + "no" + "=";
                            }
                        } else if (meta.equals("loginKey")) {
                            String loginKey = AccountApiProvider.getAccount().getLoginKey();
                            if (!TextUtils.isEmpty(loginKey)) {
                                rawData = rawData + "loginKey" + "=" + loginKey;
                            } else {
                                rawData = rawData + "loginKey" + "=";
                            }
                        } else {
                            // Any name not listed above is sent with an empty value.
                            rawData = rawData + meta + "=";
                        }
                    }
                }
            }
            // 加密并替换$id
            String result;
            try {
                // The query and key are both encoded as UTF-8 before encryption, and only the
                // first "$id" is replaced. If the URL has no "$id", it comes back with only the
                // login change applied.
                result = adUrl.replaceFirst("\\$id", toHexString(EncryptTool.encryptBytes(rawData.getBytes("UTF-8"), key.getBytes("UTF-8"))));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // UTF-8 support is required of every Java platform, so this null result is not
                // expected in practice.
                result = null;
            }
            // 返回广告URL
            return result;
        }

        return urlTemplate;
    }

    /**
     * ****************************************** 判断是否/已生成广告 ******************************************
     */
    /**
     * 广告参数和广告模版是否已经准备好了
     *
     * @return true，已生成，可使用，false，未生成，不可使用
     */
    public boolean hasValidConfig() {
        // Only params and template are checked, both for non-null and non-empty. The URL and ids
        // may still be unset.
        return ((adParams != null) && (adTemplate != null)) && (adParams.length() > 0) && (adTemplate.length() > 0);
    }

    /**
     * 加密返回的数据转换为Hex字符串
     *
     * @return Hex字符串
     */
    private String toHexString(final byte[] b) {
        // Each byte becomes two hex characters, so 16 encrypted bytes give 32 characters.
        final char[] buf = new char[b.length * 2];
        int index = 0;
        int length = b.length;

        for (int i = 0; i < length; ++i) {
            byte element = b[i];
            // Masking with 255 treats the byte as unsigned, so byte -1 becomes 255 and prints
            // "FF", and 10 prints "0A".
            int tmp = element & 255;
            buf[index++] = HEX_DIGITS[tmp >>> 4];
            buf[index++] = HEX_DIGITS[tmp & 15];
        }

        return new String(buf);
    }

}
