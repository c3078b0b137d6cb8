/*
 * Maps an integer index to a fully qualified class name from one of three fixed tables: login
 * models, sync engines and DAOs. An index outside a table's range is logged, and the getter
 * returns null instead of throwing.
 */
package com.tencent.qqpim.sdk.defines;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 类名定义，主要是登录、同步以及DAO层
 */
public class ClassDefiner {
    private static final String TAG = "ClassDefiner";
    private static final String PackageName = "com.tencent.qqpim";

    /**
     * 含义：登陆实现类
     */
    private static final String[] E_CLASS_NAMES_LOGIN = {
            "com.tencent.qqpim.sdk.account.qq.QQLoginModel",
            "com.tencent.qqpim.sdk.account.mobile.MobileLoginModel",
            "com.tencent.qqpim.sdk.account.thirdparty.ThirdPartyLoginModel",
            "com.tencent.qqpim.sdk.account.thirdparty.VKeyLoginModel",
    };

    /**
     * 含义：同步实现类
     */
    private static final String[] E_CLASS_NAMES_SYNC = {
        "com.tencent.qqpim.sdk.sync.datasync.tcc.TccDataSyncEngine",
    };

    /**
     * 含义：dao类
     */
    private static final String[] E_CLASS_NAMES_DAO = {
            "com.tencent.qqpim.sdk.sync.contact.SYSContactDao",
            "com.tencent.qqpim.sdk.sync.sms.SYSSmsDao",
            "com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDao",
    };

    /**
     * 获得包含包名的名称
     */
    public static String getLoginClassName(int index) {
        // A negative or too-large index throws ArrayIndexOutOfBoundsException, a subclass of the
        // caught type. For example, index 4 logs the error and returns null. Valid indices are 0
        // to 3.
        String cn = null;
        try {
            cn = E_CLASS_NAMES_LOGIN[index];
        } catch (IndexOutOfBoundsException e) {
            Logger.e(TAG, "getClassName()" + e.toString());
        }
        return cn;
    }

    /**
     * 获得包含包名的名称
     */
    public static String getSyncClassName(int index) {
        // The sync table has one entry, so 0 is the only index that returns a name, and any other
        // index returns null.
        String cn = null;
        try {
            cn = E_CLASS_NAMES_SYNC[index];
        } catch (IndexOutOfBoundsException e) {
            Logger.e(TAG, "getClassName()" + e.toString());
        }
        return cn;
    }

    /**
     * 获得包含包名的名称
     */
    public static String getDaoClassName(int index) {
        // Valid indices are 0 to 2, matching the order contact, SMS, call log. Reordering the
        // table changes what every caller's index means.
        String cn = null;
        try {
            cn = E_CLASS_NAMES_DAO[index];
        } catch (IndexOutOfBoundsException e) {
            Logger.e(TAG, "getClassName()" + e.toString());
        }
        return cn;
    }
}
