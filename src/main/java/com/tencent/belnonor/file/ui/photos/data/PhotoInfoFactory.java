/*
 * Builds PhotoInfo objects from MediaStore data. One method reads the current row of an image
 * cursor and tags the result as type 10; the other takes video fields that have already been read
 * and tags the result as type 11, which isVideo recognises.
 */
package com.tencent.belnonor.file.ui.photos.data;

import android.database.Cursor;
import android.provider.MediaStore;

public class PhotoInfoFactory {

    /**
     * Reads the row the cursor is positioned on and does not move the cursor.
     * getColumnIndexOrThrow throws if any of the four columns is missing, so the query projection
     * must include all of them.
     */
    public static PhotoInfo fromCursor(Cursor cursor) {
        PhotoInfo photoInfo = new PhotoInfo();
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
        String localPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
        long fileModifyDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));

        photoInfo.setDisplayName(displayName);
        photoInfo.setLocalPath(localPath);
        photoInfo.setMediaType(10);
        // Size is read as a string and parsed. A null column gives 0, and a non-numeric value
        // makes Long.valueOf throw NumberFormatException.
        photoInfo.setSize(size == null ? 0L : Long.valueOf(size));
        photoInfo.setModifyTime(fileModifyDate);
        return photoInfo;
    }

    public static PhotoInfo createVideoInfo(long modifyTime,
                                            String localPath,
                                            String thumbPath,
                                            long fileSize,
                                            String displayName,
                                            int duration) {
        PhotoInfo info = new PhotoInfo();
        info.setModifyTime(modifyTime);
        info.setMediaType(11);
        info.setLocalPath(localPath);
        info.setThumbPath(thumbPath);
        info.setSize(fileSize);
        info.setDisplayName(displayName);
        // The int duration is widened to the long field unchanged.
        info.setDuration(duration);
        return info;
    }
}
