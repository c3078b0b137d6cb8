package serviceimpl;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tencent.ep.vipui.api.detention.CouponDialog;
import com.tencent.ep.vipui.api.view.DiscountView;
import com.tencent.vipcenter.H5JumpManager;
import com.tencent.vipcenter.H5PageOpener;
import com.tencent.vipcenter.VipJumpHelper;
import com.tencent.vipcenter.VipPageFinishBroadcaster;
import com.tencent.wscl.wslib.platform.FileLog;

import app.activity.ActivityCallback;
import app.coupon.ShowCoupon;
import app.event.ActivityListener;
import app.event.PageLifecycle;
import app.event.ToggleListener;
import app.launch.ActivityLauncher;
import app.service.ServiceRegistry;
import app.util4.MainThread2;
import app.vip.launch.VipLauncher;
import storage.TipType;

import java.util.List;

/**
 * The VIP module's entry service, registered in ServiceRegistry for ActivityCallback: opens the
 * VIP purchase pages, the auto-renew page and the coupon dialogs of the VIP module.
 */
public class ActivityCallbackImpl implements ActivityCallback {

    private static final String TAG = "ActivityCallbackImpl";

    /**
     * Web page where the user manages (cancels) the VIP auto-renewal; the same address the VIP
     * center keeps as its cancel url.
     */
    private static final String AUTO_RENEW_URL = "https://tool.example/j/cancell";

    /**
     * Opens the auto-renew page. CancelAccountActivity calls it when the user agrees to cancel the
     * auto-renewal before cancelling the account.
     */
    @Override
    public void onReady() {
        H5PageOpener.openH5Page(AUTO_RENEW_URL);
    }

    /**
     * Hands the activity to the H5 jumper set through onBind.
     */
    @Override
    public void onAttach(@NonNull Activity resultTask) {
        H5JumpManager.openH5(resultTask);
    }

    /**
     * Opens the VIP purchase page for a result delivered to activity with this request code.
     */
    @Override
    public void onPermissionResult(Activity activity, int code, @NonNull TipType tipType) {
        VipJumpHelper.startForResult(activity, code, tipType);
    }

    /**
     * Shows the coupon dialog of scene reason over activity. lifecycle hears onStart once the
     * dialog is shown, onStop when the scene has no coupon for this account, and onRelease when the
     * dialog is closed (after the user has taken the coupon to the purchase page or given it up).
     */
    @Override
    public void onDialog(final String reason, @NonNull final Activity activity,
            @NonNull final PageLifecycle lifecycle) {
        VipLauncher.fetchWithCallback(reason, new VipLauncher.ResultCallback() {
            @Override
            public void onResult(final boolean b, final List<ShowCoupon> list) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!b || list == null || list.isEmpty() || list.get(0) == null
                                || activity.isFinishing()) {
                            FileLog.logInfo(TAG, "onDialog no coupon for " + reason);
                            lifecycle.onStop();
                            return;
                        }
                        CouponDialog dialog = new CouponDialog(activity, list.get(0),
                                new DiscountView.DiscountListener() {
                                    @Override
                                    public void onGiveUp() {
                                        lifecycle.onRelease();
                                    }

                                    @Override
                                    public void onBuy() {
                                        VipJumpHelper.start(TipType.COUPON);
                                        lifecycle.onRelease();
                                    }
                                });
                        dialog.show();
                        lifecycle.onStart();
                    }
                });
            }
        });
    }

    /**
     * Asks the server whether scene requestCode has a coupon to show to this account; resultTask
     * gets true only when there is one.
     */
    @Override
    public void onOption(String requestCode, @NonNull final ToggleListener resultTask) {
        VipLauncher.fetchWithCallback(requestCode, new VipLauncher.ResultCallback() {
            @Override
            public void onResult(boolean b, List<ShowCoupon> list) {
                resultTask.onToggle(b && list != null && !list.isEmpty());
            }
        });
    }

    /**
     * Opens the VIP purchase page, naming resultTask as the source.
     */
    @Override
    public void onEvent(@NonNull TipType resultTask) {
        VipJumpHelper.start(resultTask);
    }

    /**
     * Opens the VIP purchase page with bundle passed through to it.
     */
    @Override
    public void onEventData(@NonNull TipType resultTask, Bundle bundle) {
        VipJumpHelper.startWithBundle(resultTask, bundle);
    }

    /**
     * Sets the jumper that onAttach hands activities to.
     */
    @Override
    public void onBind(ActivityListener activityListener) {
        H5JumpManager.setH5Jumper(activityListener);
    }

    /**
     * Tells the page that opened the VIP purchase page (type, with its session in data) that the
     * purchase page has finished.
     */
    @Override
    public void onSaveData(TipType type, Bundle data) {
        VipPageFinishBroadcaster.sendPageFinishBroadcast(type, data);
    }

    /**
     * Opens the auto-renew page from activity.
     */
    @Override
    public void openAutoRenewPage(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("url", AUTO_RENEW_URL);
        bundle.putBoolean("jsenabled", true);
        ServiceRegistry.getInstance().getService(ActivityLauncher.class).launch(activity, bundle);
    }

    @Override
    public void openVipCenter(@NonNull TipType tipType) {
        VipJumpHelper.start(tipType);
    }
}
