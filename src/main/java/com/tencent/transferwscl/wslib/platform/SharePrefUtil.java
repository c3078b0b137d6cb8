/*
 * Keeps app settings in one private SharedPreferences file, holding the key names as constants and
 * wrapping typed reads and writes. The file and a single shared editor are opened once in the
 * static initializer, so AppContextHolder.context must be set before this class is first touched.
 * Each setter writes through that editor and commits at once. Each getter returns the caller's
 * default when the key is absent.
 */
package com.tencent.transferwscl.wslib.platform;

import android.content.Context;
import android.content.SharedPreferences;

import bratetec.AppContextHolder;

//本地持久化存储数据的key及读写方法
public class SharePrefUtil {
    public static final String KEY_ALARM_TRY_TIME = "k_a_r_t";
    public static final String KEY_FIRST_USE = "key_first_use";
    public static final String KEY_IS_HAS_SEND_CHANNEL = "key_is_has_send_channel";
    public static final String KEY_IS_SMS_CHOOSE = "key_is_sms_choose";
    public static final String KEY_IS_CONTACT_CHOOSE = "key_is_contact_choose";
    public static final String KEY_IS_CALLLOG_CHOOSE = "key_is_calllog_choose";
    public static final String KEY_IS_CALENDAR_CHOOSE = "key_is_calendar_choose";
    public static final String KEY_IS_BOOKMARK_CHOOSE = "key_is_bookmark_choose";
    public static final String KEY_NEED_CHECK_NEW_SOFTWARE = "key_need_check_new_software";
    public static final String KEY_LAST_UPDATE_CHECK_TIME = "key_last_update_check_time";
    public static final String KEY_BASE64_USER_NAME = "k_b_u_n";
    public static final String KEY_SOUND_SWITCH = "k_s_w";
    public static final String KEY_SHOW_WIFI_TIP = "k_s_w_t";
    public static final String KEY_IS_FIRST_JUMP_FROM_BELNONOR_SECURE = "key_is_first_jump_from_belnonor_secure";

    private static SharedPreferences setting = null;
    /**
     * One editor reused by every setter, created only when the preferences object is non-null.
     */
    private static SharedPreferences.Editor editor = null;
    private static String SHARE_PREF_NAME = "we_share_setting";

    static {
        setting = AppContextHolder.context.getSharedPreferences(SHARE_PREF_NAME, Context.MODE_PRIVATE);
        if (setting != null) {
            editor = setting.edit();
        }
    }

    static public void setBoolean(String name, boolean value) {
        // commit() writes synchronously on the calling thread, so the value is stored when this
        // returns; its boolean result is ignored.
        editor.putBoolean(name, value).commit();
    }

    static public void setString(String name, String value) {
        editor.putString(name, value).commit();
    }

    static public void setLong(String name, long value) {
        editor.putLong(name, value).commit();
    }

    static public void setInt(String name, int value) {
        editor.putInt(name, value).commit();
    }

    /**
     * Reads go straight to the preferences object, so they see values already committed by the
     * setters above.
     */
    static public boolean getBoolean(String name, boolean defaultValue) {
        return setting.getBoolean(name, defaultValue);
    }

    static public String getString(String name, String defaultValue) {
        return setting.getString(name, defaultValue);
    }

    static public long getLong(String name, long defaultValue) {
        return setting.getLong(name, defaultValue);
    }

    static public int getInt(String name, int defaultValue) {
        return setting.getInt(name, defaultValue);
    }
}
