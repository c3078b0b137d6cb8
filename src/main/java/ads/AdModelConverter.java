/*
 * Turns server ad responses into DetailEntry objects whose LocalAppManager carries the delivery,
 * display, click-target and tracking data. Both conversion methods first reject an entry whose
 * expireTime is earlier than the device clock in seconds and return null, so callers must handle a
 * null result. Each successful conversion sets type 2 and gets a reportKey from buildReportKey,
 * which MD5-hashes a "position|id[|type]" string and renders it with AdUtil.toHex. The SDK path
 * copies only SDK configuration, while convertAdvertise copies creative, targeting and control
 * fields, plus optional notify bar text.
 */
package ads;

import com.tencent.qqpim.discovery.internal.model.DetailEntry;
import com.tencent.qqpim.discovery.internal.model.LocalAppManager;
import com.tencent.qqpim.discovery.internal.protocol.Advertise;
import com.tencent.qqpim.discovery.internal.protocol.NotifyBar;
import com.tencent.qqpim.discovery.internal.protocol.SecureAdvPositonResp;
import com.tencent.qqpim.discovery.internal.protocol.SecureAdvertise;

import java.util.ArrayList;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * @描述 广告实体类转换器
 */

public class AdModelConverter {

    /**
     * 转换gdt来的数据
     */
    public static DetailEntry convertGdtResponse(SecureAdvPositonResp gdtEntry) {
        // The current time in whole seconds, truncated to int so it matches expireTime's unit; for
        // example 1,700,000,000,500 ms gives 1,700,000,000.
        int nowSec = (int) (System.currentTimeMillis() / 1000);
        // The comparison is strict, so an entry whose expireTime equals nowSec still converts. A
        // device clock set ahead of the server makes valid ads look expired, which is why the log
        // asks the user to correct local time.
        if (gdtEntry.gdtSDKInfo.expireTime < nowSec) {
            Logger.e(gdtEntry.gdtSDKInfo.gdtPosId + " | " + gdtEntry.gdtSDKInfo.appId
                    + " 广告时间过期,请调整手机本地时间为北京时间！！！");
            // A null return tells the caller to drop this entry.
            return null;
        }

        DetailEntry de = new DetailEntry();
        LocalAppManager lam = new LocalAppManager();
        // Only this path sets isGdt; convertAdvertise never touches it.
        lam.isGdt = true;
        lam.sdkType = gdtEntry.gdtSDKInfo.sdkType;
        lam.appId = gdtEntry.gdtSDKInfo.appId;
        lam.gdtPosId = gdtEntry.gdtSDKInfo.gdtPosId;
        lam.gdtPosAmount = gdtEntry.gdtSDKInfo.gdtPosAmount;
        lam.requestTimeout = gdtEntry.gdtSDKInfo.requestTimeout;
        // The key's id segment is appId and gdtPosId joined with no separator, and there is no
        // type segment; for example position 7, appId "a1", posId "p9" hashes "7|a1p9".
        lam.reportKey = buildReportKey("" + gdtEntry.positionId, gdtEntry.gdtSDKInfo.appId + gdtEntry.gdtSDKInfo.gdtPosId, null); // 这里appid+posid
        de.localApp = lam;

        lam.positionId = gdtEntry.positionId;
        de.type = 2;
        lam.expireTime = (int) gdtEntry.gdtSDKInfo.expireTime;
        return de;
    }

