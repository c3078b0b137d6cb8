package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import app.AppContext;
import com.tencent.belnonor.R;
import com.tencent.protocol.CloudFileInfo;

/**
 * Tells the user in the notification bar that a cloud file has been downloaded. Each file gets
 * its own notification, keyed by its name, so a second download of the same file replaces the
 * first one.
 */
public class DownloadNotifier {

    private static final String CHANNEL_ID = "CHANEL_IMPORTANCE";

    private static volatile DownloadNotifier instance;

    private DownloadNotifier() {
    }

    public static DownloadNotifier getInstance() {
        if (instance == null) {
            synchronized (DownloadNotifier.class) {
                if (instance == null) {
                    instance = new DownloadNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Posts "download finished" for the file. Nothing is posted without a context or a file name;
     * failures to post are printed and dropped.
     */
    public void notifyFinished(CloudFileInfo fileInfo) {
        Context context = AppContext.context;
        if (context == null || fileInfo == null || fileInfo.filename == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.icon_notification_common)
                .setContentTitle(fileInfo.filename)
                .setContentText("下载完成")
                .setTicker(fileInfo.filename + " 下载完成")
                .setAutoCancel(true);
        try {
            Notification notification = builder.build();
            manager.notify(fileInfo.filename.hashCode(), notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
