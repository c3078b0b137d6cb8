package basedata;

import java.util.ArrayList;
import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * Keeps the base-data report items that the cloud command delivers, so the base-data report can
 * read them later.
 */
public class BaseDataReporter {

    private static final String KEY_REPORT_ITEMS = "base_data_report_items";

    /**
     * Replaces the stored items with the given ones. A null list stores an empty list.
     */
    public static void saveReportData(List<String> reportItems) {
        ArrayList<String> items = new ArrayList<String>();
        if (reportItems != null) {
            items.addAll(reportItems);
        }
        SharedPrefsSettings.getInstance().putStringList(KEY_REPORT_ITEMS, items);
    }
}