    /**
     * positionId comes from the caller rather than from secureItem; it is both stored and used as
     * the first segment of the report key.
     */
    public static DetailEntry convertAdvertise(SecureAdvertise secureItem, int positionId) {

        int nowSec = (int) (System.currentTimeMillis() / 1000);

        // Same strict expiry rule as the SDK path, applied to advertise.expireTime.
        if (secureItem.advertise.expireTime < nowSec) {
            Logger.e(secureItem.advertise.advId
                    + " 广告时间过期,请调整手机本地时间为北京时间！！！");
            return null;
        }
        DetailEntry de = new DetailEntry();
        // 投放相关
        LocalAppManager lam = new LocalAppManager();
        de.localApp = lam;

        lam.positionId = positionId;

        /////////////////////////////设置曝光，点击范围
        de.type = 2;
        // Display and click caps live on the DetailEntry itself, while budget share and start time
        // go onto the LocalAppManager.
        de.displayMaxTimes = secureItem.displayMaxTimes;
        de.clickMaxTimes = secureItem.clickMaxTimes;
        lam.percentSpent = secureItem.percentSpent;
        lam.displayStartTime = secureItem.displayStartTime;

        // 广告展示所需内容
        Advertise adv = secureItem.advertise;

        lam.expireTime = adv.expireTime;

        // 界面显示数据
        if (adv.displayInfo != null) {
            // Each source sub-structure is optional; when one is null, the matching
            // LocalAppManager fields are left as the constructor set them.
            lam.text1 = adv.displayInfo.text1;
            lam.text2 = adv.displayInfo.text2;
            lam.text3 = adv.displayInfo.text3;
            lam.text4 = adv.displayInfo.text4;
            lam.text5 = adv.displayInfo.text5;
            lam.text6 = adv.displayInfo.text6;
            lam.imgUrl1 = adv.displayInfo.imgUrl1;
            lam.imgUrl2 = adv.displayInfo.imgUrl2;
            lam.imgUrl3 = adv.displayInfo.imgUrl3;
            lam.videoUrl = adv.displayInfo.videoUrl;
            lam.picHeight = adv.displayInfo.picHeight;
            lam.picWidth = adv.displayInfo.picWidth;
            lam.zipUrl = adv.displayInfo.zipUrl;
            lam.positionFormatType = adv.displayInfo.positionFormatType;
            lam.imgList = adv.displayInfo.imgList;
        }

        if (adv.content != null) {
            lam.contentType = adv.content.contentType;
            lam.jumpUrl = adv.content.jumpUrl;
            lam.packageName = adv.content.packageName;
            lam.appDownloadUrl = adv.content.appDownloadUrl;
            // deeplink信息
            lam.destType = adv.content.desttype;
            lam.customedUrl = adv.content.customedUrl;
            lam.channelId = adv.content.channelId;
            lam.innerPageAddrParam = adv.content.innerPageAddrParam;
            lam.innerPageParams = adv.content.innerPageParams;
            // Tracking URLs are copied only when externalResourceExtraData exists, and
            // eventTracking and every event entry in it are read without null checks, so they must
            // all be present whenever extra data is.
            if (adv.content.externalResourceExtraData != null) {
                lam.externalType = adv.content.externalResourceExtraData.type;
                lam.dynamicJson = adv.content.externalResourceExtraData.dynamicJson;
                //一组上报地址
                lam.exposureUrls = adv.content.eventTracking.exposure.urls;
                lam.clickUrls = adv.content.eventTracking.click.urls;
                lam.startDownloadUrls = adv.content.eventTracking.startDownload.urls;
                lam.finishDownloadUrls = adv.content.eventTracking.finishDownload.urls;
                lam.closeUrls = adv.content.eventTracking.close.urls;
                lam.videoPlayBeginUrls = adv.content.eventTracking.videoPlayBegin.urls;
                lam.videoPlayEndUrls = adv.content.eventTracking.videoPlayEnd.urls;
                lam.videoPlay25Urls = adv.content.eventTracking.videoPlay25.urls;
                lam.videoPlay50Urls = adv.content.eventTracking.videoPlay50.urls;
                lam.videoPlay75Urls = adv.content.eventTracking.videoPlay75.urls;
                lam.finishInstallUrls = adv.content.eventTracking.finishInstall.urls;
            }
        }

        if (adv.displayCtrl != null) {
            lam.displayTime = adv.displayCtrl.displayTime;
            lam.displayInterval = adv.displayCtrl.displayInterval;
            lam.scenes = adv.displayCtrl.scenes;
            // Only downloadType 1 counts as a download; any other value gives false.
            lam.isDownload = (adv.displayCtrl.downloadType == 1);
            lam.isDeepLink = adv.displayCtrl.isDeepLink;
            // The sense is inverted here: isRotation is true when rotation is 0, and false for any
            // nonzero value.
            lam.isRotation = (adv.displayCtrl.rotation == 0);
            lam.displayInVipMode = adv.displayCtrl.displayInVipMode;
            lam.addFlashGuideButton = adv.displayCtrl.addFlashGuideButton;
            lam.flashPointableArea = adv.displayCtrl.flashPointableAera;
            lam.isShowLogo = adv.displayCtrl.isShowLogo;
        }
        lam.context = adv.context;
        lam.advId = String.valueOf(adv.advId);

        //////////////////////////// 上报key
        String advType = null;
        // Only content types 10, 11 and 12 add a third key segment; for example position 3, advId
        // 55, type 11 hashes "3|55|11", while type 4 hashes "3|55".
        if (secureItem.advertise.content != null
                && (secureItem.advertise.content.contentType == 10
                || secureItem.advertise.content.contentType == 11
                || secureItem.advertise.content.contentType == 12)) {
            advType = "" + secureItem.advertise.content.contentType;
        }
        lam.reportKey = buildReportKey("" + positionId, "" + adv.advId, advType);

        ////////////////////通知栏应用
        ArrayList<NotifyBar> notifyBars = secureItem.vecNotifyBars;

        // hasNotifyBar becomes true for any non-empty list, even if no bar has type 2. Only the
        // first type-2 bar supplies text and the fixed 300 delay; later ones are ignored.
        if (notifyBars != null && !notifyBars.isEmpty()) {
            lam.hasNotifyBar = true;
            for (NotifyBar notifyBar : notifyBars) {
                if (notifyBar.notifyBarType == 2) {
                    lam.notifyText = notifyBar.text;
                    lam.notifyDelay = 300;
                    break;
                }
            }
        }
        return de;
    }

    /**
     * The pipe separators keep segments apart in the hashed input. The result is a hex MD5 digest,
     * so the key has a fixed length whatever the input.
     */
    private static String buildReportKey(String positionId, String dataId, String advType) {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(positionId);
        keyBuilder.append("|");
        keyBuilder.append(dataId);
        if (advType != null) {
            keyBuilder.append("|");
            keyBuilder.append(advType);
        }
        return AdUtil.toHex(AdUtil.md5(keyBuilder.toString()));
    }
}
