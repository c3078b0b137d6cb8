package utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import app.util4.ToastHelper;

/**
 * Hands content to a chosen screen of another app (a chat app's share page) through ACTION_SEND.
 */
public final class ShareIntentLauncher {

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
}
