/*
 * Reads image and video rows from the external MediaStore whose file path contains a given string,
 * and turns each row into a PhotoInfo. Image rows go through PhotoInfoFactory.fromCursor and come
 * back in reverse query order. Video rows are read column by column, get a size fallback from the
 * file and a thumbnail path from the video thumbnail table, and then go through
 * PhotoInfoFactory.createVideoInfo. Both methods log each returned path and return an empty list
 * when the query yields no cursor.
 */
package com.tencent.belnonor.file.ui.photos.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaQuery {

    public static  List<PhotoInfo> getPhotosByPath(Context context,String path){
        List<PhotoInfo> photoInfos = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED
        };
        ContentResolver contentResolver = context.getContentResolver();
        // The LIKE pattern wraps path in % on both sides, so any file whose path contains it
        // anywhere matches, including files in subfolders; a % or _ inside path acts as a
        // wildcard. The sort order is null, which leaves row order to the provider.
        Cursor cursor = contentResolver.query(uri, projection, MediaStore.Images.Media.DATA + " like ? ", new String[]{"%" + path + "%"}, null);
        if (cursor != null) {
            try {
                // If fromCursor throws, the catch below logs it and the rows read so far are
                // returned in query order, without the reversal.
                if (cursor.moveToFirst()) {
                    do {
                        photoInfos.add(PhotoInfoFactory.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // reverse the query order
                List<PhotoInfo> newPhotoInfos = new ArrayList<>();
                // Counting down from the last index copies the rows back to front; an empty list
                // gives an empty result.
                for (int i = photoInfos.size() - 1; i > -1; i--) {
                    newPhotoInfos.add(photoInfos.get(i));
                }
                photoInfos = newPhotoInfos;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (PhotoInfo bean : photoInfos) {
            Log.i("ImgPathReader", "getPhotosByPath: "+bean.getLocalPath());
        }
        return photoInfos;
    }

    public static List<PhotoInfo> getVideosByPath(Context context,String path) {
        List<PhotoInfo> videos = new ArrayList<>();
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor videoCursor = contentResolver.query(videoUri, new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED,
        }, MediaStore.Images.Media.DATA + " like ? ", new String[]{"%" + path + "%"}, null);
        if (videoCursor != null) {
            // On a fresh cursor, moveToNext moves to the first row, so this loop visits every row,
            // or none when the result is empty.
            while (videoCursor.moveToNext()) {
                int id = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                int duration = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                String dataPath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                long size = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                // A negative size from the provider is replaced by the file's length on disk,
                // which is 0 if the file does not exist.
                if (size < 0) {
                    size = new File(dataPath).length();
                }
                String display_name = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                long date_modified = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));

                //缩略图
                MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND,
                        null);
                // Looks up rows for this video id in the thumbnail table. When several rows match,
                // the loop keeps the DATA of the last one; when none match, thumbPath stays an
                // empty string. The getThumbnail call just above discards the bitmap it returns.
                Cursor thumbCursor = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{"" + id}, null);
                String thumbPath = "";
                if (thumbCursor != null) {
                    while (thumbCursor.moveToNext()) {
                        thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    }
                    thumbCursor.close();
                }
                // duration is the provider's DURATION column read as an int, which MediaStore
                // stores in milliseconds.
                videos.add(PhotoInfoFactory.createVideoInfo(date_modified,dataPath, thumbPath, size, display_name,duration));
            }
            videoCursor.close();
        }

        for (PhotoInfo bean : videos) {
            Log.i("ImgPathReader", "getVideoByPath: "+bean.getLocalPath());
        }
        return videos;
    }


}
