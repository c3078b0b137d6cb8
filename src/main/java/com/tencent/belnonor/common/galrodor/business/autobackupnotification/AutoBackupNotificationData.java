/*
 * Persists one pushed auto-backup notification config in shared preferences and serves it back
 * through static getters. saveConfig writes the display window, title, icon URL, content and
 * action switch, starts the large-image download, and calls parseAction. parseAction picks one of
 * three action types from the action string and stores that type's extras. The instance fields
 * only carry values from the push observer into saveConfig; the getters read preferences, never an
 * instance.
 */
package com.tencent.belnonor.common.galrodor.business.autobackupnotification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.AppContext;

import prefs.SharedPrefsSettings;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.qqpim.common.FileDownloader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 自动备份提醒实体类
 */
public class AutoBackupNotificationData {
    public GalroDorConfigEntry header;

    /**
     * Keys shared by the writers and getters below; renaming one strands values already saved
     * under the old key.
     */
    private static final String KEY_STARTTIME = "A_B_N_S_T";
    private static final String KEY_ENDTIME = "A_B_N_ST_T";
    private static final String KEY_ACTION_TYPE = "A_B_C_T";
    private static final String KEY_NATIVE_MODEL_NAME = "A_B_N_N_M";
    private static final String KEY_NATIVE_EXTRA = "A_B_N_N_E";
    private static final String KEY_H5_EXTRA = "A_B_N_H_E";
    private static final String KEY_NOTIFICATION_TITLE = "A_B_N_T";
    private static final String KEY_NOTIFICATION_ICON_URL = "A_B_N_TI";
    private static final String KEY_NOTIFICATION_CONTENT = "A_B_N_C";
    private static final String KEY_NOTIFICATION_ACTION_CODE = "A_B_N_A_C";
    /**
     * Not a preference key: saveConfig passes it to FileDownloader as the file name in the files
     * directory, and loadBitmap opens the same name through openFileInput.
     */
    private static final String KEY_NOTIFICATION_IMAGE_URL = "A_B_N_L";
    private static final String KEY_NOTIFICATION_DOWNLOAD_URL = "A_B_N_D_U";
    private static final String KEY_NOTIFICATION_DOWNLOAD_APP_NAME = "A_B_N_D_A";
    private static final String KEY_NOTIFICATION_DOWNLOAD_ICON_URL = "A_B_N_D_I";

    /**
     * Stored under KEY_ACTION_TYPE by parseAction; getActionType uses -1 as its default, which
     * none of these equal.
     */
    public static final int ACTION_TYPE_NATIVE = 0;
    public static final int ACTION_TYPE_DOWNLOAD = 1;
    public static final int ACTION_TYPE_H5 = 2;

    // 开始展现时间
    public int startTime;

    // 结束展现时间
    public int endTime;

    // 跳转动作参数
    public String actionParams;

    // 标题
    public String title;

    // 标题图标URL
    public String iconUrl;

    // 正文
    public String content;

    // 大图URL
    public String imageUrl;

    // 动作开关
    public int actionCode;

    /**
     * The window is written before parseAction, so if parseAction throws, as split does on a null
     * params, the window stays saved but the title, content, switch and image are not.
     */
    public static void saveConfig(int startTime, int endTime, String params, String title, String iconUrl, String content,
            String imageUrl, int actionCode) {
        SharedPrefsSettings.getInstance().putInt(KEY_STARTTIME, startTime);
        SharedPrefsSettings.getInstance().putInt(KEY_ENDTIME, endTime);

        parseAction(params);

        SharedPrefsSettings.getInstance().putString(KEY_NOTIFICATION_TITLE, title);
        SharedPrefsSettings.getInstance().putString(KEY_NOTIFICATION_ICON_URL, iconUrl);
        SharedPrefsSettings.getInstance().putString(KEY_NOTIFICATION_CONTENT, content);
        SharedPrefsSettings.getInstance().putInt(KEY_NOTIFICATION_ACTION_CODE, actionCode);
        FileDownloader.download(imageUrl, KEY_NOTIFICATION_IMAGE_URL,
                AppContext.context.getFilesDir().getPath());
    }

    /**
     * Times are unix seconds, and a start of 0 means none was saved. Both ends are inclusive: with
     * start 1000 and end 2000, now 1000 or 2000 gives true and 2001 gives false; an end read as 0
     * is already past.
     */
    public static final boolean isNotificationActive() {
        int startTime = SharedPrefsSettings.getInstance().getInt(KEY_STARTTIME, 0);
        if (startTime == 0) {
            return false;
        }

        int currentTime = (int) (System.currentTimeMillis() / 1000);

        if (currentTime < startTime) {
            return false;
        }

        int endTime = SharedPrefsSettings.getInstance().getInt(KEY_ENDTIME, 0);
        if (endTime < currentTime) {
            return false;
        }

        return true;
    }

