/*
 * Ties a displayed app to the shared DownloadCenter and keeps the row's button, progress panel and
 * click behaviour in step with that app's download state. bind registers downloadCallback,
 * resolves the state and marks the row bound. applyState maps a DownloadStatus to a button title,
 * a style and a ButtonAction stored in clickHandler. A click then turns that action into report
 * events and task calls on the AppActionListener. Download events pass through postStatus, which
 * checks bound and the app's identity both when posting and when running; unbind removes the
 * listener. Subclasses supply showButton, showProgress and showInfo.
 */
package com.tencent.belnonor.apps.recommend.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import recommend.callback.AppActionListener;
import app.util3.StringSanitizer;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Baseclass for application list itemview,
 * Define basic behaviors:
 * <code>
 * 1. Bind Application Info Object.
 * 2. Respond click event, add tasks and bind Application State.
 * 3. Unbind and unregister Application State Listener.
 * </code>
 */
public abstract class RcmAppBaseHolder extends RecyclerView.ViewHolder {

    /**
     * One report item per holder, reused across binds. Subclasses call setData on it after bind.
     * Click handling passes copies to removeTask but the live object to addTask and updateTask.
     */
    protected RcmReportItem rcmState = new RcmReportItem();

    /**
     * Set only by bind with a non-null listener and not cleared by unbind, so it keeps the last
     * listener given.
     */
    private AppActionListener actionListener;
    protected DownloadCallback downloadCallback;
    protected ActionClickListener clickHandler;
    /**
     * True between a completed bind and unbind. It is atomic so callbacks and posted runnables see
     * its latest value.
     */
    private AtomicBoolean bound = new AtomicBoolean();

    public RcmAppBaseHolder(View view) {
        super(view);
        // The empty listener keeps the whole row taking taps even where no child handles them.
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Both are created once per holder and reused for every bind; applyState changes
        // clickHandler's action in place.
        clickHandler = new ActionClickListener();
        downloadCallback = new DownloadCallback();
    }

    public View getView() {
        return itemView;
    }

    /**
     * Set report state as present.
     */
    public void notifyStateChanged() {
        // Does nothing until a bind has stored a listener. Otherwise it reports PRESENT by passing
        // a copy of rcmState to removeTask.
        if (actionListener != null) {
            rcmState.setAction(RcmReportItem.ReportAction.PRESENT);
            actionListener.removeTask(rcmState.copy());
        }
    }

    /**
     * Skips everything when entity or listener is null, leaving bound unchanged. bound is set
     * last, so events arriving before showInfo finishes are dropped by postStatus.
     */
    public synchronized void bind(RcmAppInfo entity, AppActionListener listener, int position) {
        if (entity != null && listener != null) {
            actionListener = listener;
            DownloadCenter.getInstance().addListener(downloadCallback);
            DownloadInfo info = resolveState(entity);
            showInfo(entity, info);
            bound.set(true);
        }
    }

    /**
     * Obtain Download State by service and show it.
     * @param entity Application Info object to process.
     * @return resolved status info.
     */
    protected synchronized DownloadInfo resolveState(RcmAppInfo entity) {
        // The task key is the sanitized package name + version name + ".apk". For example, package
        // a.b with version 1.0 gives the sanitizer "a.b1.0.apk". getTaskStatus's result goes to
        // applyState unchecked, so it must not be null.
        String apkName = StringSanitizer.sanitizeName(entity.packageName + entity.versionName + ".apk");
        DownloadInfo info = DownloadCenter.getInstance().getTaskStatus(apkName);
        info = applyState(entity, info);
        return info;
    }

