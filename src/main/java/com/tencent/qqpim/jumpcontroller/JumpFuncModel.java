/*
 * Holds the static lookup tables for jumps: jump keyword to JumpType, short page name to activity
 * class name, short page name to default extra parameters, and short page name to an action
 * string. All tables are empty until init runs with a non-null Context, so every lookup before
 * that returns null or nothing. JumpUriUtil reads the last three tables through their getters,
 * using the same short name as the key in each. getJumpParams is separate and returns a fixed pair
 * of statistics numbers for two names.
 */
package com.tencent.qqpim.jumpcontroller;

import android.content.Context;

import com.tencent.qqpim.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelManageSoftFragmentActivity;
import com.tencent.belnonor.apps.timemachine.RecycleActivity;
import com.tencent.belnonor.apps.timemachine.TimeMachineActivity;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.ui.ClearContactsActivity;
import com.tencent.qqpim.ui.FeedbackActivity;
import com.tencent.qqpim.ui.LocalSyncTypeSelect;
import com.tencent.qqpim.ui.MainUI3;
import com.tencent.belnonor.ui.MiuiVersionActivity;
import com.tencent.qqpim.ui.OtherDataSyncActivity;
import com.tencent.qqpim.ui.SettingActivity;
import com.tencent.qqpim.ui.SettingToolsActivity;
import com.tencent.qqpim.ui.SimImportActivity;
import com.tencent.qqpim.ui.account.AccountMobileLoginActivity;
import com.tencent.qqpim.ui.account.AccountMobileRegActivity;
import com.tencent.qqpim.ui.account.AccountSettingActivity;
import com.tencent.qqpim.ui.account.LoginSelectActivity;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.friendmap.FriendMapActivity;
import com.tencent.belnonor.ui.packcontact.PackContactActivity;
import com.tencent.qqpim.ui.transfer.TransferMainActivity;
import com.tencent.qqpim.ui.transfer.TransferScanActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioAuthActivity;
import com.tencent.qqpim.ui.jalterio.JalteRioMainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 跳转功能模型
 *
 */
public final class JumpFuncModel {

    /**
     * Used only for the log line in init.
     */
    private static final String TAG = JumpFuncModel.class.getSimpleName();

    /**
     * Position matters: initJumpTypes maps each index to a JumpType constant, so reordering or
     * inserting entries here changes which type a keyword resolves to.
     */
    private final static String[] jumpKeys = new String[]
            {
                    //分享
                    "share",
                    //跳转网址
                    "weburl",
                    //跳转页面
                    "activity",
                    //跳转医生
                    "doctor",
                    //分享url
                    "urlShare",
                    // 跳转网址
                    "url",
                    //下载apk
                    "downloadUrl",
                    //安全url
                    "url_secure"
            };

    //对外接口
    public static JumpType getJumpType(final String key) {
        // Returns null for an unknown key, and for every key before init has filled jumpTypes.
        return jumpTypes.get(key);
    }

    //专项跳转的类名
    private static Map<String, String> activityNames = new HashMap<String, String>();

    /**
     * Returns the live map rather than a copy, so entries a caller adds or removes are seen by the
     * JumpUriUtil lookups.
     */
    public static Map<String, String> getActivityNames() {
        return activityNames;
    }

    // 专项跳转的附带数据参数，用于专项跳转时携带的参数
    private static Map<String, String> dataParams = new HashMap<String, String>();

    /**
     * Values use the semicolon form "K1=v1;K2=v2", which JumpUriUtil.buildExtraParams turns into
     * "&K1=v1&K2=v2"; keys are the same short names used in activityNames.
     */
    public static Map<String, String> getDataParams() {
        return dataParams;
    }

    /**
     * Keys are short names that also appear in activityNames; JumpUriUtil.getActionParamString
     * turns a value into an "&action=<value>" segment.
     */
    private static Map<String, String> actionNames = new HashMap<String, String>();

    public static Map<String, String> getActionNames() {
        return actionNames;
    }

