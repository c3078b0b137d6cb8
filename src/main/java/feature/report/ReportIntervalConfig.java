/*
 * Persists four report interval numbers as one comma-separated string in the private "SettingInfo"
 * preferences and parses them back. save writes the fields in the same order load reads them, so
 * the two must change together.
 */
package feature.report;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;

/**
 * 报告上报间隔配置
 *
 * <p/>以 "longDays,shortDays,longHours,shortHours" 的形式保存在SettingInfo中
 */
public class ReportIntervalConfig {

    public int longHours;
    public int shortHours;
    public int longDays;
    public int shortDays;

    public void save() {
        String wuf = longDays + "," + shortDays + "," + longHours + "," + shortHours;
        SharedPreferences sharedPreferences = AppContext.context.getSharedPreferences("SettingInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editadd = sharedPreferences.edit();
        editadd.putString("KY_C_C_WU_F_C", wuf);
        // apply writes to disk asynchronously, while the in-memory preferences see the new value
        // at once.
        editadd.apply();
    }

    public static ReportIntervalConfig load() {
        SharedPreferences sharedPreferences = AppContext.context.getSharedPreferences("SettingInfo", Context.MODE_PRIVATE);
        String wusr_f_c = sharedPreferences.getString("KY_C_C_WU_F_C", "");
        String[] wufArray = wusr_f_c.split(",");
        // With nothing saved, the empty string splits to a single element, so load returns null
        // and callers keep their defaults; a non-numeric part throws NumberFormatException out of
        // load.
        if (wufArray.length >= 4) {
            ReportIntervalConfig config = new ReportIntervalConfig();
            config.longDays = Integer.parseInt(wufArray[0]);
            config.shortDays = Integer.parseInt(wufArray[1]);
            config.longHours = Integer.parseInt(wufArray[2]);
            config.shortHours = Integer.parseInt(wufArray[3]);
            return config;
        } else {
            return null;
        }
    }
}
