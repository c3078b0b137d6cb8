/*
 * Keeps storage and location readings cached and refreshes them on a background handler thread.
 * start gets a thread from the DataRefreshEvent service and posts message 1. Its handler reads the
 * external storage sizes and the best last-known location, then reposts itself. stop quits the
 * thread, which ends the cycle. The getters only return strings from the last refresh, so they are
 * null before it runs and after a read fails.
 */
package app.recommend2;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.StatFs;

import java.util.Locale;

public class DeviceStatsCollector {
    private String availableStorage;
    private Context context;
    private Handler handler;
    private String latitude;
    private Location lastLocation;
    private String longitude;
    private String storageUsageRatio;
    /**
     * Index 0 is the total size and index 1 the available size, both in megabytes; -1 means
     * unknown.
     */
    private long[] storageSizes = new long[]{-1, -1};
    private HandlerThread workerThread;

    private static long[] readStorageSizes() {
        long[] sizes = new long[]{-1, -1};
        try {
            // The Long variants of the StatFs getters need API 18, and the storage must be
            // mounted; otherwise both sizes stay -1.
            if (Build.VERSION.SDK_INT >= 18 && "mounted".equals(Environment.getExternalStorageState())) {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long blockSize = stat.getBlockSizeLong();
                // Bytes become MB through two integer divisions by 1024: 1,000,000 blocks of 4096
                // bytes is 4,096,000,000 bytes, which gives 3906 MB.
                sizes[0] = ((stat.getBlockCountLong() * blockSize) / 1024) / 1024;
                sizes[1] = ((blockSize * stat.getAvailableBlocksLong()) / 1024) / 1024;
            }
        } catch (Throwable th) {
        }
        return sizes;
    }


    public DeviceStatsCollector(Context context) {
        this.context = context;
    }

    private boolean isWorkerRunning() {
        // The handler only reschedules when both the thread and the handler are live; stop nulls
        // them, which ends the cycle.
        if (workerThread == null || !workerThread.isAlive() || handler == null) {
            return false;
        }
        return true;
    }

    private String availableStorageMb() {
        if (storageSizes[1] < 0) {
            return null;
        }
        return String.valueOf(storageSizes[1]);
    }

    private String storageUsageRatioValue() {
        if (storageSizes[0] < 0 || storageSizes[1] < 0) {
            return null;
        }
        double ratio = computeUsageRatio(storageSizes[0], storageSizes[1]);
        // The ratio is available divided by total: 2000 of 8000 MB gives 0.25, formatted "0.25".
        // Locale.US keeps the dot as decimal separator, and the -1 sentinel becomes null.
        if (ratio > 0.0d) {
            return String.format(Locale.US, "%.2f", new Object[]{Double.valueOf(ratio)});
        }
        return null;
    }

    private double longitudeValue() {
        return lastLocation == null ? -1.0d : lastLocation.getLongitude();
    }

    private double latitudeValue() {
        return lastLocation == null ? -1.0d : lastLocation.getLatitude();
    }

    private void refreshStorage() {
        // The sizes must be read first, because both derived strings come from them.
        storageSizes = readStorageSizes();
        availableStorage = availableStorageMb();
        storageUsageRatio = storageUsageRatioValue();
    }

    private void refreshLocation() {
        lastLocation = LocationHelper.getBestLastLocation(context);
        double lon = longitudeValue();
        // With no location, both stay null.
        longitude = lastLocation != null ? String.valueOf(lon) : null;
        double lat = latitudeValue();
        latitude = lastLocation != null ? String.valueOf(lat) : null;
    }

    public void start() {
        if (context == null) {
            return;
        }
        // Without a context, the service or a thread, start returns before any refresh is posted,
        // so every getter stays null.
        services.DataRefreshEvent event = service.ServiceLocator.get(services.DataRefreshEvent.class);
        if (event == null) {
            return;
        }

        this.workerThread = event.createThread(DeviceStatsCollector.class.getName());
        if (this.workerThread == null) {
            return;
        }
        this.workerThread.start();

        handler = new Handler(this.workerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Works from a local copy, so stop setting the field to null during the callback
                // cannot break the calls below.
                Handler h = handler;
                if (h != null && isWorkerRunning()) {
                    // Removes any queued refresh, so only the one posted below stays pending.
                    h.removeMessages(1);
                }

                if (msg.what == 1) {
                    try {
                        // Any failure is swallowed so that the reschedule below still runs.
                        refreshStorage();
                        refreshLocation();
                    } catch (Throwable th) {
                    }
                }

                // Refresh again every 30 minutes
                if (h != null && isWorkerRunning()) {
                    h.sendEmptyMessageDelayed(1, 1800000);
                }
                return true;
            }
        });
        // The first refresh runs right away on the worker thread.
        handler.sendEmptyMessage(1);
    }

    public void stop() {
        if (this.workerThread != null) {
            // Quitting the looper drops the pending delayed message, so no further refresh runs.
            this.workerThread.quit();
        }
        this.workerThread = null;
        handler = null;
    }

    public String getAvailableStorage() {
        return availableStorage;
    }

    public String getStorageUsageRatio() {
        return storageUsageRatio;
    }

    private static double computeUsageRatio(long totalMb, long availableMb) {
        // Unknown or zero sizes give -1, and so does available ≥ total: 8000 and 8000 give -1.
        if (totalMb <= 0 || availableMb <= 0 || availableMb >= totalMb) {
            return -1.0d;
        }
        return (1.0d * ((double) availableMb)) / ((double) totalMb);
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
