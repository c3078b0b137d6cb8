/*
 * Persists a running report count as an integer preference, which reads back as 0 when it was
 * never set.
 */
package sales.alliance;

import prefs.SharedPrefsSettings;

public class ReportCounter {

    public static void setReportCount(int count){
        SharedPrefsSettings.getInstance().putInt("O_A_P_GR", count);
    }
   public static int getReportCount(){
       return SharedPrefsSettings.getInstance().getInt("O_A_P_GR", 0);
   }
}
