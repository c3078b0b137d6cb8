package utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import app.util4.ToastHelper;

/**
 * Hands content to a chosen screen of another app (a chat app's share page) through ACTION_SEND.
 */
public final class ShareIntentLauncher {

    /** The app's file provider (the document-scan module's ShareProvider in the manifest). */
    private static final String AUTHORITY = "com.tencent.belnonor.fileprovider";

    private ShareIntentLauncher() {
    }

    /** Sends the text to the app's screen; a toast when that screen cannot be opened. */
    public static void shareText(Context context, String text, String packageName, String activityName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setClassName(packageName, activityName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast("无法打开分享页面");
        }
    }

    /** Sends the picture file to the app's screen, readable through the file provider; a toast when that screen cannot be opened. */
    public static void shareImage(Context context, String path, String packageName, String activityName) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setClassName(packageName, activityName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast("无法打开分享页面");
        }
    }
}
