/*
 * Hosts a single DataBackupView in a full-screen FrameLayout and routes its BACKUP_TO_PC action
 * through the account-type check, login and SDK readiness to the scanner page. Each onCreateView
 * also installs the TransferEntry permission requester. Camera requests go through the host
 * bridge. All-files-access requests are kept as one static pending callback, which a process-wide
 * activity lifecycle listener completes when the requesting activity resumes. That static state is
 * shared by every instance. The host must forward tab visibility through onTabResumed and
 * onTabPaused, and a logout rebuilds the view through logoutResetAction.
 */
package com.tencent.belnonor.transfersdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.ep.transfer.log.TransferLog;
import com.tencent.ep.transferui.main.DataBackupView;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * 数据备份 Fragment。
 *
 * <p>将 {@link DataBackupView} 作为唯一子 View，自行处理其 Action 事件。
 * SDK 访问 Host 能力（登录、权限等）统一通过 {@link TransferHostBridge}。
 */
public class DataBackupFragment extends Fragment {

    private static final String TAG = "DataBackupFragment";

    /**
     * The camera request is posted to the main looper whatever thread the permission requester is
     * called on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaced with a new instance on logout and null after onDestroyView, so every use checks for
     * null.
     */
    private DataBackupView backupView;
    /**
     * Non-null only between onCreateView and onDestroyView; resetBackupViewAfterLogout uses that
     * to tell whether a view exists.
     */
    private FrameLayout rootLayout;

    /**
     * 登录结果回调中待执行的扫码 click 动作。
     */
    private Runnable pendingClickAction;

    /**
     * onResume 时待执行的动作。
     */
    private Function0<Unit> pendingResumeAction;

    /**
     * Kept in a field so removeAccountLoggedOutListener receives the same instance that was added
     * in onCreateView.
     */
    private final Runnable logoutResetAction = this::resetBackupViewAfterLogout;

    /**
     * At most one all-files request is pending per process; it is cleared before being invoked so
     * it is delivered only once.
     */
    private static volatile Function1<? super Boolean, Unit> allFilesPermissionCallback;
    /**
     * Weak so a pending request does not keep a finished requester activity alive.
     */
    private static volatile WeakReference<Activity> allFilesRequesterRef;
    /**
     * Last resumed activity, cleared only when that same activity pauses or is destroyed.
     */
    private static volatile Activity resumedActivity;

    private static volatile boolean lifecycleRegistered = false;

