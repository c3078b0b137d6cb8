/*
 * Records millisecond timestamps for named startup sequences and reports them once as one
 * analytics event. startMonitor opens a list for a target and stores the first stamp,
 * recordTimestamp appends more, and uploadBootTime adds a closing stamp, maps the list onto keys
 * B0 to B28 with device and first-run fields, sends it through UserAction and clears all lists.
 * The map and the enabled flag are static and shared by every caller, so the most recent
 * startMonitor decides whether an upload happens.
 */
package app.ui.util;

import com.tencent.beacon.event.UserAction;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.device.ConfigFacade;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BootTimeMonitor {
    private static String TAG = "ah";
    /**
     * Key is the target name; each value holds millisecond timestamps in the order they were
     * recorded.
     */
    private static Map<String, List<Long>> timestamps = new HashMap<String, List<Long>>();
    private static boolean enabled = false;

    public static void startMonitor(String target, boolean enable) {
        // Set before the blank and duplicate checks, so even a rejected call changes whether a
        // later upload is sent.
        enabled = enable;
        if(StringUtil.isBlank(target)) {
            return;
        }
        // A second start for the same target keeps the existing list rather than restarting it.
        if(isMonitoring(target)) {
            FileLog.logInfo(TAG, "containsKey : " + target + "  return");
            return;
        }
        timestamps.put(target, new ArrayList<Long>());
        recordTimestamp(target);
    }
    
    public static boolean isMonitoring(String target) {
        return timestamps.containsKey(target);
    }
    
    public static void recordTimestamp(String target) {
        List<Long> list = timestamps.get(target);
        if(list == null) {
            return;
        }
        list.add(System.currentTimeMillis());
    }
    
    public static void uploadBootTime(String target) {
        FileLog.logInfo(TAG, "timeUpLoad");
        if(!enabled) {
            return;
        }
        try {
            List<Long> list = timestamps.get(target);
            if(list == null || list.size() == 0) {
                return;
            }
            // The closing timestamp is added here, so the list size used below includes it.
            recordTimestamp(target);
            Map<String, String> bootTime = new HashMap<String, String>();
            //机型
            bootTime.put("Boot_Time_Monitor_Machine_Type", PlatformInfo.getModel());
            bootTime.put("Boot_Time_Monitor_LC", ConfigFacade.getSyncedText());
            //是否首次启动
            int firstRun = SharedPrefsSettings.getInstance().getInt("SOFT_IS_FIRST_RUN", 0);
            // A stored 0 or 1 both count as a first run; for example a stored 2 gives 0.
            int isFirstRun = (firstRun == 0 || firstRun == 1) ? 1 : 0;
            bootTime.put("Boot_Time_Monitor_Is_First_Run", Integer.toString(isFirstRun));
            FileLog.logInfo(TAG, "Boot_Time_Monitor_Is_First_Run  " + Integer.toString(isFirstRun));

            //是否热启动，时间戳个数不为29即为热启动
            int isHotBoot = list.size() != 29 ? 1 : 0;
            bootTime.put("Boot_Time_Monitor_Is_Hot_Boot", Integer.toString(isHotBoot));
            FileLog.logInfo(TAG, "Boot_Time_Monitor_Is_Hot_Boot  " + Integer.toString(isHotBoot));

            //热启动的B22之前的时间戳均为0
            int hotBootAdd = (isHotBoot == 1) ? 22 : 0;
            
            FileLog.logInfo(TAG, Integer.toString(list.size()));
            // Example: a list of 7 stamps is hot, so the offset is 22, B0 to B21 are "0" and B22
            // to B28 take list entries 0 to 6; a list of exactly 29 fills B0 to B28 directly.
            for(int i = 0; i < 29; i++) {
                String key = "B" + Integer.toString(i);
                int start = hotBootAdd;
                if(i >= start) {
                    bootTime.put(key, Long.toString(list.get(i - start)));
                    FileLog.logInfo(TAG, key + "  " + Long.toString(list.get(i - start)));
                } else {
                    bootTime.put(key, "0");
                    FileLog.logInfo(TAG, key + "  " + Integer.toString(0));
                }
                // Logs the gap to the previous stamp only when both entries come from the list, so
                // i equal to the offset is skipped.
                if(i > 0 && i > start) {
                    FileLog.logInfo(TAG + "Result", Integer.toString(i) + "  : " + Long.toString(list.get(i - start) - list.get(i - start - 1)));
                }
            }
            FileLog.logInfo(TAG + "Result", "spend:  " + Long.toString(list.get(list.size() - 1) - list.get(0)));
            FileLog.logInfo(TAG, bootTime.toString());
            UserAction.onUserAction("Boot_Time_Monitor", true, -1, -1, bootTime, true);
            // Clears every target, not only this one; any exception above is printed and skips
            // this clear.
            timestamps.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
