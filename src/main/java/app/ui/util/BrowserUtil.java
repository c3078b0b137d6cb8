/*
 * Opens a URL first through BrowserLauncher with an extras bundle that names the given action and
 * categories, and falls back to a plain VIEW intent when that launcher call returns any nonzero
 * value.
 */
package app.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.util.UrlWrapper;
import com.tencent.wscl.wslib.platform.FileLog;
import browser.BrowserLauncher;

public class BrowserUtil {
    public static void openUrl(String url, Context context, String action, String category) {
        if (url == null) {
            return;
        }
        try {
            // Literal plus signs are escaped to %2b so a receiver that decodes + as a space keeps
            // the plus: a+b becomes a%2bb. If the replace throws, the error is only logged and the
            // unchanged URL is used.
            url = url.replaceAll("\\+", "%2b");
        } catch (Exception e) {
            FileLog.logError("QQBrowserUtil", "openQQBrower(), url replace e = " + e.toString());
        }
        Bundle extras = new Bundle();
        extras.putString("ACTION", action);
        extras.putStringArray("CATEGORYS", new String[]{"android.intent.category.DEFAULT", category});
        if (BrowserLauncher.launch(context, context.getClass().getName(), url, extras) != 0) {
            Uri contentUrl = Uri.parse(new UrlWrapper(url).toString());
            try {
                Intent intent = new Intent("android.intent.action.VIEW", contentUrl);
                // A new-task flag is needed because the context may not be an Activity, and
                // starting an activity from a non-Activity context requires it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                FileLog.logError("QQBrowserUtil", "openQQBrower(), " + e2.toString());
            }
        }
    }
}
