package sync;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.gallerymanager.gtssdk.internal.account.AccountManager;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.ImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.object.UploadPhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import manager.CloudImageManager;
import store.TransmitStore;

/**
 * The phone's photos for the photo-backup screens, read from the media store: the whole timeline
 * (key "xx_media_type_timeline"), or the photos of one folder (key = the folder's path), newest
 * first, each with its state in the transfer queue.
 */
public class DataSyncManager {
    public static final String KEY_TIMELINE = "xx_media_type_timeline";

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.MIME_TYPE};

    private static DataSyncManager instance;

    public static synchronized DataSyncManager getInstance() {
        if (instance == null) {
            instance = new DataSyncManager();
        }
        return instance;
    }

    public List<ImageInfo> getImages(String key) {
        List<ImageInfo> images = new ArrayList<>();
        Context context = AccountManager.getInstance().getContext();
        if (context == null) {
            return images;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                if (!KEY_TIMELINE.equals(key) && !TextUtils.equals(new File(path).getParent(), key)) {
                    continue;
                }
                ImageInfo info = toImageInfo(cursor, path);
                info.uploadState = uploadStateOf(path);
                images.add(info);
            }
        } catch (RuntimeException e) {
            // No access to the media store: no photos.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }

    /**
     * Takes the photos the transfer queue has uploaded into the cloud photos and the transfer
     * station (CloudImageManager).
     */
    public void syncData() {
        List<UploadPhotoInfo> records = TransmitStore.records();
        List<CloudImageInfo> uploaded = new ArrayList<>();
        synchronized (records) {
            for (UploadPhotoInfo entry : records) {
                if (entry.uploadState == UploadState.UPLOADED.toInt()) {
                    CloudImageInfo info = entry.toCloudImageInfo();
                    info.path = entry.filePath;
                    info.sourceType = 9200002;
                    uploaded.add(info);
                }
            }
        }
        for (CloudImageInfo info : uploaded) {
            CloudImageManager.getInstance().addImage(info);
        }
    }

    /** The photo's state in the transfer queue; NOT_UPLOAD when it is not queued. */
    private static int uploadStateOf(String path) {
        List<UploadPhotoInfo> records = TransmitStore.records();
        synchronized (records) {
            for (UploadPhotoInfo entry : records) {
                if (path.equalsIgnoreCase(entry.filePath)) {
                    return entry.uploadState;
                }
            }
        }
        return UploadState.NOT_UPLOAD.toInt();
    }

    private static ImageInfo toImageInfo(Cursor cursor, String path) {
        ImageInfo info = new ImageInfo();
        long mediaId = cursor.getLong(0);
        info.id = String.valueOf(mediaId);
        info.path = path;
        info.filePath = path;
        info.width = cursor.getInt(3);
        info.height = cursor.getInt(4);
        info.takenTime = cursor.getLong(5);
        info.rotation = cursor.getInt(8);
        // ImageInfo keeps its own path and size fields beside the common ones of AbsImageInfo,
        // which the upload entries and thumbnails read.
        AbsImageInfo common = info;
        common.filePath = path;
        common.localPath = path;
        common.width = info.width;
        common.height = info.height;
        common.imageId = mediaId;
        common.size = cursor.getLong(2);
        common.dateTaken = info.takenTime;
        common.addedTime = cursor.getLong(6) * 1000L;
        common.modifyTime = cursor.getLong(7) * 1000L;
        common.orientation = info.rotation;
        common.mimeType = cursor.getString(9);
        common.fileName = new File(path).getName();
        return info;
    }
}
