package browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * Opens a web address in the QQ browser app. The extras (the action and categories the browser
 * uses to come back to the caller) travel with the intent.
 */
public class BrowserLauncher {
    private static final String TAG = "BrowserLauncher";
    private static final String QQ_BROWSER = "com.tencent.mtt";

    /**
     * 0 when the browser was started; 1 when it is not installed; 2 when it could not be started
     * (or url is empty), so the caller can fall back to another way of opening the address.
     */
    public static int launch(Context context, String callerName, String url, Bundle extras) {
        if (context == null || TextUtils.isEmpty(url)) {
            return 2;
        }
        try {
            context.getPackageManager().getPackageInfo(QQ_BROWSER, 0);
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.logInfo(TAG, "launch() no browser, caller " + callerName);
            return 1;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(QQ_BROWSER);
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return 0;
        } catch (Exception e) {
            FileLog.logError(TAG, "launch() caller " + callerName + ", " + e.toString());
            return 2;
        }
    }
}
