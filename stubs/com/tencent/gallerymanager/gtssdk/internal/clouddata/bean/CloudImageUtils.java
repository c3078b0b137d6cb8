// Stand-in for the gallery photo-backup SDK's CloudImageUtils (no registry serves it): questions
// asked about an image bean (video or image, local copy, backup and download state, taken date)
// and resolving a content URI to a file path.
package com.tencent.gallerymanager.gtssdk.internal.clouddata.bean;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.gallerymanager.gtssdk.internal.photobackup.sdk.object.UploadState;

import java.io.File;
import java.util.Locale;

public final class CloudImageUtils {
    /** AbsImageInfo.state of a cloud image whose file is being downloaded. */
    public static final int STATE_DOWNLOADING = 1;

    private CloudImageUtils() {
    }

    /** The file path behind a content URI, or null when the provider has none. */
    public static String getPathFromUri(Uri uri, ContentResolver resolver) {
        if (uri == null || resolver == null) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Video by media type code (16-18), by mime type, or else by file extension. */
    public static boolean isVideo(AbsImageInfo info) {
        if (info == null) {
            return false;
        }
        if (info.mediaType >= 16 && info.mediaType <= 18) {
            return true;
        }
        if (!TextUtils.isEmpty(info.mimeType)) {
            return info.mimeType.toLowerCase(Locale.US).startsWith("video/");
        }
        String name = !TextUtils.isEmpty(info.path) ? info.path : info.filePath;
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String upper = name.toUpperCase(Locale.US);
        return upper.endsWith(".MP4") || upper.endsWith(".3GP") || upper.endsWith(".MOV");
    }

    public static boolean isImage(AbsImageInfo info) {
        return info != null && !isVideo(info);
    }

    /** Taken time in milliseconds: dateTaken, else the add time, else the modify time. */
    public static long getTakenDate(AbsImageInfo info) {
        if (info.dateTaken > 0) {
            return info.dateTaken;
        }
        if (info.addTime > 0) {
            return info.addTime;
        }
        return info.modifyTime;
    }

    public static boolean isDownloading(AbsImageInfo info) {
        return info != null && info.state == STATE_DOWNLOADING;
    }

    /** True when the image has a file on this device. */
    public static boolean hasLocalCopy(AbsImageInfo info) {
        return info != null && !TextUtils.isEmpty(info.localPath) && new File(info.localPath).exists();
    }

    public static boolean isBackedUp(AbsImageInfo info) {
        return info != null && info.uploadState == UploadState.UPLOADED.toInt();
    }

    /**
     * Original-quality cloud images are cached as fetched data rather than through the
     * automatic choice.
     */
    public static boolean needsAlternateCache(AbsImageInfo info) {
        return info != null && info.isCloudImage() && info.originLevel > 0;
    }
}