    /**
     * Filled only by initJumpTypes; final, so init refills the same map instead of replacing it.
     */
    private final static Map<String, JumpType> jumpTypes = new HashMap<String, JumpType>();

    /**
     * 跳转类型初始化
     */
    private static void initJumpTypes() {
        // Each keyword is paired with the JumpType constant of the same name, taken by index from
        // jumpKeys.
        jumpTypes.put(jumpKeys[0], JumpType.share);
        jumpTypes.put(jumpKeys[1], JumpType.weburl);
        jumpTypes.put(jumpKeys[2], JumpType.activity);
        jumpTypes.put(jumpKeys[3], JumpType.doctor);
        jumpTypes.put(jumpKeys[4], JumpType.urlShare);
        jumpTypes.put(jumpKeys[5], JumpType.url);
        jumpTypes.put(jumpKeys[6], JumpType.downloadUrl);
        jumpTypes.put(jumpKeys[7], JumpType.url_secure);
    }

    /**
     * 初始化附带数据参数（例如参数形式：DATA1=data1;DATA2=data2）
     */
    private static void initDataParams() {
        // For example "sms_backup" later yields "&DATA_TYPE=activity_type_sms&FROM=MAINUI", though
        // the pair order depends on HashMap iteration.
        dataParams.put("sms_backup", "DATA_TYPE=activity_type_sms;FROM=MAINUI");

        dataParams.put("software_backup", "DATA_TYPE=activity_type_software;FROM=MAINUI");

        dataParams.put("calllog_backup", "DATA_TYPE=activity_type_calllog;FROM=MAINUI");

        // A single pair, so buildExtraParams turns it into "&jump_from_belnonor=yes".
        dataParams.put("pack_contact", "jump_from_belnonor=yes");
    }

    /**
     * 初始化Action名称
     */
    private static void initActionNames() {
        // These three keys also map to PackContactActivity in activityNames, so the same activity
        // is reached with a different action depending on which key was used.
        actionNames.put("pack_contact_jumpFrom_out", "com.tencent.qqpim.ACTION_FILE_PACK_CONTACT");
        actionNames.put("pack_contact_jumpFrom_wx_attach", "com.tencent.qqpim.ACTION_WECHAT_ATTACHMENTBAR_PACK_CONTACT");
        actionNames.put("pack_contact_jumpFrom_file", "com.tencent.qqpim.ACTION_WECHAT_RECEIVED_PACK_CONTACT");
    }

