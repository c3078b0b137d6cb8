/*
 * Gives static access to one SharedPreferences file, opened once when the class is first used, and
 * defines the key names and value constants other classes store in it. A single Editor created at
 * that time serves every setter. Each setter calls commit, which writes to disk synchronously
 * before returning. Getters return the caller's default when a key is absent.
 */
package com.tencent.transfer.tool;

import android.content.SharedPreferences;

import bratetec.AppContextHolder;

/**
 * application share preference存取数据帮助类
 */
public class SharePrefUtil {

    /**
     * Renaming this file makes every value stored under the old name unreachable.
     */
    private static String SHARE_PREF_NAME = "we_share_setting";

    private static SharedPreferences setting = null;
    /**
     * Shared by all setters and by every thread that calls them, including the root probe thread
     * in RootPermissionUtil.
     */
    private static SharedPreferences.Editor editor = null;

    static {
        // Mode 0 is Context.MODE_PRIVATE. AppContextHolder.context must be set before this class
        // is first used, or class initialization fails.
        setting = AppContextHolder.context.getSharedPreferences(SHARE_PREF_NAME,
                0);
        if (setting != null) {
            editor = setting.edit();
        }
    }

    /**
     * key► 命名手册：
     * 例：
     * 如果需要使用的key为 测试key
     * 设置key 为 test_key
     * 则 命名规则为 t_k
     * * */

    public final static String KEY_IS_FIRST_JUMP_FROM_BELNONOR_SECURE = "key_is_first_jump_from_belnonor_secure";

    public final static String KEY_SYSTEM_HAS_ROOT = "key_system_has_root";
    public final static String KEY_IS_APP_HAS_ROOT_PERMISSION = "key_is_app_has_root_permission";
    /**
     * Holds one of the three int modes below; RootPermissionUtil reads a missing key as
     * SILENT_INSTALL_FIRST_TIME.
     */
    public final static String KEY_ASK_FOR_SILENT_INSTALL = "key_silent_install";
    public final static int SILENT_INSTALL_FIRST_TIME = 0;//第一次询问自动安装ROOT权限
    public final static int SILENT_INSTALL_USER_ACCEPTED = 1;//用户接受
    public final static int SILENT_INSTALL_USER_DENIED = -1;//用户拒绝

    /**
     * key 是否发送过渠道号
     */
    public final static String KEY_IS_HAS_SEND_CHANNEL = "key_is_has_send_channel";

    /**
     * What is stored is the string value, not the constant name, so changing a value loses the
     * data saved under the old one.
     */
    public static final String IS_HAS_FINISH_TRANSFER = "I_H_F_T";

    public final static String KEY_BASE64_USER_NAME = "k_b_u_n";
    public final static String KEY_ALARM_TRY_TIME = "k_a_r_t";//闹钟尝试次数
    public final static String KEY_IMAGE_ADS_NO = "k_i_a_n";
    public final static String KEY_CONFIG_NEW_PHONE = "k_c_n_p";

    public static final String LOCAL_RECOMMEND_CONFIG = "LOCAL_RECOMMEND_CONFIG";
    public static final String ACCESSIBILITY_FILTER_ADAPTER_TEXT = "A_C_S_B_L_I_T_I_Y_F_L_T_E_R_A_T";

    /**
     * key  softbox是否显示过辅助功能的guide页面
     */
    public static final String OBTEREL_HAS_SHOW_ACCESIBILITY_GUIDE_BEFORE = "OBTEREL_HAS_SHOW_ACCESIBILITY_GUIDE_BEFORE";
    
    /**
     * key  softbox是否显示过9宫格的推荐页 
     */
    public static final String OBTEREL_HAS_SHOW_NINE_TOP_RECOMMEND_BEFORE = "OBTEREL_HAS_SHOW_NINE_TOP_RECOMMEND_BEFORE";
    
