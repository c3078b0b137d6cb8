package utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.tencent.ep.dococr.api.config.IPermissionService;

import initializer.AppInitializer;

import java.util.List;

/**
 * Storage permission for the document-scan module's saves into the phone's pictures, asked through
 * the permission service the host hands the module (initializer.AppInitializer). From Android 10
 * the pictures are written through MediaStore, which needs no permission.
 */
public final class PermissionHelper {

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    private PermissionHelper() {
    }

    /**
     * False when the save may go on now; true when the permission is being asked for, and the
     * callback gets the answer. The context is the activity the request is made from.
     */
    public static boolean requestPermission(Context context, final PermissionCallback callback) {
        IPermissionService service = AppInitializer.getService().permissionService;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || service.hasSdPermission()) {
            return false;
        }
        service.requestPermission((Activity) context,
                new String[]{IPermissionService.PERMISSION_WRITE_EXTERNAL_STORAGE}, null,
                new IPermissionService.RequestCallback() {
                    @Override
                    public void onAllowed() {
                        callback.onResult(true);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissionList) {
                        callback.onResult(false);
                    }
                });
        return true;
    }
}
