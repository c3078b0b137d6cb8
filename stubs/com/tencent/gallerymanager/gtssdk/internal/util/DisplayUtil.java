// Stand-in for the gallery photo-backup SDK's DisplayUtil (no registry serves it): the SDK's UI
// helpers (dp to pixels, app colours and strings, a short vibration, system-bar modes, playing a
// video bean in the system player), working on the app context.
package com.tencent.gallerymanager.gtssdk.internal.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;

import app.AppContext;

public final class DisplayUtil {
    private static final String TAG = "DisplayUtil";

    private DisplayUtil() {
    }

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppContext.context.getResources().getDisplayMetrics()));
    }

    public static int getColor(int colorResId) {
        return ContextCompat.getColor(AppContext.context, colorResId);
    }

    public static String getString(int stringResId) {
        return AppContext.context.getString(stringResId);
    }

    /** Vibrates for the given milliseconds when the device has a vibrator. */
    @SuppressWarnings("deprecation")
    public static void vibrate(long millis) {
        try {
            Vibrator vibrator = (Vibrator) AppContext.context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(millis);
            }
        } catch (Exception e) {
            Log.e(TAG, "vibrate failed", e);
        }
    }

    /** Hides (true) or shows the status bar of window. */
    @SuppressWarnings("deprecation")
    public static void setFullScreen(boolean fullScreen, Window window) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Dark status-bar icons (true) for light backgrounds, light icons otherwise. */
    @SuppressWarnings("deprecation")
    public static void setLightStatusBar(boolean darkText, Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Opens the video in the system player: a remote url directly, a local file through its
     * media-store entry.
     */
    public static void playVideo(FragmentActivity activity, AbsImageInfo info) {
        if (activity == null || info == null) {
            return;
        }
        String location = !TextUtils.isEmpty(info.localPath) ? info.localPath : info.path;
        if (TextUtils.isEmpty(location)) {
            return;
        }
        Uri uri;
        if (location.startsWith("http://") || location.startsWith("https://") || location.startsWith("content://")) {
            uri = Uri.parse(location);
        } else {
            uri = findVideoUri(activity, location);
        }
        if (uri == null) {
            Log.w(TAG, "no media entry for " + location);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(info.mimeType) ? "video/*" : info.mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no video player", e);
        }
    }

    private static Uri findVideoUri(Context context, String filePath) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        } catch (Exception e) {
            Log.e(TAG, "media query failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
