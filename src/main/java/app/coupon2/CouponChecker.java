/*
 * Decides whether a coupon prompt may be shown for a coupon code and reports the outcome through a
 * boolean callback. Both entry points apply the same gates in the same order. First, the account
 * must be logged in and must not be of type 2. Second, CydaNixHelper must allow this code. Only
 * then is the request handed to the ActivityCallback service from ServiceRegistry. checkLimit
 * passes on the service's toggle result. showCouponDialogWithCallback also drops calls made within
 * one second of the previous one, using a stored timestamp. When the dialog starts, it records the
 * show and reports a per-code count.
 */
package app.coupon2;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.tencent.wscl.wslib.platform.FileLog;

import account.AccountApiProvider;

import prefs.SharedPrefsSettings;

import cydanix.CydaNixHelper;

import app.activity.ActivityCallback;

import app.event.PageLifecycle;

import app.event.ToggleListener;

import app.report2.SoftUseUploadController;

import app.service.ServiceRegistry;

/**
 * 优惠券弹窗检测类
 *
 */
public class CouponChecker {

    public interface CheckCallback {
        void onResult(boolean isShowed);
    }

    public static void checkLimit(@NonNull final String couponCode,
                                  @NonNull final CheckCallback callback) {
        // A logged-out account and an account of type 2 are rejected alike, with a synchronous
        // false, before any config or service lookup.
        if (!AccountApiProvider.getAccount().isLogined() || AccountApiProvider.getAccount().getAccountType() == 2) {
            FileLog.logInfo(TAG, "account check fail");
            callback.onResult(false);
            return;
        }

        if (!CydaNixHelper.shouldShowCoupon(couponCode)) {
            FileLog.logInfo(TAG, "config file limit");
            callback.onResult(false);
            return;
        }

        // The final answer comes from the service: whatever onToggle receives is forwarded
        // unchanged, whenever the service calls it.
        ServiceRegistry.getInstance().getService(ActivityCallback.class).onOption(couponCode, new ToggleListener() {
            @Override
            public void onToggle(boolean isSwitchOn) {
                callback.onResult(isSwitchOn);
            }
        });
    }

    public interface DialogCallback {
        void onResult(boolean isShowed);
    }

    /**
     * 检查是否弹出优惠券弹窗
     */
    public static void showCouponDialog(@NonNull final String couponCode,
            @NonNull final Activity activity) {
        // A null callback is allowed, and every use of the callback below checks for null before
        // calling it.
        showCouponDialogWithCallback(couponCode, activity, null);
    }

    public static void showCouponDialogWithCallback(@NonNull final String couponCode,
            @NonNull final Activity activity,
            final DialogCallback callback) {
        // 忽略一秒钟内同时启动的请求
        long lastCheckDialogTime = SharedPrefsSettings.getInstance().getLong("LAST_TIME_CHECK_COUPON_DIALOG", 0L);
        // The window is strictly between 0 and 1000 ms. With a stored time of 10,000 and a current
        // time of 10,400, the difference is 400, so the call returns without ever calling the
        // callback. At 11,000 the difference is exactly 1000, so the call proceeds. The default of
        // 0 always passes, and so does a stored time equal to or later than now.
        if (System.currentTimeMillis() - lastCheckDialogTime > 0L && System.currentTimeMillis() - lastCheckDialogTime < 1000L) {
            FileLog.logError(TAG, "CHECK within 1 second , return");
            return;
        }
        //更新时间
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_CHECK_COUPON_DIALOG", System.currentTimeMillis());


        // The timestamp above is written before these gates, so a call that is rejected here still
        // blocks any other call for the next second.
        if (!AccountApiProvider.getAccount().isLogined() || AccountApiProvider.getAccount().getAccountType() == 2) {
            FileLog.logInfo(TAG, "account check fail");
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        if (!CydaNixHelper.shouldShowCoupon(couponCode)) {
            FileLog.logInfo(TAG, "config file limit");
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        ServiceRegistry.getInstance().getService(ActivityCallback.class)
                .onDialog(couponCode, activity, new PageLifecycle() {
                    @Override
                    public void onStart() {
                        // The show count and show time for this code are recorded with
                        // CydaNixHelper before the caller hears true.
                        CydaNixHelper.recordShow(couponCode);
                        CydaNixHelper.recordShowTimestamp(couponCode);
                        FileLog.logInfo(TAG, "onSuccAndShowDialog");
                        if (callback != null) {
                            callback.onResult(true);
                        }

                        // 上报有优惠券弹窗
                        switch (couponCode) {
                            // Each known coupon code reports its own count id. Any other code
                            // shows the dialog without reporting a count.
                            case "500101":
                                SoftUseUploadController
                                        .reportCount(37683, false);
                                break;
                            case "500102":
                                SoftUseUploadController
                                        .reportCount(37679, false);
                                break;
                            case "500201":
                                SoftUseUploadController
                                        .reportCount(37675, false);
                                break;
                            case "500301":
                                SoftUseUploadController
                                        .reportCount(37687, false);
                                break;
                            case "500302":
                                SoftUseUploadController
                                        .reportCount(37937, false);
                                break;
                            case "500303":
                                SoftUseUploadController
                                        .reportCount(37935, false);
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onStop() {
                        // Both onStop and onRelease report false, the same value as a failed gate.
                        // A caller cannot tell these outcomes apart; only the log text differs.
                        FileLog.logInfo(TAG, "onNoneCoupon");
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }

                    @Override
                    public void onRelease() {
                        FileLog.logInfo(TAG, "onAccountGotCoupon");
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });

    }

    /**
     * The same tag is used for every log line in this class.
     */
    private static final String TAG = "a";

}
