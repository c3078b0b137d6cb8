// Stand-in for the gallery photo-backup SDK's transfer engine (no registry serves it): the upload
// queue behind the tree's TransmitService. It keeps the upload entries (in store.TransmitStore),
// their states (UploadState codes) and the three observer groups (common, privacy, transfer
// station; an entry's sourceType picks its group: 1 privacy, 2 transfer station, 3 auto backup
// and anything else common), pauses, resumes, removes and pages through the entries, and tells
// the observers and the photo screens (ImageEvent 6) of each change. The SDK's backup server is
// not available here (the tree names none of its requests, addresses or formats, so nothing can
// take the uploads): queued entries wait while the engine has no transfer login, and with a
// login each upload attempt ends in UPLOAD_FAIL (onUploadError), to be resumed or recovered later.
package upload;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.ImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.gtssdk.internal.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.observer.ITransmitUploadObserver;
import com.tencent.gallerymanager.gtssdk.internal.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import events.ImageEvent;
import store.TransmitStore;

public class TransmitManager {
    private static final String TAG = "TransmitManager";

    public static final int TYPE_COMMON = 0;
    public static final int TYPE_PRIVACY = 1;
    public static final int TYPE_TRANSFER_STATION = 2;
    public static final int SOURCE_AUTO = 3;
    private static final int PAGE_SIZE = 50;

    private static final int START = 0;
    private static final int PAUSE = 1;
    private static final int RESUME = 2;
    private static final int ERROR = 3;
    private static final int REMOVE = 4;

    private final List<List<ITransmitUploadObserver>> observers = new ArrayList<>();
    private String account;

    public TransmitManager(Context context) {
        for (int i = 0; i < 3; i++) {
            observers.add(new ArrayList<ITransmitUploadObserver>());
        }
    }

    public void addCommonUploadObserver(ITransmitUploadObserver observer) {
        add(TYPE_COMMON, observer);
    }

    public void removeCommonUploadObserver(ITransmitUploadObserver observer) {
        remove(TYPE_COMMON, observer);
    }

    public void addPrivacyUploadObserver(ITransmitUploadObserver observer) {
        add(TYPE_PRIVACY, observer);
    }

    public void removePrivacyUploadObserver(ITransmitUploadObserver observer) {
        remove(TYPE_PRIVACY, observer);
    }

    public void addTransferStationUploadObserver(ITransmitUploadObserver observer) {
        add(TYPE_TRANSFER_STATION, observer);
    }

    public void removeTransferStationUploadObserver(ITransmitUploadObserver observer) {
        remove(TYPE_TRANSFER_STATION, observer);
    }

    private void add(int type, ITransmitUploadObserver observer) {
        List<ITransmitUploadObserver> group = observers.get(type);
        synchronized (group) {
            if (observer != null && !group.contains(observer)) {
                group.add(observer);
            }
        }
    }

    private void remove(int type, ITransmitUploadObserver observer) {
        List<ITransmitUploadObserver> group = observers.get(type);
        synchronized (group) {
            group.remove(observer);
        }
    }

    /** Queues the photos not queued yet and starts them. */
    public void uploadPhotos(List<UploadPhotoInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<UploadPhotoInfo> added = new ArrayList<>();
        List<UploadPhotoInfo> records = TransmitStore.records();
        synchronized (records) {
            for (UploadPhotoInfo info : list) {
                if (!records.contains(info)) {
                    UploadPhotoInfo entry = info.copy();
                    entry.uploadState = UploadState.WAITING.toInt();
                    records.add(entry);
                    added.add(entry);
                }
            }
        }
        notifyObservers(START, added);
        run(added);
    }