    public static final int getActionType() {
        return SharedPrefsSettings.getInstance().getInt(KEY_ACTION_TYPE, -1);
    }

    public static final String getTitle() {
        return SharedPrefsSettings.getInstance().getString(KEY_NOTIFICATION_TITLE, "");
    }

    public static final String getIconUrl() {
        return SharedPrefsSettings.getInstance().getString(KEY_NOTIFICATION_ICON_URL, "");
    }

    public static final String getContent() {
        return SharedPrefsSettings.getInstance().getString(KEY_NOTIFICATION_CONTENT, "");
    }

    /**
     * Only a stored 1 enables the action; the default 0 and any other number disable it.
     */
    public static final boolean isActionEnabled() {
        int actionCode = SharedPrefsSettings.getInstance().getInt(KEY_NOTIFICATION_ACTION_CODE, 0);
        return actionCode == 1;
    }

    /**
     * Returns null when the file is missing, and BitmapFactory returns null for undecodable data.
     * The finally block runs after decodeStream has read the stream, so closing it does not cut
     * the decode short.
     */
    public static final Bitmap loadBitmap() {
        FileInputStream fis = null;
        try {
            fis = AppContext.context.openFileInput(KEY_NOTIFICATION_IMAGE_URL);
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static String getDownloadUrl() {
        return SharedPrefsSettings.getInstance().getString(KEY_NOTIFICATION_DOWNLOAD_URL, "");
    }

    public static String getDownloadAppName() {
        return SharedPrefsSettings.getInstance().getString(KEY_NOTIFICATION_DOWNLOAD_APP_NAME, "");
    }

    public static String getDownloadIconUrl() {
        return SharedPrefsSettings.getInstance().getString(KEY_NOTIFICATION_DOWNLOAD_ICON_URL, "");
    }

    public static String getH5Url() {
        return SharedPrefsSettings.getInstance().getString(KEY_H5_EXTRA, "");
    }

    private static final void parseAction(String params) {
        String KEY_ACTION = "action";

        // 格式是否正确
        String[] actionPairs = params.split("@@");
        Map<String, String> actionMap = new HashMap<String, String>(actionPairs.length);
        for (String actionPair : actionPairs) {
            int equalPos = actionPair.indexOf("=");
            // A pair with no '=', an empty key or an empty value ends parsing but keeps earlier
            // pairs, so "url=u@@x@@action=native" has no action; a missing or unknown action
            // writes nothing.
            if (equalPos == -1 || equalPos == 0 || equalPos == actionPair.length() - 1) {
                break;
            }

            String key = actionPair.substring(0, equalPos);
            actionMap.put(key, actionPair.substring(equalPos + 1));
        }

        String action = actionMap.get(KEY_ACTION);
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if ("native".equals(action)) {
            SharedPrefsSettings.getInstance()
                    .putString(KEY_NATIVE_MODEL_NAME, actionMap.get("modelname"));
            SharedPrefsSettings.getInstance().putString(KEY_NATIVE_EXTRA, actionMap.get("extra"));
            SharedPrefsSettings.getInstance().putInt(KEY_ACTION_TYPE, ACTION_TYPE_NATIVE);
        } else if ("download".equals(action)) {
            SharedPrefsSettings.getInstance().putString(KEY_NOTIFICATION_DOWNLOAD_URL,
                    actionMap.get("url"));

            SharedPrefsSettings.getInstance().putString(KEY_NOTIFICATION_DOWNLOAD_APP_NAME,
                    actionMap.get("app_name"));

            SharedPrefsSettings.getInstance().putString(KEY_NOTIFICATION_DOWNLOAD_ICON_URL,
                    actionMap.get("icon_url"));

            SharedPrefsSettings.getInstance().putInt(KEY_ACTION_TYPE, ACTION_TYPE_DOWNLOAD);
        } else if ("h5".equals(action)) {
            SharedPrefsSettings.getInstance().putInt(KEY_ACTION_TYPE, ACTION_TYPE_H5);

            // 保存"action=h5@@"之后的全部内容
            int h5Pos = ("@@" + params + "@@").indexOf("@@action=h5@@");
            String h5Extra = params.substring(Math.min(h5Pos + "action=h5@@".length(), params.length()));
            SharedPrefsSettings.getInstance().putString(KEY_H5_EXTRA, h5Extra);
        }
    }

    public static String getNativeModelName() {
        return SharedPrefsSettings.getInstance().getString(KEY_NATIVE_MODEL_NAME, "");
    }

    public static String getNativeExtra() {
        return SharedPrefsSettings.getInstance().getString(KEY_NATIVE_EXTRA, "");
    }
}