    /**
     * 专项跳转的类名初始化
     */
    private static void initActivityNames() {
        // The choice is made once, during init; both "mainui" and "sync_contact" always resolve to
        // the same class, and several other short names also share one target class.
        if (MiuiJumpUtil.isMiuiVersion()) {
            activityNames.put("mainui", MiuiVersionActivity.class.getCanonicalName());
            activityNames.put("sync_contact", MiuiVersionActivity.class.getCanonicalName());
        } else {
            activityNames.put("mainui", MainUI3.class.getCanonicalName());
            activityNames.put("sync_contact", MainUI3.class.getCanonicalName());
        }

        // 联系人恢复
        activityNames.put("recyclebin_timemachine", TimeMachineActivity.class.getCanonicalName());
        // 云端恢复
        activityNames.put("recyclebin", RecycleActivity.class.getCanonicalName());
        // 同步记录
        activityNames.put("timemachine", TimeMachineActivity.class.getCanonicalName());
        // 更多备份
        activityNames.put("more_backup", OtherDataSyncActivity.class.getCanonicalName());
        // 短信备份
        activityNames.put("sms_backup", OtherDataSyncActivity.class.getCanonicalName());
        // 软件备份
        activityNames.put("software_backup", OtherDataSyncActivity.class.getCanonicalName());
        // 通话记录备份
        activityNames.put("calllog_backup", OtherDataSyncActivity.class.getCanonicalName());
        // 通讯录医生
        activityNames.put("address_book_doctor", DoctorDetectNewActivity.class.getCanonicalName());
        // 通讯录清理
        activityNames.put("address_book_clean", SettingToolsActivity.class.getCanonicalName());
        // 安全合并
        activityNames.put("merge_contact", MergeContactAutoActivity.class.getCanonicalName());
        // 联系人打包
        activityNames.put("pack_contact", PackContactActivity.class.getCanonicalName());
        // 微信名片夹
        activityNames.put("jalterio", JalteRioMainActivity.class.getCanonicalName());
        //朋友地图
        activityNames.put("friend_map", FriendMapActivity.class.getCanonicalName());
        //清理我的联系人
        activityNames.put("clear_contact", ClearContactsActivity.class.getCanonicalName());
        //导入SIM卡联系人
        activityNames.put("import_sim_contact", SimImportActivity.class.getCanonicalName());
        // SDCard导入导出
        activityNames.put("sdcard_import_export", LocalSyncTypeSelect.class.getCanonicalName());
        // 图片快传（二维码显示）
        activityNames.put("transfer_picture_qrcode", TransferMainActivity.class.getCanonicalName());
        // 图片快传（二维码扫描）
        activityNames.put("transfer_picture_scan", TransferScanActivity.class.getCanonicalName());
        // 设置内的账户页面
        activityNames.put("account_settting", SettingActivity.class.getCanonicalName());
        // 用户反馈（简体中文）
        activityNames.put("feedback_simplechinese", FeedbackActivity.class.getCanonicalName());
        // 用户反馈（英文版）
        activityNames.put("feedback_english", FeedbackActivity.class.getCanonicalName());
        // 手机号注册
        activityNames.put("register", AccountMobileRegActivity.class.getCanonicalName());
        // 登录方式选择
        activityNames.put("login_select", LoginSelectActivity.class.getCanonicalName());
        // QQ登录
        activityNames.put("qq_login", AccountSettingActivity.class.getCanonicalName());
        // 手机号登录
        activityNames.put("phone_login", AccountMobileLoginActivity.class.getCanonicalName());
        // 微信授权
        activityNames.put("wechat_auth", JalteRioAuthActivity.class.getCanonicalName());

        // 联系人打包(jumpFrom : out)
        activityNames.put("pack_contact_jumpFrom_out", PackContactActivity.class.getCanonicalName());
        // 联系人打包(jumpFrom : wx_attach)
        activityNames.put("pack_contact_jumpFrom_wx_attach", PackContactActivity.class.getCanonicalName());
        // 联系人打包(jumpFrom : file)
        activityNames.put("pack_contact_jumpFrom_file", PackContactActivity.class.getCanonicalName());

        // 更新
        activityNames.put("soft_update", ObterelManageSoftFragmentActivity.class.getCanonicalName());
    }

    /**
     * 获取跳转对应的统计码
     */
    public static IntPair getJumpParams(String cachedFuncName) {
        // Stays null for any name other than "doctor" or "ad".
        IntPair statistic = null;
        // cachedFuncName must be non-null, because equals is called on it directly.
        if (cachedFuncName.equals("doctor")) {
            statistic = new IntPair(30617, 30618);
        } else if (cachedFuncName.equals("ad")) {
            statistic = new IntPair(30521, 30520);
        }
        return statistic;
    }

    /**
     * Does nothing beyond logging when context is null; otherwise the context is only checked, not
     * used. A second call puts the same keys and values again, and HashMap.put overwrites them, so
     * the contents stay the same.
     */
    public static void init(Context context) {
        Logger.i(TAG, "initFuncModel()");

        if (context != null) {
            // Only activityNames gets this null check; dataParams and actionNames are filled
            // without one.
            if (activityNames == null) {
                activityNames = new HashMap<String, String>();
            }

            // 跳转类型初始化
            initJumpTypes();

            // 专项跳转的类名初始化
            initActivityNames();

            // 初始化专项跳转的附带数据参数
            initDataParams();

            // 初始化Action名称
            initActionNames();
        }
    }

}
