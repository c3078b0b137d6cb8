/*
 * Helpers for media length: one turns a count of seconds into a clock string, the other reads a
 * video file's duration from its metadata.
 */
package com.tencent.belnonor.file.ui.photos.data;

import android.media.MediaMetadataRetriever;

import java.util.Locale;

public class MediaUtils {
    /**
     * Uses mm:ss under an hour and h:mm:ss from 3600 up. For example, 45 gives 00:45, 125 gives
     * 02:05 and 3725 gives 01:02:05, while zero or a negative value gives 00:00.
     */
    public static String formatDuration(long seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        if (seconds < 60) {
            return String.format(Locale.getDefault(), "00:%02d", seconds % 60);
        }

        if (seconds < 3600) {
            return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                seconds / 3600,
                seconds % 3600 / 60,
                seconds % 60
        );
    }

    /**
     * Returns the duration metadata, which MediaMetadataRetriever gives in milliseconds. It
     * returns 0 if the source cannot be opened, the key is missing (parseInt on null throws) or
     * the value is not an int. The retriever is released in every case.
     */
    public static int getVideoDuration(String mUri){
        int time =0 ;
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(mUri);
            time = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return time;
    }
}
