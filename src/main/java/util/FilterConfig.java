package util;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;

/**
 * The document scanner's settings: the filter a new page gets and the camera bar's toggles.
 */
public final class FilterConfig {

    private static final String PREFS = "dococr_filter_config";
    private static final String KEY_DEFAULT = "default_filter_type";
    /** The filter a page gets when the user has chosen none. */
    private static final int DEFAULT_FILTER = 1;

    private static final FilterConfig INSTANCE = new FilterConfig();

    private FilterConfig() {
    }

    public static FilterConfig getInstance() {
        return INSTANCE;
    }

    public int getDefaultFilterType() {
        return prefs().getInt(KEY_DEFAULT, DEFAULT_FILTER);
    }

    /** The camera bar's multi-language recognition toggle. */
    public boolean isMulLangEnabled() {
        return prefs().getBoolean("CAMERA_MUL_LANG_TOGGLE", false);
    }

    /** The camera bar's grid-line toggle. */
    public boolean isGridLineEnabled() {
        return prefs().getBoolean("CAMERA_GRID_LINE_TOGGLE", false);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