    /** The photos' upload attempt: without a transfer login they wait; the backup server is not available. */
    private void run(List<UploadPhotoInfo> entries) {
        if (entries.isEmpty() || !isLogin()) {
            return;
        }
        List<UploadPhotoInfo> failed = new ArrayList<>();
        for (UploadPhotoInfo entry : entries) {
            if (entry.uploadState == UploadState.WAITING.toInt()) {
                entry.uploadState = UploadState.UPLOAD_FAIL.toInt();
                failed.add(entry);
            }
        }
        notifyObservers(ERROR, failed);
    }

    public void onUploadEvent(List<UploadPhotoInfo> list) {
        uploadPhotos(list);
    }

    public void pauseUploadPhotos(List<UploadPhotoInfo> list) {
        notifyObservers(PAUSE, change(list, UploadState.UPLOAD_PAUSE, false));
    }

    public void pauseAllUploadPhotos() {
        pauseUploadPhotos(null);
    }

    public void resumeUploadPhotos(List<UploadPhotoInfo> list) {
        List<UploadPhotoInfo> resumed = change(list, UploadState.WAITING, true);
        notifyObservers(RESUME, resumed);
        run(resumed);
    }

    public void resumeAllUploadPhotos() {
        resumeUploadPhotos(null);
    }

    /** Queues the failed uploads again. */
    public void recoverUpload() {
        List<UploadPhotoInfo> failed = new ArrayList<>();
        List<UploadPhotoInfo> records = TransmitStore.records();
        synchronized (records) {
            for (UploadPhotoInfo entry : records) {
                if (entry.uploadState == UploadState.UPLOAD_FAIL.toInt()) {
                    failed.add(entry);
                }
            }
        }
        resumeUploadPhotos(failed);
    }

    /**
     * Moves the given entries (all when list is null) that are not uploaded to state: a pause
     * takes waiting, uploading and failed entries, a resume paused and failed ones.
     */
    private List<UploadPhotoInfo> change(List<UploadPhotoInfo> list, UploadState state, boolean resume) {
        List<UploadPhotoInfo> changed = new ArrayList<>();
        List<UploadPhotoInfo> records = TransmitStore.records();
        synchronized (records) {
            for (UploadPhotoInfo entry : records) {
                if (list != null && !list.contains(entry)) {
                    continue;
                }
                int current = entry.uploadState;
                boolean paused = current == UploadState.UPLOAD_PAUSE.toInt();
                boolean failed = current == UploadState.UPLOAD_FAIL.toInt();
                boolean active = current == UploadState.WAITING.toInt() || current == UploadState.UPLOADING.toInt();
                if (resume ? paused || failed : active || failed) {
                    entry.uploadState = state.toInt();
                    changed.add(entry);
                }
            }
        }
        return changed;
    }

    public void removeUploadPhotos(List<UploadPhotoInfo> list) {
        removeWhere(list, false, false);
    }

    public void removeAllUploadingPhotos() {
        removeWhere(null, false, false);
    }

    public void removeAllAutoUploadingPhotos() {
        removeWhere(null, true, false);
    }

    public void removeAllUploadedPhotos() {
        removeWhere(null, false, true);
    }

    /** Removes the given entries, or (list null) the not uploaded (auto-backup only) or the uploaded ones. */
    private void removeWhere(List<UploadPhotoInfo> list, boolean autoOnly, boolean uploaded) {
        List<UploadPhotoInfo> removed = new ArrayList<>();
        List<UploadPhotoInfo> records = TransmitStore.records();
        synchronized (records) {
            for (Iterator<UploadPhotoInfo> it = records.iterator(); it.hasNext(); ) {
                UploadPhotoInfo entry = it.next();
                boolean done = entry.uploadState == UploadState.UPLOADED.toInt();
                boolean match = list != null ? list.contains(entry)
                        : done == uploaded && (!autoOnly || entry.sourceType == SOURCE_AUTO);
                if (match) {
                    it.remove();
                    entry.uploadState = UploadState.NOT_UPLOAD.toInt();
                    removed.add(entry);
                }
            }
        }
        notifyObservers(REMOVE, removed);
    }

