/*
 * Collects the permission identifiers the permission module works with as string constants. Each
 * one is tagged with a PermissionDef that gives its display title, an optional shared category,
 * and whether it is a dangerous or a setting permission. Dangerous entries reuse the Android
 * manifest permission strings, while setting entries are plain names that the platform does not
 * know as permissions. The nested annotation types exist only in source to constrain int and
 * String parameters. The private test method shows the intended flow: build a PermissionRequest
 * from these constants, attach rationale texts and a callback, then call request.
 */
package com.tencent.qqpim.apps.mpermission;

import android.app.Activity;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.mpermission.utils.PermissionDef;
import com.tencent.qqpim.apps.mpermission.utils.PermissionUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import app.util4.MainThread2;

/**
 * Define permissions
 */
public class Permission {
    /**
     * Simple class name, used as the tag for the Logger calls below.
     */
    private static final String TAG = Permission.class.getSimpleName();

    /**
     * This is the kind of permission recorded in PermissionDef.type. Source retention means the
     * check happens only at compile or lint time, and just the plain ints 1 and 2 remain at run
     * time.
     */
    @IntDef(value = {PermissionType.DANGEROUS_PERMISSION, PermissionType.SETTING_PERMISSION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionType {
        // Value 1 marks a platform runtime permission whose constant holds the android.Manifest
        // string.
        int DANGEROUS_PERMISSION = 1;//危险权限
        // Value 2 marks a setting permission whose constant is a plain name such as "USAGE_STATS",
        // not a platform permission string.
        int SETTING_PERMISSION = 2;//设置项权限
    }

    /**
     * This lists the ways of obtaining a permission. Like PermissionType it is checked only in
     * source, so only the ints 1 to 3 remain at run time.
     */
    @IntDef(value = {GuideType.TYPE_M_REQUEST, GuideType.TYPE_MANUAL_GUIDE, GuideType.TYPE_AUTO_GUIDE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GuideType {
        int TYPE_M_REQUEST = 1;              //Android 6.0+ 请求权限
        int TYPE_MANUAL_GUIDE = 2;       //手动指导授权
        int TYPE_AUTO_GUIDE = 3;         //自动指导授权
    }

    //记录设置项权限
    @StringDef(value = {USAGE_STATS, CAN_DRAW_OVERLAY, NOTIFICATION, ACCESSIBILITY_SERVICE, AUTO_RUN,TYPE_TOAST_WINDOW, PACKAGE_INSTALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingPermission {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DangerousPermission {
    }

    /**
     * 危险权限
     */

    @PermissionDef(titleResId = R.string.str_default_permission, type = PermissionType.DANGEROUS_PERMISSION)
    public static final String GET_ACCOUNTS = android.Manifest.permission.GET_ACCOUNTS;

    /**
     * READ_CALENDAR and WRITE_CALENDAR share a categoryResId but each has its own title. This
     * class uses the same pattern for the contacts, call log and external storage pairs.
     */
    @PermissionDef(categoryResId = R.string.str_permission_CALENDAR,
            titleResId = R.string.str_permission_READ_CALENDAR,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String READ_CALENDAR = android.Manifest.permission.READ_CALENDAR;


    @PermissionDef(categoryResId = R.string.str_permission_CALENDAR,
            titleResId = R.string.str_permission_WRITE_CALENDAR,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String WRITE_CALENDAR = android.Manifest.permission.WRITE_CALENDAR;


    /**
     * Entries without a categoryResId, like CAMERA, stand alone. Those titled with the generic
     * str_default_permission share one title string: GET_ACCOUNTS, ACCESS_COARSE_LOCATION,
     * RECORD_AUDIO and others.
     */
    @PermissionDef(titleResId = R.string.str_permission_CAMERA,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String CAMERA = android.Manifest.permission.CAMERA;


    @PermissionDef(categoryResId = R.string.str_permission_CONTACTS,
            titleResId = R.string.str_permission_READ_CONTACTS,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String READ_CONTACTS = android.Manifest.permission.READ_CONTACTS;

    @PermissionDef(categoryResId = R.string.str_permission_CONTACTS,
            titleResId = R.string.str_permission_WRITE_CONTACTS,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String WRITE_CONTACTS = android.Manifest.permission.WRITE_CONTACTS;


    /**
     * ACCESS_COARSE_LOCATION has no category and only the generic title, whereas
     * ACCESS_FINE_LOCATION below gets its own title resource.
     */
    @PermissionDef(titleResId = R.string.str_default_permission, type = PermissionType.DANGEROUS_PERMISSION)
    public static final String ACCESS_COARSE_LOCATION = android.Manifest.permission.ACCESS_COARSE_LOCATION;

    @PermissionDef(titleResId = R.string.str_permission_ACCESS_FINE_LOCATION,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String ACCESS_FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;


    @PermissionDef(titleResId = R.string.str_default_permission,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String RECORD_AUDIO = android.Manifest.permission.RECORD_AUDIO;


    @PermissionDef(titleResId = R.string.str_permission_READ_PHONE_STATE,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String READ_PHONE_STATE = android.Manifest.permission.READ_PHONE_STATE;


    @PermissionDef(titleResId = R.string.str_permission_CALL_PHONE,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String CALL_PHONE = android.Manifest.permission.CALL_PHONE;

    @PermissionDef(categoryResId = R.string.str_permission_CALL_LOG,
            titleResId = R.string.str_permission_READ_CALL_LOG,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String READ_CALL_LOG = android.Manifest.permission.READ_CALL_LOG;

    @PermissionDef(categoryResId = R.string.str_permission_CALL_LOG,
            titleResId = R.string.str_permission_WRITE_CALL_LOG,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String WRITE_CALL_LOG = android.Manifest.permission.WRITE_CALL_LOG;


    @PermissionDef(titleResId = R.string.str_default_permission, type = PermissionType.DANGEROUS_PERMISSION)
    public static final String ADD_VOICEMAIL = android.Manifest.permission.ADD_VOICEMAIL;

    @PermissionDef(titleResId = R.string.str_default_permission, type = PermissionType.DANGEROUS_PERMISSION)
    public static final String USE_SIP = android.Manifest.permission.USE_SIP;

    @PermissionDef(titleResId = R.string.str_default_permission, type = PermissionType.DANGEROUS_PERMISSION)
    public static final String PROCESS_OUTGOING_CALLS = android.Manifest.permission.PROCESS_OUTGOING_CALLS;

    /**
     * The constant is named SENSORS but holds the BODY_SENSORS manifest string. Code that compares
     * against the platform value must therefore use this field's value rather than its name.
     */
    @PermissionDef(titleResId = R.string.str_permission_BODY_SENSORS, type = PermissionType.DANGEROUS_PERMISSION)
    public static final String SENSORS = android.Manifest.permission.BODY_SENSORS;

    @PermissionDef(titleResId = R.string.str_permission_SEND_SMS, type = PermissionType.DANGEROUS_PERMISSION)
    public static final String SEND_SMS = android.Manifest.permission.SEND_SMS;

    @PermissionDef(titleResId = R.string.str_permission_READ_SMS, type = PermissionType.DANGEROUS_PERMISSION)
    public static final String READ_SMS = android.Manifest.permission.READ_SMS;

    @PermissionDef(titleResId = R.string.str_default_permission, type = PermissionType.DANGEROUS_PERMISSION)
    public static final String RECEIVE_MMS = android.Manifest.permission.RECEIVE_MMS;

    @PermissionDef(titleResId = R.string.str_default_permission, type = PermissionType.DANGEROUS_PERMISSION)
    public static final String RECEIVE_WAP_PUSH = android.Manifest.permission.RECEIVE_WAP_PUSH;


    /**
     * READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE close the dangerous group. Every constant
     * from GET_ACCOUNTS down to here is typed DANGEROUS_PERMISSION.
     */
    @PermissionDef(categoryResId = R.string.str_permission_EXTERNAL_STORAGE,
            titleResId = R.string.str_permission_READ_EXTERNAL_STORAGE,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String READ_EXTERNAL_STORAGE = android.Manifest.permission.READ_EXTERNAL_STORAGE;

    @PermissionDef(categoryResId = R.string.str_permission_EXTERNAL_STORAGE,
            titleResId = R.string.str_permission_WRITE_EXTERNAL_STORAGE,
            type = PermissionType.DANGEROUS_PERMISSION)
    public static final String WRITE_EXTERNAL_STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * 特殊权限
     * {@link #USAGE_STATS}
     * {@link #CAN_DRAW_OVERLAY}
     * {@link #NOTIFICATION}
     * {@link #ACCESSIBILITY_SERVICE}
     * {@link #AUTO_RUN}
     * {@link #TYPE_TOAST_WINDOW}
     * {@link #PACKAGE_INSTALL}
     */

    @PermissionDef(titleResId = R.string.str_permission_USAGE_STATS, type = PermissionType.SETTING_PERMISSION)
    public static final String USAGE_STATS = "USAGE_STATS";

    //悬浮框权限
    @PermissionDef(titleResId = R.string.str_permission_CAN_DRAW_OVERLAY, type = PermissionType.SETTING_PERMISSION)
    public static final String CAN_DRAW_OVERLAY = "CAN_DRAW_OVERLAY";


    /**
     * Each setting constant uses its own name as its value. None of them can match an
     * android.permission string above, so both kinds can share one String list, as the test
     * request does.
     */
    @PermissionDef(titleResId = R.string.str_permission_NOTIFICATION, type = PermissionType.SETTING_PERMISSION)
    public static final String NOTIFICATION = "NOTIFICATION";


    //辅助功能权限
    @PermissionDef(titleResId = R.string.str_permission_ACCESSIBILITY_SERVICE, type = PermissionType.SETTING_PERMISSION)
    public static final String ACCESSIBILITY_SERVICE = "ACCESSIBILITY_SERVICE";


    //自启动管理权限
    @PermissionDef(titleResId = R.string.str_permission_AUTO_RUN, type = PermissionType.SETTING_PERMISSION)
    public static final String AUTO_RUN = "AUTO_RUN";


    //弹出提示窗口权限
    @PermissionDef(titleResId = R.string.str_permission_TYPE_TOAST_WINDOW, type = PermissionType.SETTING_PERMISSION)
    public static final String TYPE_TOAST_WINDOW = "TYPE_TOAST_WINDOW";


    //弹出软件安装权限
    @PermissionDef(titleResId = R.string.str_permission_SOFT_INSTALL, type = PermissionType.SETTING_PERMISSION)
    public static final String PACKAGE_INSTALL = "PACKAGE_INSTALL";

    //进程保护权限
    @PermissionDef(titleResId = R.string.str_permission_PROCESS_PROTECT, type = PermissionType.SETTING_PERMISSION)
    public static final String PROCESS_PROTECT = "PROCESS_PROTECT";


    //test
    private static void test(final Activity activity) {
        // The whole request is posted through MainThread2 rather than run inline. The activity
        // parameter is final so that the anonymous Runnable can capture it.
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                // The request mixes two dangerous permissions with the setting permission AUTO_RUN
                // in one list. permissionDetailRationale supplies three resource ids, the same
                // count as the requested permissions.
                new PermissionRequest.PermissionRequestBuilder()
                        .permissions(Permission.CAMERA, Permission.READ_CONTACTS, Permission.AUTO_RUN)
                        .with(activity)
                        .rationaleTips(R.string.contact_permission_authorize_tips_content)
                        .permissionDetailRationale(new int[]{R.string.str_main_permission_rationale_for_contact, R.string.str_main_permission_rationale_for_calllog, R.string.str_main_permission_rationale_for_calllog})
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            // Neither callback method does more than log under TAG.
                            @Override
                            public void onAllowed() {
                                Logger.i(TAG, "onAllowed");
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                // deniedPermissions is appended through List.toString. For
                                // example, if only CAMERA is denied, the message ends with
                                // [android.permission.CAMERA].
                                Logger.i(TAG, "onDenied    " + deniedPermissions);
                            }
                        })
                        .build()
                        .request();


                // This runs as soon as request() returns, not from the callback. It logs what
                // isDangerousPermission reports for a manifest string whatever the outcome of the
                // request.
                Logger.i(TAG, "WRITE_CALENDAR is Dangerous : " + PermissionUtil.isDangerousPermission(android.Manifest.permission.WRITE_CALENDAR));
            }
        });

    }
}
