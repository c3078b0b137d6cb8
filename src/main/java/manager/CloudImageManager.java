package manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudTransferStationImageInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;

import callback.SelectionCallback;
import model.ImageItem;
import shell.ShellImageInfo;
import source.SourceType;
import sync.DataSyncManager;
import thread.ThreadPool;

/**
 * The photos the gallery SDK knows in the cloud and those of its transfer station, by image id.
 * Viewers find the photo behind a shell here; the transfer station's list loads from here.
 */
public class CloudImageManager {
    private static volatile CloudImageManager instance;

    private final Map<String, CloudImageInfo> cloudImages = new LinkedHashMap<>();
    private final Map<String, CloudTransferStationImageInfo> stationImages = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SelectionCallback<ImageItem> callback;
    private Future<?> loading;

    public static CloudImageManager getInstance() {
        if (instance == null) {
            synchronized (CloudImageManager.class) {
                if (instance == null) {
                    instance = new CloudImageManager();
                }
            }
        }
        return instance;
    }

    /** Takes a cloud photo into the known photos and, as a copy, into the transfer station. */
    public synchronized void addImage(CloudImageInfo info) {
        if (info == null || TextUtils.isEmpty(info.getImageId())) {
            return;
        }
        cloudImages.put(info.getImageId(), info);
        stationImages.put(info.getImageId(), info instanceof CloudTransferStationImageInfo
                ? (CloudTransferStationImageInfo) info : new CloudTransferStationImageInfo(info));
    }

    public synchronized void setCallback(SelectionCallback<ImageItem> callback) {
        this.callback = callback;
    }

    /**
     * Brings the station up to date with the transfer queue, then hands its photos, newest
     * transfer first, to the callback on the main thread.
     */
    public synchronized void load() {
        stop();
        loading = ThreadPool.getInstance().getExecutor(SourceType.TRANSFER_STATION).submit(new Runnable() {
            @Override
            public void run() {
                DataSyncManager.getInstance().syncData();
                final ArrayList<ImageItem> items = getTransferStationItems();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SelectionCallback<ImageItem> target = callback;
                        if (target != null) {
                            target.onDataReady(items);
                        }
                    }
                });
            }
        });
    }

    /** The station's photos, newest transfer first. */
    public synchronized ArrayList<ImageItem> getTransferStationItems() {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (CloudTransferStationImageInfo info : stationImages.values()) {
            items.add(0, new ImageItem(info));
        }
        return items;
    }

    /** Drops a load that has not run yet. */
    public synchronized void stop() {
        if (loading != null) {
            loading.cancel(false);
            loading = null;
        }
    }

    public synchronized CloudTransferStationImageInfo findTransferStationImage(String key) {
        return key == null ? null : stationImages.get(key);
    }

    public synchronized CloudImageInfo findCloudImage(String key) {
        return key == null ? null : cloudImages.get(key);
    }

    /** A known cloud photo by key, as a transfer-station photo (a copy unless it is one). */
    public synchronized CloudTransferStationImageInfo findByKey(String key) {
        CloudImageInfo info = findCloudImage(key);
        if (info == null || info instanceof CloudTransferStationImageInfo) {
            return (CloudTransferStationImageInfo) info;
        }
        return new CloudTransferStationImageInfo(info);
    }

    /** The photo a shell carries, as a transfer-station photo; null for a shell without one. */
    public CloudTransferStationImageInfo findByShell(ShellImageInfo shell) {
        if (shell == null || shell.info == null) {
            return null;
        }
        return shell.info instanceof CloudTransferStationImageInfo
                ? (CloudTransferStationImageInfo) shell.info : new CloudTransferStationImageInfo(shell.info);
    }

    /** Puts the photo a shell carries into the transfer station and returns its station copy. */
    public synchronized CloudTransferStationImageInfo createTransferStationImage(ShellImageInfo shell) {
        if (shell == null || shell.info == null) {
            return null;
        }
        addImage(shell.info);
        return stationImages.get(shell.info.getImageId());
    }
}
