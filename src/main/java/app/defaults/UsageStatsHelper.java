/*
 * Reads app usage statistics to tell whether they are accessible and which package was used most
 * recently. queryUsageStats is the single entry to the system service and yields null below API 21
 * or on any failure, so callers treat null and an empty list alike. getTopPackage keeps its last
 * answer in two static fields and reuses it while lookups keep coming within five minutes.
 */
package app.defaults;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.Calendar;
import java.util.List;

public class UsageStatsHelper {
    private static final String TAG = "i";

    /**
     * Time of the last reset or successful lookup. It starts at zero, so the first getTopPackage
     * call always resets.
     */
    private static long lastQueryTime;
    private static String lastTopPackage;

    /**
     * A non-empty yearly list over the last twelve months counts as access. Without one, API
     * levels below 21 and one specific device model with one display build still count as access.
     */
    public static boolean hasUsageStatsAccess(){
        long endTime = Calendar.getInstance().getTimeInMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        long beginTime = calendar.getTimeInMillis();

        List<UsageStats> statsList = queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, beginTime, endTime);
        if(statsList != null && statsList.size() > 0){
            // can get statslist
            FileLog.logInfo(TAG, "usage way is OK");
            return true;
        }

        if (Build.VERSION.SDK_INT < 21){
            return true;
        }

        if (PlatformInfo.getModel().equals("NX563J") && Build.DISPLAY.equals("Flyme 6.8.1.28R beta")){
            return true;
        }
        return false;
    }

    public static String getTopPackage(Context context) {
        boolean needInit = false;
        long begin = System.currentTimeMillis() - 5000;
        long currentTime = System.currentTimeMillis();
        long timeGap = currentTime - lastQueryTime;
        // A gap of five minutes or more forces a reset, and so does a negative gap from a clock
        // moved backwards.
        if (timeGap < 0 || timeGap >= 5* 60 * 1000) {
            needInit = true;
        }
        if(needInit){
            // On reset the window widens by three hours. Called at time t, it spans
            // t-5,000-10,800,000 ms to now instead of the last 5 seconds, and the cached package
            // is dropped.
            begin = begin - 3*60*60*1000;
            lastQueryTime = currentTime;
            lastTopPackage = null;
        }

        List<UsageStats> statsList = queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, System.currentTimeMillis());
        String tpn=null;
        if(statsList != null && statsList.size() > 0){
            // Starting at zero skips entries whose last-use time is zero or earlier; on equal
            // times the earlier entry in the list wins.
            long max = 0;
            for(UsageStats ustats:statsList){
                if(ustats.getLastTimeUsed() > max){
                    tpn = ustats.getPackageName();
                    max = ustats.getLastTimeUsed();
                }
            }
        }

        if(tpn!=null) {
            lastQueryTime = currentTime;
            lastTopPackage = tpn;
            return tpn;
        } else {
            // With no fresh result, the cached package is returned only when no reset happened on
            // this call.
            if(!needInit && !TextUtils.isEmpty(lastTopPackage)){
                return lastTopPackage;
            } else {
                return null;
            }
        }
    }

    /**
     * Uses the static AppContext.context rather than a caller's context. A failure there, like any
     * exception in this block, is printed and yields null.
     */
    public static List<UsageStats> queryUsageStats(int intervalType, long beginTime, long endTime){
        List<UsageStats> statsList = null;

        if (Build.VERSION.SDK_INT >= 21) {
            try {
                UsageStatsManager usageStatsManager = (UsageStatsManager) AppContext.context.getSystemService(Context.USAGE_STATS_SERVICE);
                if (usageStatsManager == null){
                    return null;
                } else {
                    statsList = usageStatsManager.queryUsageStats(intervalType, beginTime, endTime);
                    return statsList;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

}
