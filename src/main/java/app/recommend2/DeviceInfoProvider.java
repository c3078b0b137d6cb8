/*
 * A process-wide singleton that gathers device features into a map keyed by numeric ids: available
 * storage, storage usage ratio, network type, battery level, longitude and latitude. init stores
 * the application context and creates the instance, whose three monitors are built from that
 * context; the storage and location collector is then started. collect only reads the values the
 * monitors have already cached, so it does no slow I/O itself. release stops every monitor and
 * drops both the instance and the context, so the next getInstance builds new monitors.
 */
package app.recommend2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoProvider {
    private static Context appContext;
    private static final int[] cidKeys = new int[]{10001, 10002, 110001, 10003, 10004, 20001, 20002};
    private static volatile DeviceInfoProvider instance = null;
    /**
     * These initializers run in the private constructor and capture appContext at that moment. If
     * getInstance is called before init, all three monitors get a null context and report nothing.
     */
    private BatteryMonitor batteryMonitor = new BatteryMonitor(appContext);
    private DeviceStatsCollector deviceStats = new DeviceStatsCollector(appContext);
    private NetworkMonitor networkMonitor = new NetworkMonitor(appContext);

    private DeviceInfoProvider() {
    }

    public static void release() {
        if (instance != null) {
            instance.stopCollecting();
        }
        appContext = null;
        // With instance cleared, a later init or getInstance builds fresh monitors instead of
        // reusing unregistered ones.
        instance = null;
    }

    public static void init(Context c) {
        if (c == null) {
            return;
        }
        // The application context is kept so that the static field does not hold on to a
        // short-lived component.
        appContext = c.getApplicationContext();
        getInstance();
    }

    public static DeviceInfoProvider getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoProvider.class) {
                // This is double-checked locking. The volatile field lets threads that skip the
                // lock see the assigned instance.
                if (instance == null) {
                    instance = new DeviceInfoProvider();
                    instance.startCollecting();
                }
            }
        }
        return instance;
    }

    private void startCollecting() {
        // The battery and network monitors register in their constructors, so only the storage and
        // location collector needs an explicit start.
        if (deviceStats != null) {
            deviceStats.start();
        }
    }

    private void stopCollecting() {
        if (batteryMonitor != null) {
            batteryMonitor.unregister();
        }
        if (networkMonitor != null) {
            networkMonitor.unregister();
        }
        if (deviceStats != null) {
            deviceStats.stop();
        }
    }

    public Map<Integer, String> collect() {
        long start = System.currentTimeMillis();
        // Each feature goes in only when it is non-null, so the map holds just the values known
        // right now; it is empty before the first refresh or broadcast.
        Map<Integer, String> cidMap = new HashMap();
        String availableStorage = deviceStats.getAvailableStorage();
        if (availableStorage != null) {
            cidMap.put(Integer.valueOf(10002), availableStorage);
        }
        String storageUsageRatio = deviceStats.getStorageUsageRatio();
        if (storageUsageRatio != null) {
            cidMap.put(Integer.valueOf(10003), storageUsageRatio);
        }
        String netType = networkMonitor.getNetworkType();
        if (netType != null) {
            cidMap.put(Integer.valueOf(110001), netType);
        }
        String batteryLevel = batteryMonitor.getBatteryLevel();
        if (batteryLevel != null) {
            cidMap.put(Integer.valueOf(10001), batteryLevel);
        }
        String longitude = deviceStats.getLongitude();
        if (longitude != null) {
            cidMap.put(Integer.valueOf(20001), longitude);
        }
        String latitude = deviceStats.getLatitude();
        if (latitude != null) {
            cidMap.put(Integer.valueOf(20002), latitude);
        }
        // The time spent reading is reported, measured from the start taken above.
        rcmd.ReportUtil.reportFeatureCost(System.currentTimeMillis() - start);
        return cidMap;
    }
}
