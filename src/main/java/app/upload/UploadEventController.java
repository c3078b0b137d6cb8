/*
 * Turns single upload and download transfer items into ItemDetail rows and forwards them, or error
 * messages, to one registered listener. Callers get the process-wide instance from getInstance and
 * attach a listener with setListener; notifyTransfer and notifyError then push results to that
 * listener. When no listener is set, the notify calls log at most and deliver nothing. Upload rows
 * get rank 1 and download rows rank 2, and each row's level is the numeric code from toStateCode.
 */
package app.upload;

import android.util.Log;

import app.cloud.model.ItemDetail;
import app.util4.CollectionUtils;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.FileRecordMapper;
import download.DownloadItem2;

import java.util.ArrayList;
import java.util.List;

public class UploadEventController {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile UploadEventController instance = null;

    public static UploadEventController getInstance() {
        // The unlocked check skips synchronisation once the instance exists. The second check
        // inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (UploadEventController.class) {
                if (instance == null) {
                    instance = new UploadEventController();
                }
            }
        }
        return instance;
    }


    public interface EventListener {
        void onItemsChanged(List<ItemDetail> list);

        void onError(String msg);


    }

    /**
     * Only one listener is held. setListener replaces it, and null detaches it, after which
     * notifications are dropped.
     */
    EventListener listener;

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    // Passes the transfer state of the given upload and download items to the listener
    public void notifyTransfer(UploadFileItem uploadFileItems, DownloadItem2 downloadFileItems) {
        // Each argument becomes a list of zero or one element, so the loops below handle at most
        // one upload and one download.
        List<UploadFileItem> uploadfiles = new ArrayList<>();
        List<DownloadItem2> downloadfiles = new ArrayList<>();

        if (uploadFileItems != null) {
            uploadfiles.add(uploadFileItems);
        }
        if (downloadFileItems != null) {
            downloadfiles.add(downloadFileItems);
        }

        // Counts are logged before the listener check, so they appear even when nothing is
        // delivered.
        Log.i("UploadEventController", "allSize: " + (uploadfiles.size() + downloadfiles.size()));
        Log.i("UploadEventController", "uploadFileItems: " + uploadfiles.size());
        Log.i("UploadEventController", "downloadFileItems: " + downloadfiles.size());
        List<ItemDetail> itemDetailList = new ArrayList<>();

        if (listener == null) {
            return;
        }

        if (!CollectionUtils.isCollectionEmpty(uploadfiles)) {
            for (UploadFileItem uploadFileItem : uploadfiles) {
                ItemDetail itemDetail = new ItemDetail();
                // An upload without fileInfo is skipped and yields no row.
                if (uploadFileItem == null || uploadFileItem.fileInfo == null) {
                    continue;
                }
                itemDetail.item = FileRecordMapper.toRecordFromTask(uploadFileItem);
                // The mapped record's cover is overwritten with the upload's remote path.
                itemDetail.item.cover = uploadFileItem.remotePath;

                // kind is 1 when extra data is present, and its label and count are copied;
                // otherwise kind is 0. Example: an IN_PROGRESS upload with extra gives kind 1,
                // rank 1 and level 1.
                if (uploadFileItem.fileInfo.extra != null) {
                    itemDetail.label = uploadFileItem.fileInfo.extra.label;
                    itemDetail.count = uploadFileItem.fileInfo.extra.count;
                    itemDetail.kind = 1;
                } else {
                    itemDetail.kind = 0;
                }
                itemDetail.rank = 1;
                itemDetail.level = toStateCode(uploadFileItem.state);
                itemDetailList.add(itemDetail);
            }
        }

        if (!CollectionUtils.isCollectionEmpty(downloadfiles)) {
            for (DownloadItem2 downloadFileItem : downloadfiles) {
                if (downloadFileItem == null) {
                    continue;
                }

                ItemDetail itemDetail = new ItemDetail();
                // Unlike uploads, a download with a null fileInfo still yields a row, which sets
                // only rank and level.
                if (downloadFileItem.fileInfo != null) {
                    itemDetail.item = downloadFileItem.fileInfo.toShareItem();

                    if (downloadFileItem.fileInfo.shareRequestItem != null) {
                        itemDetail.label = downloadFileItem.fileInfo.shareRequestItem.label;
                        itemDetail.count = downloadFileItem.fileInfo.shareRequestItem.count;
                        itemDetail.kind = 1;
                    } else {
                        itemDetail.kind = 0;
                    }
                }
                itemDetail.rank = 2;
                itemDetail.level = toStateCode(downloadFileItem.state);
                itemDetailList.add(itemDetail);
            }
        }

        // The listener is called even with an empty list, for example when both arguments were
        // null.
        listener.onItemsChanged(itemDetailList);
    }

    /**
     * Forwards the message unchanged when a listener is set; otherwise the message is dropped.
     */
    public void notifyError(String msg) {
        if (listener != null) {
            listener.onError(msg);
        }
    }

    // 0: waiting or unknown, 1: in progress, 2: paused, 3: completed, 4: failed
    private int toStateCode(TransferState state) {
        // A null state matches no branch and also yields 0.
        int codeState = 0;
        if (state == TransferState.IN_PROGRESS) {
            codeState = 1;
        } else if (state == TransferState.WAITING || state == TransferState.RESUMED_WAITING) {
            codeState = 0;
        } else if (state == TransferState.FAILED) {
            codeState = 4;
        } else if (state == TransferState.PAUSED) {
            codeState = 2;
        } else if (state == TransferState.COMPLETED) {
            codeState = 3;
        }
        return codeState;
    }

}
