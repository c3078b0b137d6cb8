package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gallerymanager.gtssdk.internal.account.AccountManager;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto.SelectCloudPhotoActivity;

import java.io.File;
import java.util.ArrayList;

import lifecycle.LifecycleHelper;
import manager.CloudImageManager;
import operation.OperationHelper;
import shell.ShellImageInfo;

/**
 * Starts what the gallery SDK's photo screens offer on their photos: sharing them to another app,
 * the photo select page that puts photos into the transfer station, and the SDK's transfer queue.
 */
public class ActionLauncher {

    /** Opens the photo select page, whose photos go to the transfer station. */
    public static void launchUpload(Activity activity, int stationCount) {
        SelectCloudPhotoActivity.startActivity(activity);
    }

    public static void openAddPage(Activity activity, int stationCount) {
        SelectCloudPhotoActivity.startActivity(activity);
    }

    /** Shares the station's photos that have a file on the phone. */
    public static void launchShare(Activity activity) {
        ArrayList<ShellImageInfo> shells = new ArrayList<ShellImageInfo>(CloudImageManager.getInstance().getTransferStationItems());
        launchWithImages(activity, shells, null, null);
    }

    /** Shares the selected photos; the callback hears the result, then that the work is over. */
    public static void startOperation(Activity activity, ArrayList<AbsImageInfo> selected, String key,
            OperationHelper.OperationCallback callback) {
        ArrayList<ShellImageInfo> shells = new ArrayList<>();
        for (AbsImageInfo info : selected) {
            if (info instanceof CloudImageInfo) {
                shells.add(new ShellImageInfo((CloudImageInfo) info));
            }
        }
        launchWithImages(activity, shells, null, null);
        if (callback != null) {
            callback.onSuccess(selected);
            callback.onFinish();
        }
    }

    /** Starts the SDK's transfer queue, which moves the station's photos. */
    public static void launch(Activity activity) {
        AccountManager.getInstance().startTransfer();
    }

    /**
     * Shares the photos of the shells that have a file on the phone through the system's chooser;
     * none with a file reports a failure. Nothing is reported once the screen is destroyed.
     */
    public static void launchWithImages(Activity activity, ArrayList<ShellImageInfo> shells, LifecycleHelper lifecycle,
            OperationHelper.OperationCallback callback) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ShellImageInfo shell : shells) {
            File file = shell == null ? null : localFile(shell.info);
            if (file != null) {
                uris.add(Uri.fromFile(file));
            }
        }
        boolean shared = !uris.isEmpty() && share(activity, uris);
        if (callback == null || (lifecycle != null && lifecycle.isDestroyed())) {
            return;
        }
        if (shared) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    static File localFile(CloudImageInfo info) {
        if (info == null) {
            return null;
        }
        for (String path : new String[]{info.localPath, info.path}) {
            if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                return new File(path);
            }
        }
        return null;
    }

    static boolean share(Activity activity, ArrayList<Uri> uris) {
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("image/*");
        try {
            activity.startActivity(Intent.createChooser(intent, null));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
