// Stand-in for the gallery photo-backup SDK's transfer cleaner (no registry serves it): when the
// transfer service ends, the finished (uploaded) entries leave the upload store.
package cleanup;

import com.tencent.gallerymanager.gtssdk.internal.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.object.UploadPhotoInfo;

import java.util.Iterator;
import java.util.List;

import store.TransmitStore;

public final class TransmitCleaner {

    private TransmitCleaner() {
    }

    public static void clean() {
        List<UploadPhotoInfo> records = TransmitStore.records();
        synchronized (records) {
            for (Iterator<UploadPhotoInfo> it = records.iterator(); it.hasNext(); ) {
                if (it.next().uploadState == UploadState.UPLOADED.toInt()) {
                    it.remove();
                }
            }
        }
    }
}
