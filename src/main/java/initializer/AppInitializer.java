package initializer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.belnonor.ui.FeedbackActivity;
import com.tencent.belnonor.ui.dococr.activity.CameraActivity;
import com.tencent.belnonor.ui.dococr.activity.DocDetailActivity;
import com.tencent.belnonor.ui.dococr.activity.DocScanDetailActivity;
import com.tencent.belnonor.ui.dococr.activity.EditOcrActivity;
import com.tencent.belnonor.ui.dococr.activity.EditPhotosActivity;
import com.tencent.belnonor.ui.dococr.activity.OcrDetailActivity;
import com.tencent.belnonor.ui.dococr.activity.PdfDetailActivity;
import com.tencent.belnonor.ui.dococr.activity.SaveActivity;
import com.tencent.ep.dococr.api.config.IPageService;
import com.tencent.ep.dococr.api.config.IPermissionService;
import com.tencent.ep.dococr.api.config.OcrService;
import com.tencent.vipcenter.VipJumpHelper;

import appcontext.AppContextHolder;

import executor.BackgroundExecutor;
import service.ServiceLocator;
import storage.TipType;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the document-scan module: run by each of its host activities before a page is
 * built. It hands the module the host's services once per process: the pages' activities (a page
 * opens another page through the page service), the permission checks, the executor its photos
 * use, and the app's VIP purchase and feedback pages.
 */
public final class AppInitializer {

    private static volatile OcrService service;
    private static Context appContext;

    private AppInitializer() {
    }

    public static synchronized void init(Context context) {
        if (service != null || context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        // the scan's photos drop their cached bitmaps on this executor
        ServiceLocator.register(BackgroundExecutor.class, BackgroundExecutor.getInstance());
        service = new OcrService.Builder()
                .page(new HostPageService())
                .permission(new HostPermissionService())
                .build();
        AppContextHolder.getInstance().setHostApi(new HostApi());
    }

    public static boolean isInitialized() {
        return service != null;
    }

    /** The services the host handed in; null before init. */
    public static OcrService getService() {
        return service;
    }

    /** Opens the host activity of each page id. */
    private static class HostPageService extends IPageService {

        @Override
        public boolean jumpPage(Activity activity, int pageId, Intent intent, int requestCode) {
            Class<?> target;
            switch (pageId) {
                case PageId.DOC_SCAN_DETAIL_PAGE:
                    target = DocScanDetailActivity.class;
                    break;
                case PageId.CAMERA_PAGE:
                    target = CameraActivity.class;
                    break;
                case PageId.EDIT_PHOTOS_PAGE:
                    target = EditPhotosActivity.class;
                    break;
                case PageId.SAVE_PAGE:
                    target = SaveActivity.class;
                    break;
                case PageId.PDF_DETAIL:
                    target = PdfDetailActivity.class;
                    break;
                case PageId.DOC_DETAIL:
                    target = DocDetailActivity.class;
                    break;
                case PageId.EDIT_OCR:
                    target = EditOcrActivity.class;
                    break;
                case PageId.OCR_DETAIL:
                    target = OcrDetailActivity.class;
                    break;
                default:
                    return false;
            }
            Intent jump = intent == null ? new Intent() : new Intent(intent);
            jump.setClass(activity, target);
            if (requestCode >= 0) {
                activity.startActivityForResult(jump, requestCode);
            } else {
                activity.startActivity(jump);
            }
            return true;
        }
    }

    /** Permission checks and requests through the platform. */
    private static class HostPermissionService implements IPermissionService {

        @Override
        public void requestPermission(Activity activity, String[] permissions, String reason, RequestCallback requestResult) {
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                requestResult.onAllowed();
                return;
            }
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), 0);
            requestResult.onDenied(denied);
        }

        @Override
        public boolean hasSdPermission() {
            return granted(PERMISSION_WRITE_EXTERNAL_STORAGE);
        }

        @Override
        public boolean hasCameraPermission() {
            return granted(PERMISSION_CAMERA);
        }

        private boolean granted(String permission) {
            return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /** The app's VIP purchase page (through its VIP jump, which pays through the billing SDK) and its feedback page. */
    private static class HostApi implements AppContextHolder.HostApi {

        @Override
        public void jumpToBuyVip(Activity activity, int source) {
            // the module's source codes (IVipService.SOURCE_*) are none of the app's tip types
            VipJumpHelper.start(TipType.NONE);
        }

        @Override
        public void jumpToFeedback() {
            Intent intent = new Intent(appContext, FeedbackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }
}
