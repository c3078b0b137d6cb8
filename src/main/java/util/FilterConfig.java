package util;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;

import com.tencent.ep.dococr.impl.scan.ScanPhotosModel;

import java.util.ArrayList;
import java.util.List;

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

    /** The filters a page can take, in the order the filter dialog lists them. */
    public List<FilterItem> getFilterItems() {
        List<FilterItem> items = new ArrayList<>();
        for (int type : new int[]{1, 2, 4, 3, 5}) {
            items.add(new FilterItem(type, new ScanPhotosModel.Filter(type).getLabel()));
        }
        return items;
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

    /** A filter: its type (as a page's filter keeps it) and its name. */
    public static class FilterItem {
        private final int type;
        private final String name;

        public FilterItem(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }

    private static SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