    /**
     * Show Button and download progress view or hide it based on target download info.
     * @param entity Application Info object to process.
     * @param info Download Info object to process.
     * @return Adjusted download Info object.
     */
    private synchronized DownloadInfo applyState(RcmAppInfo entity, DownloadInfo info) {
        // info.status must be non-null, because switching on a null enum throws
        // NullPointerException. Each handled status sets both the visible control and
        // clickHandler's action. A status with no case changes neither, but onStateApplied still
        // runs.
        switch (info.status) {
            case PRE_DOWNLOADED:
                showButton(ButtonAction.PREDOWNLOAD.titleRes, info, ButtonStyle.NORMAL);
                clickHandler.setAction(ButtonAction.PREDOWNLOAD);
                break;
            case NORMAL:
            case CANCEL:
                // Asks the package manager, so an app installed outside this flow shows LAUNCH
                // instead of DOWNLOAD.
                if (!isInstalled(entity.packageName)) {
                    showButton(ButtonAction.DOWNLOAD.titleRes, info, ButtonStyle.NORMAL);
                    clickHandler.setAction(ButtonAction.DOWNLOAD);
                } else {
                    showButton(ButtonAction.LAUNCH.titleRes, info, ButtonStyle.BORDER);
                    clickHandler.setAction(ButtonAction.LAUNCH);
                }
                break;
            case WAITING:
            case RUNNING:
            case START:
                // Waiting, running and started downloads all show progress and make a click pause
                // the task.
                showProgress(true, info);
                clickHandler.setAction(ButtonAction.PAUSE);
                break;
            case PAUSE:
                // showProgress picks the continue icon for PAUSE, and a click continues the
                // download.
                showProgress(true, info);
                clickHandler.setAction(ButtonAction.CONTINUE);
                break;
            case FAIL:
                showButton(ButtonAction.RETRY.titleRes, info, ButtonStyle.ERROR);
                clickHandler.setAction(ButtonAction.RETRY);
                break;
            case FINISH:
            // A failed install offers to install again, the same as a finished download.
            case INSTALL_FAIL:
                showButton(ButtonAction.INSTALL.titleRes, info, ButtonStyle.BORDER);
                clickHandler.setAction(ButtonAction.INSTALL);
                break;
            case INSTALL_SUCCESS:
                showButton(ButtonAction.LAUNCH.titleRes, info, ButtonStyle.BORDER);
                clickHandler.setAction(ButtonAction.LAUNCH);
                break;
        }
        // Subclass hook that runs after the views reflect the new state, whatever the status.
        onStateApplied(entity, info);
        return info;
    }

    /**
     * Returns true only when getPackageInfo finds the package. NameNotFoundException is printed
     * and treated as not installed, and an empty or null name returns false without a lookup.
     */
    private boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageInfo info = AppContext.context.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the platform formatter with the app context, so units and digits follow the device
     * locale.
     */
    protected String formatSize(long size) {
        return Formatter.formatFileSize(AppContext.context, size);
    }

    /**
     * raw must be non-null. Returns the first match of digit.digit.digit with single digits, for
     * example "v1.2.3-beta" gives "1.2.3". "1.12.3" has no such match, so raw comes back
     * unchanged.
     */
    protected String extractVersion(String raw) {
        Pattern pattern = Pattern.compile("(\\d\\.\\d\\.\\d)");
        Matcher m = pattern.matcher(raw);
        if (m.find()) {
            return m.group();
        } else {
            return raw;
        }
    }

    /**
     * Only stops new events; a state update already posted through postStatus runs applyState
     * only if the row is bound to the same app when it runs.
     */
    public synchronized void unbind() {
        // Removing the listener and clearing bound together make postStatus ignore later events.
        // actionListener and rcmState keep their values.
        DownloadCenter.getInstance().removeListener(downloadCallback);
        bound.set(false);
    }

    /**
     * A callback to show button that contained in target view.
     * @param title  Button text strings' resourceId
     * @param info   Target application download and task info.
     * @param style  Button style.
     */
    protected abstract void showButton(int title, DownloadInfo info, ButtonStyle style);

    /**
     * Show download progress if enclosed in target view.
     * @param visible Set download progress status, true : visible false: invisible
     * @param info Download information.
     */
    protected abstract void showProgress(boolean visible, DownloadInfo info);

    /**
     * Show target application information.
     * @param entity Target view's contained Application info object.
     * @param info   Applications' download and task information.
     */
    protected abstract void showInfo(RcmAppInfo entity, DownloadInfo info);

    /**
     * Template method, do custom operation after state applied and button UI showed properly.
     * @param entity Target view's contained Application info object.
     * @param info   Applications' download and task information.
     */
    protected void onStateApplied(RcmAppInfo entity, DownloadInfo info) {

    }

    /**
     * A Callback that implements {@link com.tencent.belnonor.apps.obterel.download.DownloadCallback},
     * receive and handle notifications.
     */
    class DownloadCallback implements com.tencent.belnonor.apps.obterel.download.DownloadCallback {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onProgress(String md5, int percent, long speed) {
            // The percent travels in attempts, which showProgress puts on the bar.
            postStatus(md5, DownloadStatus.RUNNING, percent);
        }

        @Override
        public void onError(String md5, int code, String msg) {
            // -1 leaves the bar as it is; FAIL shows the RETRY button in the error style.
            postStatus(md5, DownloadStatus.FAIL, -1);
        }

        @Override
        public void onCancelled(String md5) {
        }

        @Override
        public void onRecordUpdated(String md5, String name, String status) {
        }

        @Override
        public void onItemsLoaded(List<DownloadItem> items) {
            // Each loaded item is posted as WAITING by its apkMd5, so a matching row switches to
            // the progress panel.
            for (DownloadItem data : items) {
                postStatus(data.apkMd5, DownloadStatus.WAITING, -1);
            }
        }

        @Override
        public void onPackagesChecked(List<String> pkgs) {
            // Each reported name is posted as CANCEL, which applyState shows as DOWNLOAD or LAUNCH
            // depending on the install check.
            for (String apk : pkgs) {
                postStatus(apk, DownloadStatus.CANCEL, -1);
            }
        }

