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
        // Every field is copied straight from rcmApp except p, y, w and Z, which are derived.
        recSoftItem.J = true;
        recSoftItem.r = rcmApp.o;
        recSoftItem.U = rcmApp.y;
        recSoftItem.s = rcmApp.b;
        recSoftItem.name = rcmApp.appName;
        recSoftItem.sizeBytes = rcmApp.fileSize;
        recSoftItem.versionName = rcmApp.versionName;
        recSoftItem.packageName = rcmApp.packageName;
        recSoftItem.versionCode = 0;
        // p stays 0 when l is null or not a decimal integer.
        try {
            recSoftItem.versionCode = Integer.parseInt(rcmApp.l);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // y is true for any value of r except 1.
        recSoftItem.y = rcmApp.r == 1 ? false : true;
        recSoftItem.z = rcmApp.f;
        recSoftItem.L = rcmApp.t;
        recSoftItem.E = rcmApp.n;
        // File name is j, then k, then ".apk", passed through sanitizeName. For example, j "pkg"
        // and k "3" give "pkg3.apk" before sanitizing.
        recSoftItem.uniqueKey = StringSanitizer.sanitizeName(rcmApp.packageName + rcmApp.versionName + ".apk");
        recSoftItem.extraOne = rcmApp.u;
        recSoftItem.extraTwo = rcmApp.v;
        recSoftItem.extraThree = rcmApp.w;
        recSoftItem.extraFour = rcmApp.x;

        recSoftItem.ai = rcmApp.I;

        recSoftItem.aj = rcmApp.L;
        recSoftItem.ak = rcmApp.M;

        // 描述依次取第一个非空的字段
        if (!TextUtils.isEmpty(rcmApp.description)) {
            recSoftItem.description = rcmApp.description;
        } else if (!TextUtils.isEmpty(rcmApp.z)) {
            recSoftItem.description = rcmApp.z;
        } else {
            recSoftItem.description = rcmApp.E;
        }
        recSoftItem.aa = rcmApp.t;

        return recSoftItem;
    }
}
