/*
 * Holds one image-ad campaign (time window, image URL, link URL) plus a separate host
 * configuration, and shows the ad through an observer. set() stores the campaign, derives the link
 * URL and decides the red-dot flag by comparing a hash with the one saved in SharePrefUtil.
 * isShow() checks the window and, if valid, downloads the image on a worker thread and hands the
 * Bitmap to mObs, so setObsver must be called first. The host configuration is written and read
 * back as one "@@"-joined string under its own preference key.
 */
package com.tencent.transfer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.transfer.apps.net.util.HttpGetFile;
import com.tencent.transfer.apps.serverinteract.ImageAdInteract.HostParams;
import com.tencent.transfer.apps.serverinteract.ImageAdInteract.NewPhoneConfigHostParams;
import com.tencent.transfer.tool.SharePrefUtil;
import app.util.AppInfo;
import com.tencent.transfer.ui.observer.IImageAdsObserver;
import com.tencent.transferqqpim.sdk.utils.log.Plog;
import app.util.Md5Utils;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class ImageAdsCtrl {
    private static final String TAG = ImageAdsCtrl.class.getSimpleName();
    IImageAdsObserver mObs = null;
    /**
     * Volatile together with the double check in getSingleInstance lets only one instance be
     * created when threads race. release() only clears this reference, so the next
     * getSingleInstance builds a fresh object with no campaign or observer.
     */
    private static volatile ImageAdsCtrl sInstance = null;

    public static ImageAdsCtrl getSingleInstance() {
        if (sInstance == null) {
            synchronized (ImageAdsCtrl.class) {
                if (sInstance == null) {
                    sInstance = new ImageAdsCtrl();
                }
            }
        }
        return sInstance;
    }

    public static void release() {
        sInstance = null;
    }

    private ImageAdsCtrl() {
    }

    void setObsver(IImageAdsObserver obs) {
        mObs = obs;
    }

    private long startTime = 0;
    private long endTime = 0;
    private String imageUrl = null;
    private String linkUrl = null;

    public void set(final long startTime, final long endTime, final String imageUrl, final String culture) {
        // An empty image URL or culture returns early and leaves the previous campaign fields as
        // they were.
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(culture)) {
            return;
        }
        this.startTime = startTime;
        this.endTime = endTime;
        this.imageUrl = imageUrl;

        // Drops "&size=" and everything after it, e.g. "a?x=1&size=2" becomes "a?x=1".
        if (this.imageUrl.length() > 0 && this.imageUrl.contains("&size=")) {
            this.imageUrl = this.imageUrl.substring(0, this.imageUrl.indexOf("&size="));
        }

        try {
            this.linkUrl = constructionLinkUrl(culture);
        } catch (Exception e) {
            linkUrl = null;
        }

        // Built from the parameters, so the hash uses the image URL before the "&size=" trim. A
        // new hash is saved and raises the red dot; an equal one clears it.
        String currKey = Md5Utils.md5Hex("" + startTime + endTime + imageUrl);
        String saveKey = SharePrefUtil.getString("k_i_a_n", "");
        if (saveKey.equalsIgnoreCase(currKey)) {
            setShowRedDotOnMainUI(false);
        } else {
            SharePrefUtil.setString("k_i_a_n", currKey);
            setShowRedDotOnMainUI(true);
        }
    }

    // Expected form: url|comma separated param names|encryption key
    private String constructionLinkUrl(String s) {
        String result = null;
        if (s == null) {
            return result;
        }
        String[] sp = s.split("\\|");
        // Input that does not split into exactly three parts is returned unchanged as the link
        // URL.
        if (sp.length != SPLIT_COUNT) {
            result = s;
            return result;
        }
        String head = sp[URL_INDX];
        String key = sp[PARAM_NAME_INDX];
        String enkey = sp[ENCRYPT_KEY_INDX];

        if (head.toLowerCase().contains("portal.example")) {
            head = head.replaceFirst("\\$lk", "");
        }

        // Each name adds one "name=value" pair joined by "&": "soft" gives "soft=h", "imei" and
        // "ver" take the device id and getVersion(), and any other name gives "name=". E.g.
        // "soft,ver" with version "2.1.45" gives "soft=h&ver=2.1.45".
        String[] ps = key.split(",");
        int psLen = ps.length;
        String transStr = "";
        for (int i = 0; i < psLen; ++i) {
            String p = ps[i];
            if (p == null) {
                continue;
            }

            if (i != 0) {
                transStr += "&";
            }

            if (p.equals(PARAM_NAME_SOFTWARE)) {
                transStr += PARAM_VALUE_SOFTWARE;
            } else if (p.equals(PARAM_NAME_IMEI)) {
                String deviceId = PlatformInfo.getImei();
                if (!TextUtils.isEmpty(deviceId)) {
                    transStr += (PARAM_NAME_IMEI + "=" + deviceId);
                } else {
                    transStr += (PARAM_NAME_IMEI + "=");
                }
            } else if (p.equals(PARAM_NAME_VERSION)) {
                String clientVer = getVersion();
                if (!TextUtils.isEmpty(clientVer)) {
                    transStr += (PARAM_NAME_VERSION + "=" + clientVer);
                } else {
                    transStr += (PARAM_NAME_VERSION + "=");
                }
            } else {
                transStr += (p + "=");
            }
        }

        try {
            // The query text is encrypted with the third part as key, hex-encoded, and put in
            // place of the first "$id" in the head. Any failure here returns null, which
            // getIsNeedShow treats as no link.
            byte[] reslut = EncryptTool.encryptBytes(transStr.getBytes("UTF-8"), enkey.getBytes("UTF-8"));
            return head.replaceFirst("\\$id", bytesToHex(reslut));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns "name.code", e.g. name "2.1" and code 45 give "2.1.45"; a null name gives "0.45".
     */
    public String getVersion() {
        String versionName = AppInfo.getVersionName(ContextHolder.context);
        if (versionName == null) {
            versionName = "0";
        }
        versionName += ".";
        return versionName + AppInfo.getVersionCode(ContextHolder.context);
    }

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two upper-case hex digits after masking to 0..255, so byte -1 becomes "FF"
     * and 0x0A becomes "0A".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private boolean getIsNeedShow() {
        // Times are compared as epoch seconds; both window edges are excluded, and an endTime of 0
        // means no campaign is set.
        if (endTime == 0 || TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(linkUrl)) { 
            return false;
        }

        int curTime = (int) (System.currentTimeMillis() / 1000L); 
        if (curTime > startTime && curTime < endTime) {
            return true;
        } else {
            return false;
        }
    }

    String getLinkUrl() {
        return linkUrl;
    }

    final String getImageUrl() {
        return getOperationUrl(imageUrl, null, null, Locale.getDefault().toString());
    }

    /**
     * Formatting is tried only when the text contains "%s". Any formatting error is printed and
     * yields null.
     */
    private static String getOperationUrl(String param, String token, String username, String locale) {
        String url = null;
        try {
            // Placeholders are filled in order from token, username and locale; getImageUrl passes
            // only the locale, which fills the third "%s".
            if (param != null && param.contains("%s")) {
                url = String.format(param, token, username, locale);
            } else {
                url = param;
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return url;
    }

    void isShow(Context context) {
        if (getIsNeedShow()) {
            downImage(context);
        }
    }

    /**
     * Runs on a new thread, so showImageAds is called off the caller's thread. The image is kept
     * in memory rather than saved, and nothing happens if the download fails or returns no data.
     */
    private void downImage(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpGetFile httpGetFile = new HttpGetFile(context);
                httpGetFile.setSaveDataInRam(true);
                if (getImageUrl() != null) {
                    AtomicLong errCode = new AtomicLong();
                    if (httpGetFile.doGetFile(getImageUrl(), false, errCode)) {
                        byte[] imageByte = httpGetFile.getDataInRam();
                        if (imageByte != null) {
                            Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                            mObs.showImageAds(imageBitmap);
                        }
                    }
                }
            }
        }).start();
    }

    private boolean isShowRedDotOnMainUI = false;
    boolean isShowRedDotOnMainUI() {
        return isShowRedDotOnMainUI;
    }

    void setShowRedDotOnMainUI(boolean show) {
        isShowRedDotOnMainUI = show;
    }

    public void setTransferNewPhoneBusiness(NewPhoneConfigHostParams params) {
        List<HostParams> paramList = params.getHostParamList();
        // A null or empty host list leaves any earlier saved configuration in place.
        if (paramList == null || paramList.size() <= 0) {
            return;
        }
        // Writes start@@end@@ then host@@notificationOpen@@dialogOpen@@ for each host with text.
        // E.g. 100, 200, host "h", true, false gives "100@@200@@h@@true@@false" once the trailing
        // "@@" is cut at 267.
        StringBuilder sb = new StringBuilder();
        sb.append(params.getStartTime());
        sb.append("@@");
        sb.append(params.getEndTime());
        sb.append("@@");
        for (HostParams hostParams : paramList) {
            if (hostParams != null && !TextUtils.isEmpty(hostParams.host)) {
                sb.append(hostParams.host);
                sb.append("@@");
                sb.append(hostParams.notificationOpen);
                sb.append("@@");
                sb.append(hostParams.dialogOpen);
                sb.append("@@");
            }
        }
        String paramString1 = sb.toString();
        Plog.i(TAG, "paramString1 = " + paramString1);

        String paramString2 = paramString1.substring(0, paramString1.lastIndexOf("@@"));
        Plog.i(TAG, "paramString2 = " + paramString2);

        SharePrefUtil.setString("k_c_n_p", paramString2);
    }

    public NewPhoneConfigHostParams getTransferNewPhoneBusiness() {
        NewPhoneConfigHostParams resultParams = null;

        String paramString = SharePrefUtil.getString("k_c_n_p", null);
        if (TextUtils.isEmpty(paramString)) {
            return resultParams;
        }
        String[] strings = paramString.split("@@");
        //最少有一个组，包括开始时间结束时间和单个组上网地址
        if (strings.length <= 2) {
            return resultParams;
        }
        try {
            NewPhoneConfigHostParams newPhoneConfigHostParams = new NewPhoneConfigHostParams();
            newPhoneConfigHostParams.setStartTime(Long.valueOf(strings[0]));
            newPhoneConfigHostParams.setEndTime(Long.valueOf(strings[1]));
            // The window is checked only when both times are positive; here, unlike getIsNeedShow,
            // both edges count as inside.
            if (newPhoneConfigHostParams.getStartTime() > 0 && newPhoneConfigHostParams.getEndTime() > 0) {
                //如果不在给定的时间范围之内
                long crrentTs = System.currentTimeMillis() / 1000;
                if (crrentTs < newPhoneConfigHostParams.getStartTime() || crrentTs > newPhoneConfigHostParams.getEndTime()) {
                    return resultParams;
                }
            }
            //按照三个参数为一组进行解析
            List<HostParams> hostParamsList = new ArrayList<>();
            // Parts are read in triples; an incomplete last triple or a non-numeric time throws,
            // is logged, and returns null. Boolean.valueOf yields false for any text other than
            // "true", ignoring case.
            for (int i = 2; i < strings.length; ) {
                HostParams hostParams = new HostParams();
                hostParams.host = strings[i];
                hostParams.notificationOpen = Boolean.valueOf(strings[i + 1]);
                hostParams.dialogOpen = Boolean.valueOf(strings[i + 2]);
                hostParamsList.add(hostParams);
                i = i + 3;
            }
            newPhoneConfigHostParams.setHostParamList(hostParamsList);
            resultParams = newPhoneConfigHostParams;
        } catch (Throwable e) {
            Plog.e(TAG, "getTransferNewPhoneBusiness exception = " + e.toString());
        }
        return resultParams;
    }

    private static final String PARAM_NAME_SOFTWARE = "soft";
    private static final String PARAM_VALUE_SOFTWARE = "soft=h";
    private static final String PARAM_NAME_IMEI = "imei";
    private static final String PARAM_NAME_VERSION = "ver";
    private static final int URL_INDX = 0;
    private static final int PARAM_NAME_INDX = 1;
    private static final int ENCRYPT_KEY_INDX = 2;
    /**
     * Number of "|"-separated parts constructionLinkUrl requires, indexed by the three constants
     * above.
     */
    private static final int SPLIT_COUNT = 3;
}