        @Override
        public void onInstalled(String md5, String msg) {
            // Maps to FINISH with 100%, which applyState shows as the INSTALL button.
            postStatus(md5, DownloadStatus.FINISH, 100);
        }

        @Override
        public void onDownloadsChanged() {
        }

        @Override
        public void onPausedChanged(String md5, boolean d) {
            postStatus(md5, DownloadStatus.PAUSE, -1);
        }

        @Override
        public void onRemoved(String md5) {
            // Maps to INSTALL_SUCCESS, which applyState shows as the LAUNCH button.
            postStatus(md5, DownloadStatus.INSTALL_SUCCESS, 100);
        }

        @Override
        public void onDownloadStarted(String apkMd5) {
            // A new download starts the bar at 0.
            postStatus(apkMd5, DownloadStatus.START, 0);
        }

        /**
         * The first check avoids building and posting work for rows that are unbound or show
         * another app. The check inside the runnable repeats it because the holder may be unbound
         * or rebound between posting and running. Posting with zero delay hands applyState to
         * whatever the listener runs posts on. Without a listener the event is dropped. The
         * runnable reads rcmState.getApp() when it runs, not when posted.
         */
        private void postStatus(final String appMd5, DownloadStatus status, int percent) {
            if (bound.get() && isCurrentApp(appMd5)) {
                final DownloadInfo info = new DownloadInfo();
                info.status = status;
                info.attempts = percent;
                if (actionListener != null) {
                    actionListener.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bound.get() && isCurrentApp(appMd5)) {
                                applyState(rcmState.getApp(), info);
                            }
                        }
                    }, 0);
                }
            }
        }

        private boolean isCurrentApp(String appMd5) {
            // Events with an empty or null key never match a row.
            if (TextUtils.isEmpty(appMd5)) {
                return false;
            } else {
                // Matches the event key against rcmState's apk file name.
                return appMd5.equals(rcmState.getApkFileName());
            }
        }

    }

    /**
     * Holds the ButtonAction last set by applyState; it defaults to DOWNLOAD before any state has
     * been applied.
     */
    class ActionClickListener implements View.OnClickListener {
        private ButtonAction action = ButtonAction.DOWNLOAD;

        public void setAction(ButtonAction action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // 65537: listener or report state missing
            int result = 65537;

            if (actionListener == null || rcmState == null) {
                result = 65537;
            } else {
                switch (action) {
                    case PREDOWNLOAD:
                        rcmState.setAction(RcmReportItem.ReportAction.PRE_DOWNLOAD);
                        // Reports PRE_DOWNLOAD, then continues into the download branch, which
                        // reports DOWNLOAD and starts the task.
                        actionListener.removeTask(rcmState.copy());
                        // falls through to the download handling
                    case DOWNLOAD:
                    case RETRY:
                    case CONTINUE:
                        // Only CONTINUE also reports CONTINUE before DOWNLOAD; DOWNLOAD and RETRY
                        // report DOWNLOAD alone.
                        if (action == ButtonAction.CONTINUE) {
                            rcmState.setAction(RcmReportItem.ReportAction.CONTINUE);
                            actionListener.removeTask(rcmState.copy());
                        }
                        rcmState.setAction(RcmReportItem.ReportAction.DOWNLOAD);
                        actionListener.removeTask(rcmState.copy());
                        // addTask receives the live rcmState, not a copy, and its result decides
                        // whether the view is refreshed below.
                        result =
                                actionListener.addTask(rcmState, action == ButtonAction.PAUSE);
                        // 65539: no sd card available
                        if (result == 65539) {
                            String msg = AppContext.context.getResources().getString(R.string.obterel_not_sdcard);
                            actionListener.cancelTask(msg);
                        }
                        break;
                    case PAUSE:
                        // Pausing passes true as the second argument and sends no report.
                        result = actionListener.addTask(rcmState, true);
                        if (result == 65539) {
                            String msg = AppContext.context.getResources().getString(R.string.obterel_not_sdcard);
                            actionListener.cancelTask(msg);
                        }
                        break;
                    case INSTALL:
                    case LAUNCH:
                        // updateTask gets true to launch and false to install. The LAUNCH or
                        // INSTALL report is sent whatever the call returns.
                        boolean launch = action == ButtonAction.LAUNCH;
                        result = actionListener.updateTask(rcmState, launch);
                        rcmState.setAction(launch ? RcmReportItem.ReportAction.LAUNCH
                                : RcmReportItem.ReportAction.INSTALL);
                        actionListener.removeTask(rcmState.copy());
                        break;
                }
            }

            // 0: refresh the shown state
            if (result == 0) {
                // Re-reads the status from DownloadCenter for the app in rcmState; resolveState
                // calls applyState, which redraws the button or progress panel.
                resolveState(rcmState.getApp());
            }
        }

    }

}
