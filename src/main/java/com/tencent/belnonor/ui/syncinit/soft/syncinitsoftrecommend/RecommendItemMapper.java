package com.tencent.belnonor.ui.syncinit.soft.syncinitsoftrecommend;

import android.text.TextUtils;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;

import app.util3.StringSanitizer;

public class RecommendItemMapper {

    /**
     * 将推荐软件对象RcmAppInfo转为找回软件对象RecoverSoftItem
     *
     * @param rcmApp 同步助手软件推荐中的软件
     */
    public static RecoverSoftItem toRecoverSoftItem(RcmAppInfo rcmApp) {
        RecoverSoftItem recSoftItem = new RecoverSoftItem();
        // Every field is copied straight from rcmApp except versionCode, hasUpdate, uniqueKey and
        // description, which are derived.
        recSoftItem.enabled = true;
        recSoftItem.signature = rcmApp.certSignature;
        recSoftItem.tags = rcmApp.permissions;
        recSoftItem.summary = rcmApp.summary;
        recSoftItem.name = rcmApp.appName;
        recSoftItem.sizeBytes = rcmApp.fileSize;
        recSoftItem.versionName = rcmApp.versionName;
        recSoftItem.packageName = rcmApp.packageName;
        recSoftItem.versionCode = 0;
        // The server's version code is copied as it is.
        try {
            recSoftItem.versionCode = rcmApp.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // hasUpdate is true for any versionCode except 1.
        recSoftItem.hasUpdate = rcmApp.versionCode == 1 ? false : true;
        recSoftItem.md5 = rcmApp.md5;
        recSoftItem.authorName = rcmApp.sizeText;
        recSoftItem.channel = rcmApp.channel;
        // File name is packageName, then versionName, then ".apk", passed through sanitizeName. For
        // example, "pkg" and "3" give "pkg3.apk" before sanitizing.
        recSoftItem.uniqueKey = StringSanitizer.sanitizeName(rcmApp.packageName + rcmApp.versionName + ".apk");
        recSoftItem.extraOne = rcmApp.downloadUrl;
        recSoftItem.extraTwo = rcmApp.iconUrl;
        recSoftItem.extraThree = rcmApp.tag;
        recSoftItem.extraFour = rcmApp.developerName;

        recSoftItem.recommendId = rcmApp.recommendId;

        recSoftItem.traceId = rcmApp.traceId;
        recSoftItem.reportInfo = rcmApp.reportInfo;

        // 描述依次取第一个非空的字段
        if (!TextUtils.isEmpty(rcmApp.description)) {
            recSoftItem.description = rcmApp.description;
        } else if (!TextUtils.isEmpty(rcmApp.summary)) {
            recSoftItem.description = rcmApp.summary;
        } else {
            recSoftItem.description = rcmApp.subtitle;
        }
        recSoftItem.sizeText = rcmApp.sizeText;

        return recSoftItem;
    }
}
