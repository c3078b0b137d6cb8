// Stand-in for the gallery photo-backup SDK's upload store (no registry serves it): the table of
// upload entries of the SDK's transfer queue. The SDK's upload database is not available here, so
// the entries are kept in memory while the transfer service runs; close() drops them.
package store;

import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.object.UploadPhotoInfo;

import java.util.ArrayList;
import java.util.List;

public final class TransmitStore {
    private static final List<UploadPhotoInfo> RECORDS = new ArrayList<>();

    private TransmitStore() {
    }

    /** The entries, in the order they were queued; callers lock on the list. */
    public static List<UploadPhotoInfo> records() {
        return RECORDS;
    }

    public static void close() {
        synchronized (RECORDS) {
            RECORDS.clear();
        }
    }
}