    /**
     * Synchronized with the flag, so the listener is added once per process however many fragments
     * are created; the flag is set only after registration.
     */
    private static synchronized void registerLifecycleCallbacks(Application app) {
        if (lifecycleRegistered) return;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // With a request pending, the result is delivered when the requester itself resumes or
            // is gone; otherwise it keeps waiting.
            @Override public void onActivityResumed(Activity a) {
                resumedActivity = a;
                if (allFilesPermissionCallback != null) {
                    Activity ref;
                    WeakReference<Activity> r = allFilesRequesterRef;
                    if (r != null) {
                        ref = r.get();
                    } else {
                        ref = null;
                    }
                    // Example: requester A is waiting and B resumes while A is still alive, so
                    // nothing is sent; when A resumes, the callback fires.
                    boolean sameActivity = (ref == a);
                    // ref is null when the weak reference was cleared or no requester was
                    // recorded.
                    boolean requesterDead = ref == null || ref.isFinishing() || ref.isDestroyed();
                    if (sameActivity || requesterDead) {
                        Function1<? super Boolean, Unit> cb = allFilesPermissionCallback;
                        // Both fields are cleared before invoking, so a callback that starts a new
                        // request is not seen as a duplicate.
                        allFilesPermissionCallback = null;
                        allFilesRequesterRef = null;
                        // The grant is read again from the bridge instead of relying on the result
                        // of the original request.
                        boolean granted = TransferEntry.requireHostBridge().hasAllFilesAccessPermission();
                        TransferLog.d(TAG, "onActivityResumed(" + a.getClass().getSimpleName()
                                + "): 补发所有文件访问权限结果=" + granted + "（requesterGone=" + requesterDead + "）");
                        cb.invoke(granted);
                    } else {
                        TransferLog.d(TAG, "onActivityResumed(" + a.getClass().getSimpleName()
                                + "): 有挂起权限回调但恢复前台的不是发起方("
                                + ref.getClass().getSimpleName() + ")，暂不补发");
                    }
                }
            }
            // Comparing first means a late pause of an older activity cannot wipe a newer resumed
            // one.
            @Override public void onActivityPaused(Activity a) { if (resumedActivity == a) resumedActivity = null; }
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) { if (resumedActivity == a) resumedActivity = null; }
        });
        lifecycleRegistered = true;
    }

    /**
     * Prefers the live resumed activity, which may be another screen on top, and falls back to
     * getActivity, which can be null.
     */
    private Activity currentActivity() {
        Activity a = resumedActivity;
        if (a != null && !a.isDestroyed() && !a.isFinishing()) return a;
        return getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        TransferHostBridge bridge = TransferEntry.requireHostBridge();
        registerLifecycleCallbacks(bridge.getApplication());
        // Replaces any earlier requester with one that captures this fragment and bridge.
        registerPermissionRequester(bridge);

        FrameLayout container2 = new FrameLayout(requireContext());
        container2.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container2.setBackgroundResource(com.tencent.ep.transferui.R.drawable.transferui_bg_page_gradient);

        // The new view is not attached yet, so getRootWindowInsets returns null and padding
        // becomes 0; onResume and onTabResumed apply it again once insets exist.
        applyStatusBarPadding(container2);

        // Paired with the removal in onDestroyView.
        TransferEntry.addAccountLoggedOutListener(logoutResetAction);

        rootLayout = container2;
        createBackupView(container2);

        FragmentActivity act = getActivity();
        if (act != null) {
            // When the SDK turns ready, the view is refreshed through onResume.
            TransferEntry.ensureSdkReady(act, success -> {
                TransferLog.i(TAG, "ensureSdkReady (onCreateView) -> success=" + success);
                if (success && backupView != null) {
                    backupView.onResume();
                }
                return Unit.INSTANCE;
            });
        }
        return container2;
    }

    /**
     * 退登后重置 DataBackupView。
     */
    private void resetBackupViewAfterLogout() {
        TransferLog.i(TAG, "resetBackupViewAfterLogout: viewReady=" + (backupView != null)
                + ", rootReady=" + (rootLayout != null));
        // Stops if the view is torn down or the fragment is detached, since createBackupView calls
        // requireContext, which would throw.
        if (rootLayout == null || getContext() == null) return;

        FrameLayout parent = rootLayout;
        DataBackupView oldView = backupView;
        if (oldView != null) {
            try {
                // An error here is only logged, so the old view is still removed and replaced.
                oldView.onDestroy();
            } catch (Throwable e) {
                TransferLog.w(TAG, "resetBackupViewAfterLogout: onDestroy 异常: " + e.getMessage());
            }
            parent.removeView(oldView);
            backupView = null;
        }

        // Both belong to the old session; the click action holds the old view's performClick.
        pendingClickAction = null;
        pendingResumeAction = null;

        // The fresh view is resumed at once so it shows the logged-out state without waiting for
        // the next resume.
        createBackupView(parent);
        if (backupView != null) {
            try {
                backupView.onResume();
            } catch (Throwable e) {
                TransferLog.w(TAG, "resetBackupViewAfterLogout: onResume 异常: " + e.getMessage());
            }
        }
    }

    /**
     * Sets only top padding, equal to the system window top inset, and zeroes the other sides.
     * Example: inset 72 with padding 0 gives setPadding(0, 72, 0, 0), and an equal value changes
     * nothing. On an exception the padding stays as it was.
     */
    private void applyStatusBarPadding(@Nullable FrameLayout container) {
        if (container == null) return;
        int top = 0;
        try {
            WindowInsets insets = container.getRootWindowInsets();
            if (insets != null) {
                top = insets.getSystemWindowInsetTop();
            }
        } catch (Throwable e) {
            TransferLog.w(TAG, "applyStatusBarPadding 失败: " + e.getMessage());
            return;
        }
        if (container.getPaddingTop() != top) {
            TransferLog.d(TAG, "applyStatusBarPadding: paddingTop " + container.getPaddingTop() + " -> " + top);
            container.setPadding(0, top, 0, 0);
        }
    }

    private void createBackupView(@NonNull FrameLayout container) {
        // Gives the view an AppCompat light, no-action-bar theme independent of the host
        // activity's theme.
        ContextThemeWrapper styledContext = new ContextThemeWrapper(
                requireContext(), androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);

        // Returns true only for BACKUP_TO_PC, where handleBackupClick always returns true. For
        // every other action the short-circuit skips the handler and returns false.
        backupView = new DataBackupView(styledContext, null, 0, (action, view) ->
                action == DataBackupView.Action.BACKUP_TO_PC && handleBackupClick(view)
        );
        backupView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(backupView);
    }

    /**
     * Checks run in order: no activity, then logged in with an unsupported account, then not
     * logged in, then opening the scanner. Each path consumes the click.
     */
    private boolean handleBackupClick(@NonNull View view) {
        TransferHostBridge bridge = TransferEntry.requireHostBridge();
        FragmentActivity activity = getActivity();
        if (activity == null) return true;

        // The add-device button id gives "guide_scan" and any other view gives "add_device".
        String enterFrom = (view.getId() == com.tencent.ep.transferui.R.id.transferui_btn_add_device)
                ? "guide_scan"
                : "add_device";

        // 已登录但账号类型不支持时拦截并提示切换账号。
        if (bridge.isLoggedIn() && !bridge.isTransferAccountSupported()) {
            TransferLog.w(TAG, "当前账号类型不支持备份到电脑（如手机号），提示用户切换");
            Toast.makeText(activity,
                    "手机号登录暂不支持自动传电脑，请切换微信/QQ帐号使用",
                    Toast.LENGTH_LONG).show();
            return true;
        }

        // 未登录：记录待执行的点击动作并拉起登录，登录成功后重放该点击。
        if (!bridge.isLoggedIn()) {
            TransferLog.d(TAG, "用户未登录，跳转登录页面");
            // Replaying performClick runs this method again, and it then takes the logged-in
            // branches.
            pendingClickAction = view::performClick;

            // The field is read when login finishes, so a logout reset in between, which nulls it,
            // cancels the replay. A failed login drops it.
            bridge.launchLogin(activity, success -> {
                if (success) {
                    Runnable action = pendingClickAction;
                    pendingClickAction = null;
                    if (action != null) action.run();
                } else {
                    pendingClickAction = null;
                }
                return Unit.INSTANCE;
            });
            return true;
        }

        // 已登录：SDK 就绪时直接打开扫码页，否则经 openScannerPage 打开。
        if (TransferEntry.isSdkReady()) {
            if (backupView != null) {
                backupView.openScannerActivity(enterFrom);
            }
        } else {
            String lockedEnterFrom = enterFrom;
            // The runnable goes through openScanner, which checks backupView again because the
            // view may be gone by then.
            TransferEntry.openScannerPage(activity, () -> openScanner(lockedEnterFrom));
        }
        return true;
    }

    private void openScanner(@NonNull String enterFrom) {
        if (backupView != null) {
            backupView.openScannerActivity(enterFrom);
        }
    }

    private void registerPermissionRequester(@NonNull TransferHostBridge bridge) {
        // A request naming CAMERA anywhere takes the camera path; every other request, including
        // null or empty arrays, is treated as all-files access. Example: {CAMERA,
        // READ_EXTERNAL_STORAGE} checks only the camera.
        TransferEntry.setPermissionRequester((permissions, onResult) -> {
            boolean hasCameraRequest = false;
            if (permissions != null && permissions.length > 0) {
                for (String p : permissions) {
                    if (Manifest.permission.CAMERA.equals(p)) {
                        hasCameraRequest = true;
                        break;
                    }
                }
            }
            if (hasCameraRequest) {
                // Already granted reports true at once, on the caller's thread.
                if (bridge.hasCameraPermission()) {
                    onResult.invoke(true);
                    return Unit.INSTANCE;
                }
                mainHandler.post(() -> requestCamera(bridge, onResult));
                return Unit.INSTANCE;
            }

            if (bridge.hasAllFilesAccessPermission()) {
                onResult.invoke(true);
                return Unit.INSTANCE;
            }

            // An all-files request needs a live activity and runs on its UI thread; without one
            // the result is false.
            Activity act = currentActivity();
            if (act != null && !act.isDestroyed() && !act.isFinishing()) {
                act.runOnUiThread(() -> requestAllFilesFromCurrent(onResult));
            } else {
                onResult.invoke(false);
            }
            return Unit.INSTANCE;
        });
    }

    private void requestCamera(@NonNull TransferHostBridge bridge,
                               @NonNull Function1<? super Boolean, Unit> onResult) {
        // Checked again because the grant may change between posting and running.
        if (bridge.hasCameraPermission()) {
            onResult.invoke(true);
            return;
        }
        Activity act = currentActivity();
        if (act == null || act.isDestroyed() || act.isFinishing()) {
            onResult.invoke(false);
            return;
        }
        bridge.requestCameraPermission(act, granted -> {
            onResult.invoke(granted);
            return Unit.INSTANCE;
        });
    }

    private void requestAllFilesFromCurrent(@NonNull Function1<? super Boolean, Unit> onResult) {
        Activity act = currentActivity();
        // The activity is re-checked because it may finish between runOnUiThread and this call.
        if (act == null || act.isDestroyed() || act.isFinishing()) {
            onResult.invoke(false);
            return;
        }
        requestAllFilesPermission(act, onResult);
    }

    /**
     * 宿主 Fragment Tab 可见时调用。
     */
    public void onTabResumed() {
        if (backupView != null) {
            TransferLog.d(TAG, "onTabResumed: 转发 DataBackupView.onResume()");
            backupView.onResume();
        }
        applyStatusBarPadding(rootLayout);
        ensureSdkReadyFor("onTabResumed");
    }

    public void onTabPaused() {
        if (backupView != null) {
            TransferLog.d(TAG, "onTabPaused: 转发 DataBackupView.onPause()");
            backupView.onPause();
        }
    }

    /**
     * 在 Fragment 生命周期入口补触发 {@link TransferEntry#ensureSdkReady}。
     */
    private void ensureSdkReadyFor(String trigger) {
        // The SDK is set up only when it is not ready, an activity is usable and the user is
        // logged in. Exceptions are logged, not thrown.
        if (TransferEntry.isSdkReady()) {
            TransferLog.d(TAG, trigger + ": SDK 已就绪，跳过补初始化");
            return;
        }
        FragmentActivity act = getActivity();
        if (act == null || act.isFinishing() || act.isDestroyed()) {
            TransferLog.d(TAG, trigger + ": activity 不可用（null/finishing/destroyed），跳过补初始化");
            return;
        }
        try {
            if (!TransferEntry.requireHostBridge().isLoggedIn()) {
                TransferLog.d(TAG, trigger + ": 未登录，跳过 SDK 初始化");
                return;
            }
            TransferLog.i(TAG, trigger + ": SDK 未就绪，补触发 ensureSdkReady");
            TransferEntry.ensureSdkReady(act, success -> {
                TransferLog.i(TAG, "ensureSdkReady (" + trigger + ") -> success=" + success);
                // isAdded guards against the callback arriving after the fragment was removed.
                if (success && backupView != null && isAdded()) {
                    backupView.onResume();
                }
                return Unit.INSTANCE;
            });
        } catch (Throwable e) {
            TransferLog.w(TAG, trigger + ": 补触发 SDK 初始化失败: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before invoking so an action that re-enters onResume does not run twice.
        if (pendingResumeAction != null) {
            Function0<Unit> action = pendingResumeAction;
            pendingResumeAction = null;
            action.invoke();
        }
        if (backupView != null) backupView.onResume();
        // By now the view is attached, so real insets can replace the 0 from onCreateView.
        applyStatusBarPadding(rootLayout);
        ensureSdkReadyFor("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (backupView != null) backupView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed first so a later logout does not rebuild into a torn-down layout.
        TransferEntry.removeAccountLoggedOutListener(logoutResetAction);

        rootLayout = null;
        pendingClickAction = null;
        pendingResumeAction = null;
        if (backupView != null) {
            try {
                // Errors are only logged so backupView is still cleared.
                backupView.onDestroy();
            } catch (Throwable th) {
                TransferLog.w(TAG, "onDestroyView: DataBackupView.onDestroy 异常: " + th.getMessage());
            }
        }
        backupView = null;
    }

    /**
     * Keeps one pending all-files request per process. If the same activity asks again, the old
     * round is taken as over, so the old callback gets false and the new request goes on. If
     * another activity has one pending, the new callback gets false and nothing is launched.
     */
    private void requestAllFilesPermission(@NonNull Activity activity,
                                           @NonNull Function1<? super Boolean, Unit> callback) {
        {
            Function1<? super Boolean, Unit> existingPending = allFilesPermissionCallback;
            if (existingPending != null) {
                WeakReference<Activity> pendingRef = allFilesRequesterRef;
                Activity pendingActivity = pendingRef != null ? pendingRef.get() : null;
                if (pendingActivity == activity) {
                    TransferLog.w(TAG, "requestAllFilePermission: 同一 Activity 重新发起请求，判定上一轮交互已结束，补发旧回调 granted=false");
                    allFilesPermissionCallback = null;
                    allFilesRequesterRef = null;
                    existingPending.invoke(false);
                } else {
                    TransferLog.w(TAG, "requestAllFilePermission: 已有其它 Activity 的权限请求正在进行，跳过本次请求");
                    callback.invoke(false);
                    return;
                }
            }
        }
        // Stored before launching so the lifecycle listener can deliver the result when the
        // requester resumes.
        allFilesPermissionCallback = callback;
        allFilesRequesterRef = new WeakReference<>(activity);
        TransferEntry.requireHostBridge().requestAllFilesAccessPermission(activity, granted -> {
            // Only a true result is acted on here. False or null leaves the request pending for
            // onActivityResumed, which reads the permission again.
            if (Boolean.TRUE.equals(granted)) {
                allFilesPermissionCallback = null;
                allFilesRequesterRef = null;
                callback.invoke(true);
            }
            return Unit.INSTANCE;
        });
    }
}
