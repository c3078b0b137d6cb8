package app.alarm;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.net.URISyntaxException;

/**
 * Keeps the intent of a scheduled background alarm in the settings, as an intent URI stored next
 * to the alarm's own parameters, so the alarm can be rebuilt after the process restarts.
 */
final class ActivityItem {

    private static final String TAG = "ActivityItem";

    private ActivityItem() {
    }

    /**
     * Stores the intent under the alarm's key; a null intent removes what was stored.
     */
    static void save(String moduleId, Intent intent) {
        String value = intent == null ? "" : intent.toUri(Intent.URI_INTENT_SCHEME);
        SharedPrefsSettings.getInstance().putString(moduleId + "_intent", value);
    }

    /**
     * The intent stored under the alarm's key, or null when none is stored or it cannot be parsed.
     */
    static Intent load(String moduleId) {
        String value = SharedPrefsSettings.getInstance().getString(moduleId + "_intent", "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Intent.parseUri(value, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            FileLog.logError(TAG, "load " + e.toString());
            return null;
        }
    }
}
