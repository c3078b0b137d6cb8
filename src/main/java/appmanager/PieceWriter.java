package appmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * Starts the system uninstall of an installed app.
 */
public class PieceWriter {

    private static final String TAG = "PieceWriter";

    /**
     * Opens the system uninstall dialog for packageName. The request runs as a new task, so any
     * context will do.
     */
    public static void launchUninstall(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            FileLog.logError(TAG, "launchUninstall " + packageName + " " + e.toString());
        }
    }
}