    /**
     * key  syncinit是否显示过9宫格的推荐页 
     */
    public static final String SYNCINIT_HAS_SHOW_NINE_TOP_RECOMMEND_BEFORE = "SYNCINIT_HAS_SHOW_NINE_TOP_RECOMMEND_BEFORE";

    
    /**
     * Package-private, so only classes in this package can use these two keys.
     */
    static final String IMEI_SAVE_4_1_5 = "I_S_4_1_5";
    static final String IMEI = "IMEI";
    public static final String DEFAULT_SMS_FOR_ANDROID_4_4 = "D_S_F_A_4_4";
    public static final String ACCESSIBILITY_INSTALLER_CLOUD_ADAPTER = "A_C_I_N_S_E_R_S_I_C_A_R_C_L_T_T";
    
    public static final String ACCESSIBILITY_INSTALLER_CLOUD_ADAPTER_CLASS_NAME = "ACCE_S_S_IBILITY_INSTALLER_CLOUD_A_S_E_F_FA_DW_E";
    public static final String ACCESSIBILITY_INSTALLER_REPORT_NOT_Listener = "ACCESSIBILITY_INSTALLER_REPORT_NOT_Listener";
    
    public static final String ACCESSIBILITY_INSTALL_CLICK_TEXT_CLOUD_ADAPTER = "A_C_S_I_C_A_R_C_L_T_T";
    public static final String ACCESSIBILITY_INSTALL_REPORT_BEFORE = "A_C_S_I_R_B_E";
    public static final String ACCESSIBILITY_INSTALL_REPORT_NOT_CLICK = "A_C_S_I_R_B_E_N_O_T_C_L_I";
    public static final String ACCESSIBILITY_NOT_COVER_INSTALLER_REPORT = "ACCESSIBILITY_NOT_COVER_INSTALLER_REPORT";
    public static final String ACCESSIBILITY_NOT_COVER_INSTALLER_REPORT_BOOLEAN = "ACCESSIBILITY_NOT_COVER_INSTALLER_REPORT_BOOLEAN";
    public static final String ACCESSIBILITY_NOT_COVER_TEXT_REPORT = "A_C_S_N_C_T_R_P_O_R_T";
    public static final String KEY_NEED_CHECK_NEW_SOFTWARE = "key_need_check_new_software";
    public static final String KEY_LAST_UPDATE_CHECK_TIME = "key_last_update_check_time";
    public static final String KEY_FIRST_USE = "key_first_use";
    public static final String HAD_OPEN_PERMMISSION_TURORIAL = "HAD_OPEN_PERMMISSION_TURORIAL";
    public final static String KEY_IS_SMS_CHOOSE = "key_is_sms_choose";
    public final static String KEY_IS_CALLLOG_CHOOSE = "key_is_calllog_choose";
    public final static String KEY_IS_CONTACT_CHOOSE = "key_is_contact_choose";
    public final static String KEY_IS_BOOKMARK_CHOOSE = "key_is_bookmark_choose";
    public final static String KEY_IS_CALENDAR_CHOOSE = "key_is_calendar_choose";
    /**
     * A boolean flag, not a preference key.
     */
    public static final boolean DATA_UPLOAD = true;
    public static final String ACCESSIBILITY_PERMISSION_DISPATHE = "ACCESSIBILITY_PERMISSION_DISPATHE";

    public static void setBoolean(String key, boolean value) {
        // commit returns whether the write succeeded, but that result is not passed back to the
        // caller.
        editor.putBoolean(key, value).commit();
    }

    public static void setString(String key, String value) {
        // A null value removes the key, so a later getString returns the default.
        editor.putString(key, value).commit();
    }

    public static void setLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    public static void setInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defaultV) {
        // Reading a key that was stored with a different type throws ClassCastException.
        return setting.getBoolean(key, defaultV);
    }

    public static String getString(String key, String defaultV) {
        return setting.getString(key, defaultV);
    }

    public static long getLong(String key, long defaultV) {
        return setting.getLong(key, defaultV);
    }

    public static int getInt(String key, int defaultV) {
        return setting.getInt(key, defaultV);
    }


}
