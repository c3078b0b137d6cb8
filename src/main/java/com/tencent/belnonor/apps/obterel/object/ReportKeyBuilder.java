/*
 * Builds a semicolon-separated report key. It holds the scene int, position, rid, app name,
 * display style int, build number, account type, account and a 1/0 check flag, and each is
 * followed by ';'. nullToEmpty turns a null rid or app name into an empty field, so the field
 * count stays fixed. The second overload adds one more field after the last semicolon: extra, or
 * EMPTY when extra is null or empty.
 */
package com.tencent.belnonor.apps.obterel.object;

import android.text.TextUtils;

import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountInfo2;
import app.device.DeviceInfoFacade;

/**
 * reportKey构建器
 */
public class ReportKeyBuilder {

    /**
     * 构建reportKey
     */
    public static String buildReportKey(ObterelEntryScene obterelEntryScene,
                                        int position,
                                        String rid,
                                        String appName,
                                        RcmReportItem.DisplayStyle display_style,
                                        boolean check_status) {
        StringBuilder reportKey = new StringBuilder();
        // obterelEntryScene and display_style must be non-null, because toInt is called on each.
        // Example: scene int 3, position 2, a null rid, name Foo and style int 1 give
        // "3;2;;Foo;1;", then build number, account type and account, and end with "1;" when
        // check_status is true. The account values are read at call time.
        reportKey.append(obterelEntryScene.toInt()).append(";")
                .append(position).append(";")
                .append(StringUtil.nullToEmpty(rid)).append(";")
                .append(StringUtil.nullToEmpty(appName)).append(";")
                .append(display_style.toInt()).append(";")
                .append(DeviceInfoFacade.getBuildNo()).append(";")
                .append(AccountInfo2.getInstance().getAccountType()).append(";")
                .append(AccountInfo2.getInstance().getAccount()).append(";")
                .append(check_status ? 1 : 0).append(";");
        return reportKey.toString();
    }

    /**
     * 构建reportKey
     */
    public static String buildReportKey(ObterelEntryScene obterelEntryScene,
                                        int position,
                                        String rid,
                                        String appName,
                                        RcmReportItem.DisplayStyle display_style,
                                        boolean check_status,
                                        String extra) {
        StringBuilder reportKey = new StringBuilder();
        // Same layout as above with no trailing field left open. A null or empty extra ends the
        // key with "...;1;EMPTY", and an extra of a=b ends it with "...;1;a=b".
        reportKey.append(obterelEntryScene.toInt()).append(";")
                .append(position).append(";")
                .append(StringUtil.nullToEmpty(rid)).append(";")
                .append(StringUtil.nullToEmpty(appName)).append(";")
                .append(display_style.toInt()).append(";")
                .append(DeviceInfoFacade.getBuildNo()).append(";")
                .append(AccountInfo2.getInstance().getAccountType()).append(";")
                .append(AccountInfo2.getInstance().getAccount()).append(";")
                .append(check_status ? 1 : 0).append(";")
                .append(TextUtils.isEmpty(extra) ? "EMPTY" : extra);
        return reportKey.toString();
    }
}
