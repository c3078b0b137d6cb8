/*
 * Activity base that registers itself with ActivityStack, times how long its first screen takes to
 * settle, then starts a background hook, and offers loading-dialog helpers. onCreate stamps the
 * start time, reads the source code from the intent, pushes the activity and posts a frame
 * watcher. When two frames arrive within 25 ms, the watcher turns startTime into an elapsed
 * duration and posts readyTask, which calls onBackgroundFinished, which hands runInBackground to
 * BackgroundExecutor. onResume marks the activity current and onDestroy releases dialogs,
 * unregisters it and clears the handler. Any open ActionMode is finished on each pause.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Choreographer;

import com.tencent.gallerymanager.gtssdk.internal.ui.ActivityStack;
import com.tencent.gallerymanager.gtssdk.internal.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.gtssdk.internal.ui.dialog.base.DialogFactory;

import executor.BackgroundExecutor;

import java.lang.ref.WeakReference;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * 跳转的来源
     */
    protected int sourceFrom;
    /**
     * Created with the activity on the main thread, so readyTask and handled messages run there.
     */
    protected final Handler handler = new ActivityHandler(this);
    protected LoadingDialog loadingDialog;
    /**
     * True between onStart and onStop; read through isStart.
     */
    protected boolean started = false;

    /**
     * Holds the wall-clock start in milliseconds until the screen settles, then the time elapsed
     * since that start.
     */
    private long startTime;
    private ActionMode actionMode;
    /**
     * 用于判断Activity启动完成
     */
    protected Runnable readyTask = new Runnable() {
        @Override
        public void run() {
            onBackgroundFinished();
        }
    };

    /**
     * 收到消息
     */
    public void handleMessage(Message msg) {
    }

    /**
     * 启动的ready回调
     */
    @CallSuper
    @UiThread
    protected void onBackgroundFinished() {
        // onBackgroundFinished is @CallSuper; an override that skips super never schedules
        // runInBackground.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                runInBackground();
            }
        });
    }
    /**
     * 后台执行操作
     */
    @WorkerThread
    protected void runInBackground() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stamped before super.onCreate, so the measured time also covers the framework's own
        // setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        readFromIntent();
        // Pushed once per creation and removed again in onDestroy.
        ActivityStack.getInstance().push((Activity) this);
        // The frame watch starts from the decor view's queue, after onCreate has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Choreographer exists from API 16 on; older systems skip the frame watch and
                // signal readiness at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                        long startFrame = 0;

                        @Override
                        public void doFrame(final long frameTimeNanos) {
                            // 相邻两帧间隔不超过25ms时认为界面已绘制完成
                            if (startFrame == 0 || frameTimeNanos - startFrame > 25 * 1000 * 1000) {
                                startFrame = frameTimeNanos;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    Choreographer.getInstance().postFrameCallback(this);
                                }
                            } else {
                                // From here startTime holds the elapsed milliseconds since
                                // onCreate rather than a timestamp.
                                BaseFragmentActivity.this.startTime = System.currentTimeMillis() - startTime;
                                handler.post(readyTask);
                            }
                        }
                    });
                } else {
                    BaseFragmentActivity.this.startTime = System.currentTimeMillis() - startTime;
                    handler.post(readyTask);
                }
            }
        });
    }

    public Handler getHandler() {
        return handler;
    }

    protected void readFromIntent() {
        Intent myIntent = getIntent();
        if (myIntent != null) {
            try {
                // Any Throwable from reading the extras is printed, and sourceFrom keeps its prior
                // value, which is 0 unless set before.
                sourceFrom = myIntent.getIntExtra("key_from", 0);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }
    }

    public void showLoadingDialog(String msg) {
        // A visible dialog only gets its message changed; otherwise a new one is built, kept open
        // on outside touches and shown.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(msg);
        } else {
            loadingDialog = (LoadingDialog) new DialogFactory.DialogBuilder(this, BaseFragmentActivity.class)
                    .build(3);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        }
    }

    /**
     * 显示或者更新loading消息
     */
    public void showOrUpdateLoadingDialog(String message) {
        // Behaves like showLoadingDialog(String), testing visibility through
        // isShowingLoadingDialog.
        if (isShowingLoadingDialog()) {
            loadingDialog.setMessage(message);
        } else {
            loadingDialog = (LoadingDialog) new DialogFactory.DialogBuilder(this, BaseFragmentActivity.class)
                    .build(3);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage(message);
            loadingDialog.show();
        }
    }

    /**
     * 获取加载Dialog
     */
    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public void showLoadingDialog(String msg, boolean cancelable) {
        // When a dialog is already visible, only its message changes. The cancelable flag and the
        // dismiss listener are applied only to a newly built dialog, so onLoadingDismissed fires
        // only for dialogs created by this overload.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(msg);
        } else {
            loadingDialog = (LoadingDialog) new DialogFactory.DialogBuilder(this, BaseFragmentActivity.class)
                    .build(3);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage(msg);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onLoadingDismissed();
                }
            });
            loadingDialog.show();
        }
    }

    protected void onLoadingDismissed() {
    }

    public void dismissLoadingDialog() {
        // Dismisses only while the activity is alive and the dialog is visible; otherwise the
        // reference is kept.
        if (loadingDialog != null && isActivityAlive() && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public boolean isShowingLoadingDialog() {
        return loadingDialog != null && loadingDialog.isShowing();
    }


    @Override
    public void onActionModeStarted(ActionMode actionMode) {
        super.onActionModeStarted(actionMode);
        // Tracked so that onPause can close a mode that is still open.
        this.actionMode = actionMode;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        this.actionMode = null;
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void onBackPressed() {
        // Exceptions from the framework's back handling are printed and swallowed instead of
        // ending the process.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the action mode here keeps a contextual bar from outliving the activity's time
        // in the foreground.
        finishActionMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marked current on each resume, so the most recently resumed instance becomes current.
        ActivityStack.getInstance().setCurrent(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    public boolean isStart() {
        return started;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the runtime class to DialogFactory.release before the activity leaves
        // ActivityStack.
        DialogFactory.release(this.getClass());
        ActivityStack.getInstance().clearCurrent(this);
        ActivityStack.getInstance().remove((Activity) this);
        // Drops queued messages and posted runnables, including a readyTask that has not yet run,
        // so none of them runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        handleIntent(intent);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.startActivityForResult(intent, requestCode, options);
        }
        handleIntent(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        handleIntent(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

    }

    public boolean isActivityAlive() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed() && !isFinishing() || !isFinishing());
    }

    private static class ActivityHandler extends Handler {
        private final WeakReference<BaseFragmentActivity> activityRef;

        ActivityHandler(BaseFragmentActivity baseFragmentActivity) {
            this.activityRef = new WeakReference<>(baseFragmentActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragmentActivity baseFragmentActivity = activityRef.get();
            // Messages are dropped once the activity is collected or finishing.
            if (baseFragmentActivity != null && !baseFragmentActivity.isFinishing()) {
                baseFragmentActivity.handleMessage(msg);
            }
        }
    }
}
