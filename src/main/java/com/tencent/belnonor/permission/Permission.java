/*
 * Central table of the permission keys the module requests, each tagged through @PermissionDef
 * with a display title, an optional category and a type code. Android dangerous permissions reuse
 * Manifest.permission values, while most settings-based entries are plain string keys equal to
 * their field names. Source-only annotation types supply the int codes for permission type and
 * guide style, and the str_permission_* fields repeat the same Chinese labels as plain constants.
 * The private test method shows the flow: build a PermissionRequest on the main thread, call
 * request(), and receive the outcome through its callback.
 */
package com.tencent.belnonor.permission;

import android.Manifest;
import android.app.Activity;

import com.tencent.belnonor.permission.utils.PermissionDef;
import com.tencent.belnonor.permission.utils.PermissionUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import app.util4.MainThread2;

/**
 * 权限常量集合
 */
public class Permission {

    /**
     * Log tag for test(); getSimpleName() yields "Permission", so it stays the same if the package
     * is renamed.
     */
    private static final String TAG = Permission.class.getSimpleName();

    // -------------------------- 标记 原生权限 -------------------------------
    @PermissionDef(categoryStr = "日程表权限", titleStr = "读取日程表权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String READ_CALENDAR = Manifest.permission.READ_CALENDAR;
    /**
     * Shares categoryStr with READ_CALENDAR, so both calendar entries carry one group label; only
     * the calendar, contacts, call-log and storage pairs set a category, and every other entry
     * leaves it unset.
     */
    @PermissionDef(categoryStr = "日程表权限", titleStr = "修改日程表权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR;

    @PermissionDef(titleStr = "使用摄像头权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String CAMERA = Manifest.permission.CAMERA;

    @PermissionDef(categoryStr = "联系人权限", titleStr = "读取联系人权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    @PermissionDef(categoryStr = "联系人权限", titleStr = "写入或删除联系人权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS;
    /**
     * Seven dangerous entries (this one, ACCESS_COARSE_LOCATION, RECORD_AUDIO, ADD_VOICEMAIL,
     * USE_SIP, RECEIVE_WAP_PUSH, RECEIVE_MMS) use the generic title also held in
     * str_default_permission, so their titleStr values cannot tell them apart.
     */
    @PermissionDef(titleStr = "重要权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;

    @PermissionDef(titleStr = "定位权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    @PermissionDef(titleStr = "重要权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

    @PermissionDef(titleStr = "重要权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    @PermissionDef(titleStr = "读取手机识别码权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    @PermissionDef(titleStr = "拨打电话权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
    @PermissionDef(categoryStr = "通话记录权限", titleStr = "读取通话记录权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String READ_CALL_LOG = Manifest.permission.READ_CALL_LOG;
    @PermissionDef(categoryStr = "通话记录权限", titleStr = "修改通话记录权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String WRITE_CALL_LOG = Manifest.permission.WRITE_CALL_LOG;
    @PermissionDef(titleStr = "重要权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String ADD_VOICEMAIL = Manifest.permission.ADD_VOICEMAIL;
    @PermissionDef(titleStr = "重要权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String USE_SIP = Manifest.permission.USE_SIP;
    @PermissionDef(titleStr = "监听拨号状态权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String PROCESS_OUTGOING_CALLS = Manifest.permission.PROCESS_OUTGOING_CALLS;

    @PermissionDef(titleStr = "读取短信权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String READ_SMS = Manifest.permission.READ_SMS;
    @PermissionDef(titleStr = "重要权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String RECEIVE_WAP_PUSH = Manifest.permission.RECEIVE_WAP_PUSH;
    @PermissionDef(titleStr = "重要权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String RECEIVE_MMS = Manifest.permission.RECEIVE_MMS;
    @PermissionDef(titleStr = "发送短信权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String SEND_SMS = Manifest.permission.SEND_SMS;

    @PermissionDef(categoryStr = "存储权限", titleStr = "读取存储权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    @PermissionDef(categoryStr = "存储权限", titleStr = "写入存储权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The field name differs from the Manifest constant it holds (BODY_SENSORS), so callers must
     * refer to Permission.SENSORS.
     */
    @PermissionDef(titleStr = "读取传感器数据权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String SENSORS = Manifest.permission.BODY_SENSORS;

    // -------------------------- 标记 自定义权限 -------------------------------
    @PermissionDef(titleStr = "安装权限", type = PermissionType.SETTING_PERMISSION)
    public static final String PACKAGE_INSTALL = "PACKAGE_INSTALL";

    /**
     * PACKAGE_INSTALL and the custom keys after it, except GET_INSTALLED_APPS, are bare strings
     * equal to their field names rather than Android permission names, and each of them is typed
     * SETTING_PERMISSION.
     */
    @PermissionDef(titleStr = "悬浮窗权限", type = PermissionType.SETTING_PERMISSION)
    public static final String CAN_DRAW_OVERLAY = "CAN_DRAW_OVERLAY";

    @PermissionDef(titleStr = "Toast权限", type = PermissionType.SETTING_PERMISSION)
    public static final String TYPE_TOAST_WINDOW = "TYPE_TOAST_WINDOW";

    @PermissionDef(titleStr = "自启权限", type = PermissionType.SETTING_PERMISSION)
    public static final String AUTO_RUN = "AUTO_RUN";

    @PermissionDef(titleStr = "查看应用使用情况权限", type = PermissionType.SETTING_PERMISSION)
    public static final String USAGE_STATS = "USAGE_STATS";

    @PermissionDef(titleStr = "进程存活权限", type = PermissionType.SETTING_PERMISSION)
    public static final String PROCESS_PROTECT = "PROCESS_PROTECT";

    @PermissionDef(titleStr = "通知权限", type = PermissionType.SETTING_PERMISSION)
    public static final String NOTIFICATION = "NOTIFICATION";

    /**
     * This is the only custom entry typed DANGEROUS_PERMISSION, and the only one whose value is a
     * dotted permission-style name instead of its field name.
     */
    @PermissionDef(titleStr = "获取已安装列表权限", type = PermissionType.DANGEROUS_PERMISSION)
    public static final String GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";

    @PermissionDef(titleStr = "辅助点击权限", type = PermissionType.SETTING_PERMISSION)
    public static final String ACCESSIBILITY_SERVICE = "ACCESSIBILITY_SERVICE";



    /**
     * SettingPermission and DangerousPermission have no members and SOURCE retention, so they are
     * discarded at compile time and cannot be read by reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingPermission {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DangerousPermission {
    }


    /**
     * 权限类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionType {
        // SysPermission
        int DANGEROUS_PERMISSION = 1;
        // XXX_OverLay
        int SETTING_PERMISSION = 2;
    }

    /**
     * Like PermissionType, these codes are declared as constants inside a SOURCE-retention
     * annotation, so they are compile-time ints usable in switch cases and annotation values (as
     * PermissionDef's type uses PermissionType), while the annotation itself leaves nothing at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GuideType {
        /**
         * M以上调用系统方法申请权限
         */
        int TYPE_M_REQUEST = 1;

        int TYPE_MANUAL_GUIDE = 2;

        int TYPE_AUTO_GUIDE = 3;

    }

    //---------------------------------类型标签-------------------------------------
    public static final String str_default_permission = "重要权限";

    /**
     * These labels duplicate the titleStr and categoryStr literals written in the annotations
     * above instead of being referenced by them, so editing one leaves the other unchanged; for
     * example str_permission_CONTACTS matches the categoryStr of READ_CONTACTS and WRITE_CONTACTS.
     */
    public static final String str_permission_CONTACTS = "联系人权限";
    public static final String str_permission_GET_INSTALLED_APPS = "获取已安装列表权限";

    public static final String str_permission_CAN_DRAW_OVERLAY = "悬浮窗权限";
    public static final String str_permission_TYPE_TOAST_WINDOW = "Toast权限";
    public static final String str_permission_AUTO_RUN = "自启权限";
    public static final String str_permission_USAGE_STATS = "查看应用使用情况权限";
    public static final String str_permission_PROCESS_PROTECT = "进程存活权限";
    public static final String str_permission_NOTIFICATION = "通知权限";
    public static final String str_permission_ACCESSIBILITY_SERVICE = "辅助点击权限";

    public static final String str_permission_CALENDAR = "日程表权限";
    public static final String str_permission_CAMERA = "使用摄像头权限";
    /**
     * Holds the same text as PACKAGE_INSTALL's title, although the field name says SOFT_INSTALL.
     */
    public static final String str_permission_SOFT_INSTALL = "安装权限";
    public static final String str_permission_CALL_LOG = "通话记录权限";
    public static final String str_permission_SEND_SMS = "发送短信权限";
    public static final String str_permission_READ_SMS = "读取短信权限";
    public static final String str_permission_CALL_PHONE = "拨打电话权限";
    public static final String str_permission_READ_PHONE_STATE = "读取手机识别码权限";
    /**
     * This is the category label shared by both storage entries, not a title; the separate read
     * and write titles are in fields further down.
     */
    public static final String str_permission_EXTERNAL_STORAGE = "存储权限";
    public static final String str_permission_ACCESS_FINE_LOCATION = "定位权限";
    public static final String str_permission_WRITE_CALL_LOG = "修改通话记录权限";
    public static final String str_permission_WRITE_CONTACTS = "写入或删除联系人权限";
    public static final String str_permission_PROCESS_OUTGOING_CALLS = "监听拨号状态权限";
    public static final String str_permission_BODY_SENSORS = "读取传感器数据权限";
    public static final String str_permission_READ_CALENDAR = "读取日程表权限";
    public static final String str_permission_READ_CALL_LOG = "读取通话记录权限";
    public static final String str_permission_READ_CONTACTS = "读取联系人权限";
    public static final String str_permission_READ_EXTERNAL_STORAGE = "读取存储权限";
    public static final String str_permission_WRITE_CALENDAR = "修改日程表权限";
    public static final String str_permission_WRITE_EXTERNAL_STORAGE = "写入存储权限";


    /**
     * Wraps all of the work in a Runnable passed to MainThread2.runOnMainThread, so building the
     * request, calling request() and the classification log happen inside that Runnable.
     */
    private static void test(final Activity activity) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Mixes two dangerous permissions (CAMERA, READ_CONTACTS) with the setting key
                // AUTO_RUN in one request; the detail-rationale array holds three string ids, as
                // many as permissions listed, and build() returns the PermissionRequest on which
                // request() is then called.
                PermissionRequest permissionRequest = new PermissionRequest.PermissionRequestBuilder()
                        .permissions(CAMERA, READ_CONTACTS, AUTO_RUN)
                        .with(activity)
                        .rationaleTips(R.string.contact_permission_authorize_tips_content)
                        .permissionDetailRationale(new int[]{R.string.str_main_permission_rationale_for_contact, R.string.str_main_permission_rationale_for_calllog, R.string.str_main_permission_rationale_for_calllog})
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            // onAllowed takes no arguments, while onDenied below receives the list
                            // of denied permission strings; this sample only logs each outcome.
                            @Override
                            public void onAllowed() {
                                FileLog.logInfo(TAG, "onAllowed");
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissionList) {
                                FileLog.logInfo(TAG, "onDenied" + "    " + deniedPermissionList);
                            }

                        })
                        .build();
                permissionRequest.request();
                // Logs how PermissionUtil classifies WRITE_CALENDAR, which its annotation above
                // types DANGEROUS_PERMISSION.
                FileLog.logInfo(TAG, "WRITE_CALENDAR is Dangerous : " + PermissionUtil.isDangerousPermission(WRITE_CALENDAR));
            }
        });

    }


}
