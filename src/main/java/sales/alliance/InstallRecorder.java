/*
 * Records a package as a valid install only when the last stored sales report timestamp falls on
 * today's calendar day. It also records each package name only once, by checking the names
 * MireVelStore already holds before inserting.
 */
package sales.alliance;

import com.tencent.wscl.wslib.platform.FileLog;
import mirevel.MireVelStore;
import sales.cache.SalesStorage;

import java.util.Calendar;

public class InstallRecorder {
    public void recordInstall(String packageName) {
        if(!isSameDay()){
            FileLog.logErrorByObject(this, "not same day!");
            return;
        }

        if(!MireVelStore.getInstalledPkgNames().contains(packageName)){
            FileLog.logInfoByObject(this, "有效安装 " + packageName );
            MireVelStore.insertRecord(packageName);
        }
    }

    /**
     * Compares year and day-of-year in the default time zone, so 23:59 and 00:01 the next day
     * count as different days even though they are two minutes apart.
     */
    private boolean isSameDay() {

        //上一次上报的时间
        long lastTime = SalesStorage.loadTimestamp();
        FileLog.logInfoByObject(SalesReporter.class,"lastTime:"+ lastTime);

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(lastTime);
        int lastYear = calendar.get(Calendar.YEAR);
        int lastDay = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTimeInMillis(System.currentTimeMillis());
        int curYear = calendar.get(Calendar.YEAR);
        int curDay = calendar.get(Calendar.DAY_OF_YEAR);
        FileLog.logInfoByObject(this, "last " + lastDay + " , cur " + curDay);
        //判断是否是同一天
        return lastYear == curYear && lastDay == curDay;

    }
}
