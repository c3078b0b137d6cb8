package vipimpl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.tencent.ep.vipui.api.page.ActivityResultCallback;
import com.tencent.ep.vipui.api.view.OnValueClickListener;
import com.tencent.ep.vipui.api.view.ProductSelectViewFactory;
import com.tencent.ep.vipui.api.view.ViewCallback;
import com.tencent.ep.vipui.api.view.ViewFactory;
import com.tencent.ui.HeaderCardView;
import com.tencent.ui.ProductView;
import com.tencent.wscl.wslib.platform.FileLog;

import app.vip.VipUiProvider;

/**
 * The app's hooks into the VIP UI: its own header card and product tile, and the launcher of the
 * pages the VIP center opens for a result.
 */
public class VipCallbackImpl implements VipUiProvider {
    private static final String TAG = "VipCallbackImpl";

    private final ViewFactory viewApi = new ViewFactory() {
        @Override
        public ViewCallback createCallback(Activity activity) {
            return new HeaderCardView(activity);
        }

        @Override
        public ProductSelectViewFactory createProductView(Activity activity) {
            return new ProductView(activity);
        }
    };

    private final ActivityResultCallback pageLauncher = new ActivityResultCallback() {
        @Override
        public void launch(Activity activity, int requestCode, Intent data) {
            try {
                activity.startActivityForResult(data, requestCode);
            } catch (ActivityNotFoundException e) {
                FileLog.logError(TAG, "no page for " + data + " : " + e.getMessage());
            }
        }
    };

    @Override
    public ViewFactory getViewApi() {
        return viewApi;
    }

    /**
     * The app holds no page for the VIP agreement titles the VIP UI passes, so it gives no handler;
     * the VIP UI checks for one and still reports the click.
     */
    @Override
    public OnValueClickListener getPopupApi() {
        return null;
    }

    @Override
    public ActivityResultCallback getPageLauncher() {
        return pageLauncher;
    }
}