    /** Whether entries wait to be uploaded. */
    public boolean isUploadPreparing() {
        List<UploadPhotoInfo> records = TransmitStore.records();
        synchronized (records) {
            for (UploadPhotoInfo entry : records) {
                if (entry.uploadState == UploadState.WAITING.toInt()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Page pageIndex (from 0, PAGE_SIZE entries) of the entries of group type, as copies. */
    public List<UploadPhotoInfo> getUploadPhotos(int pageIndex, int type) {
        List<UploadPhotoInfo> group = entriesOf(type);
        List<UploadPhotoInfo> page = new ArrayList<>();
        for (int i = pageIndex * PAGE_SIZE; i >= 0 && i < group.size() && page.size() < PAGE_SIZE; i++) {
            page.add(group.get(i).copy());
        }
        return page;
    }

    public int getUploadPhotosPage(int type) {
        return (entriesOf(type).size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private List<UploadPhotoInfo> entriesOf(int type) {
        List<UploadPhotoInfo> group = new ArrayList<>();
        List<UploadPhotoInfo> records = TransmitStore.records();
        synchronized (records) {
            for (UploadPhotoInfo entry : records) {
                if (groupOf(entry) == type) {
                    group.add(entry);
                }
            }
        }
        return group;
    }

    private static int groupOf(UploadPhotoInfo entry) {
        return entry.sourceType == TYPE_PRIVACY || entry.sourceType == TYPE_TRANSFER_STATION
                ? entry.sourceType : TYPE_COMMON;
    }

    /** The transfer login; the entries waiting for it start. */
    public void login(String account, PMobileInfo info) {
        this.account = account;
        List<UploadPhotoInfo> waiting = new ArrayList<>();
        List<UploadPhotoInfo> records = TransmitStore.records();
        synchronized (records) {
            for (UploadPhotoInfo entry : records) {
                if (entry.uploadState == UploadState.WAITING.toInt()) {
                    waiting.add(entry);
                }
            }
        }
        run(waiting);
    }

    public void logout() {
        account = null;
    }

    public boolean isLogin() {
        return account != null;
    }

    /** A network came back: failed uploads are tried again. */
    public void onNetworkChanged(NetworkUtil.NetworkType networkType) {
        if (networkType != NetworkUtil.NetworkType.NONE) {
            recoverUpload();
        }
    }

    public void release() {
        for (List<ITransmitUploadObserver> group : observers) {
            synchronized (group) {
                group.clear();
            }
        }
    }

    private void notifyObservers(int what, List<UploadPhotoInfo> entries) {
        if (entries.isEmpty()) {
            return;
        }
        for (int type = 0; type < observers.size(); type++) {
            List<UploadPhotoInfo> mine = new ArrayList<>();
            for (UploadPhotoInfo entry : entries) {
                if (groupOf(entry) == type) {
                    mine.add(entry.copy());
                }
            }
            if (mine.isEmpty()) {
                continue;
            }
            List<ITransmitUploadObserver> group;
            synchronized (observers.get(type)) {
                group = new ArrayList<>(observers.get(type));
            }
            for (ITransmitUploadObserver observer : group) {
                try {
                    switch (what) {
                        case START:
                            observer.onUploadStart(mine);
                            break;
                        case PAUSE:
                            observer.onUploadPause(mine);
                            break;
                        case RESUME:
                            observer.onUploadResume(mine);
                            break;
                        case ERROR:
                            observer.onUploadError(mine);
                            break;
                        default:
                            observer.onUploadRemove(mine);
                            break;
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "observer gone", e);
                }
            }
        }
        List<ImageInfo> images = new ArrayList<>();
        for (UploadPhotoInfo entry : entries) {
            ImageInfo image = entry.toImageInfo();
            image.id = String.valueOf(entry.imageId);
            image.uploadState = entry.uploadState;
            images.add(image);
        }
        EventBus.getDefault().post(new ImageEvent(ImageEvent.UPLOAD_STATE_CHANGED, images));
    }
}
