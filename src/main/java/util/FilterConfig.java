package util;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;

/**
 * The document scanner's filter settings: the filter a new page gets.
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

    private static SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
