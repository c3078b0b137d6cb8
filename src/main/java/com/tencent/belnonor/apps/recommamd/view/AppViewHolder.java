/*
 * Base list-row holder that shows a recommended app and drives its download button from the
 * download task state. bind reads the task status from DownloadCenter, lets the subclass fill the
 * row and registers a DownloadCallback. That callback turns download events for this row's task
 * into TaskStatus objects and posts them through the TaskController back into applyState.
 * applyState maps each task state to a button label, a style and a click action, and
 * ButtonClickListener uses that action to report the click and start or stop the download. unbind
 * removes the callback and clears the bound flag so later events are ignored.
 */
package com.tencent.belnonor.apps.recommamd.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.controller.TaskController;
import com.tencent.belnonor.apps.recommamd.object.AppInfo;
import com.tencent.belnonor.apps.recommamd.object.RecommendItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.qqpim.apps.obterel.download.DownloadListener2;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.qqpim.apps.obterel.download.model.TaskState;
import com.tencent.qqpim.apps.obterel.download.model.TaskStatus;
import com.tencent.belnonor.apps.obterel.util.PackageNameFilter;
import com.tencent.qqpim.sdk.context.ContextHolder;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ViewHolder基类
 */
public abstract class AppViewHolder extends RecyclerView.ViewHolder {
    /**
     * Item shared by reporting, clicks and event matching. ButtonClickListener and
     * DownloadCallback read its app info and apk path, and its report action is overwritten before
     * each report.
     */
    protected RecommendItem operation = new RecommendItem();

    /**
     * True only between bind and unbind. DownloadCallback checks it without taking the holder lock
     * and drops events while it is false.
     */
    private AtomicBoolean bound = new AtomicBoolean();

    protected ButtonClickListener buttonClickListener;

    protected DownloadCallback downloadCallback;

    /**
     * Set by bind. While it is null, reportPresent, button clicks and posted status updates do
     * nothing.
     */
    private TaskController taskController;

    public AppViewHolder(View itemView) {
        super(itemView);

        itemView.setClickable(true);
        // The no-op listener makes the row take clicks but act on none of them.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing.
            }
        });

        buttonClickListener = new ButtonClickListener();

        downloadCallback = new DownloadCallback();
    }

    public View getItemView() {
        return itemView;
    }

    public void reportPresent() {
        if (taskController != null) {
            operation.setAction(RecommendItem.ReportAction.PRESENT);
            // A copy is sent, carrying the PRESENT action, while the operation field itself keeps
            // being reused for later reports.
            taskController.handleAppClick(operation.copy());
        }
    }

    /**
     * 绑定数据
     */
    public synchronized void bind(AppInfo info, TaskController taskController, int pos) {
        // Null input returns before anything is registered, leaving any earlier binding in place.
        if (info == null || taskController == null) {
            return;
        }

        this.taskController = taskController;

        DownloadCenter downloadCenter = DownloadCenter.getInstance();

        // The listener is registered before the state is read, but notifyStatus ignores events
        // until bound is set at the end of this method. Each bind has to be matched by unbind to
        // remove the listener.
        downloadCenter.addListener(downloadCallback);

        TaskStatus status = resolveState(info);

        updateInfo(info, status);

        bound.set(true);
    }

    protected synchronized TaskStatus resolveState(AppInfo appInfo) {
        // The task key is the package name, the version name and ".apk" run through the filter.
        // For example, package com.example.app with version 2.1.0 gives com.example.app2.1.0.apk
        // before filtering.
        String taskKey = PackageNameFilter.filterPackageName(appInfo.packageName + appInfo.versionName + ".apk");

        DownloadCenter downloadCenter = DownloadCenter.getInstance();

        TaskStatus status = downloadCenter.getTaskStatus(taskKey);

        // Besides returning the status, this updates the button and the click action as a side
        // effect.
        return applyState(appInfo, status);
    }

    private synchronized TaskStatus applyState(AppInfo appInfo, TaskStatus status) {
        DownloadButtonState state;
        ButtonStyle buttonStyle = ButtonStyle.NORMAL;
        // CANCEL and NORMAL fall back to the install state: DOWNLOAD when the package is missing,
        // LAUNCH with the bordered style when it is present.
        switch (status.state) {
            case CANCEL:
            case NORMAL:
                if (!isInstalled(appInfo.packageName)) {
                    state = DownloadButtonState.DOWNLOAD;
                } else {
                    state = DownloadButtonState.LAUNCH;
                    buttonStyle = ButtonStyle.BORDER;
                }
                updateButton(state.labelRes, status, buttonStyle);
                buttonClickListener.setAction(state);
                break;
            case PRE_DOWNLOADED:
                state = DownloadButtonState.PREDOWNLOAD;
                updateButton(state.labelRes, status, buttonStyle);
                buttonClickListener.setAction(state);
                break;
            // Active and paused downloads both call updatePause with true. Only the click action
            // differs: PAUSE while running and CONTINUE once paused.
            case START:
            case WAITING:
            case RUNNING:
                updatePause(true, status);
                buttonClickListener.setAction(DownloadButtonState.PAUSE);
                break;
            case PAUSE:
                updatePause(true, status);
                buttonClickListener.setAction(DownloadButtonState.CONTINUE);
                break;
            // A failed install keeps the INSTALL button so it can be tapped again.
            case FINISH:
            case INSTALL_FAIL:
                state = DownloadButtonState.INSTALL;
                buttonStyle = ButtonStyle.BORDER;
                updateButton(state.labelRes, status, buttonStyle);
                buttonClickListener.setAction(state);
                break;
            case INSTALL_SUCCESS:
                state = DownloadButtonState.LAUNCH;
                buttonStyle = ButtonStyle.BORDER;
                updateButton(state.labelRes, status, buttonStyle);
                buttonClickListener.setAction(state);
                break;
            case FAIL:
                state = DownloadButtonState.RETRY;
                buttonStyle = ButtonStyle.ERROR;
                updateButton(state.labelRes, status, buttonStyle);
                buttonClickListener.setAction(state);
                break;
            // Unlisted states leave the button and action as they were, but onStateApplied still
            // runs.
            default:
                break;
        }

        onStateApplied(appInfo, status);

        return status;
    }

    /**
     * 是否已安装
     */
    private boolean isInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; the
        // catch leaves info null, so the result is false. Null or empty names return false without
        // a lookup.
        boolean result = false;
        if (!TextUtils.isEmpty(packageName)) {
            PackageInfo info = null;
            try {
                info = ContextHolder.context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            result = info != null;
        }
        return result;
    }

    protected String formatSize(long size) {
        // size is taken as kilobytes and multiplied by 1024 to get bytes, so 2048 becomes 2097152
        // bytes, shown as about 2 MB.
        return Formatter.formatFileSize(ContextHolder.context, size * 1024);
    }

    protected String extractVersion(String version) {
        // Keeps only the first single-digit x.y.z run; for example, "V3.2.1 build" becomes
        // "3.2.1". When nothing matches, the input is returned unchanged.
        Pattern pattern = Pattern.compile("(\\d\\.\\d\\.\\d)");
        Matcher matcher = pattern.matcher(version);
        if (matcher.find()) {
            version = matcher.group();
        }
        return version;
    }

    /**
     * Must follow each bind so the callback registered there is removed. Clearing bound makes
     * notifyStatus drop any later event for this holder.
     */
    public synchronized void unbind() {
        DownloadCenter downloadCenter = DownloadCenter.getInstance();
        downloadCenter.removeListener(downloadCallback);

        bound.set(false);
    }

    /**
     * Hook called at the end of every applyState, both from bind and from posted download events;
     * empty by default.
     */
    protected void onStateApplied(AppInfo appInfo, TaskStatus status) {

    }

    /**
     * Called once per bind, after the resolved status has already been applied to the button.
     */
    protected abstract void updateInfo(AppInfo appInfo, TaskStatus status);

    protected abstract void updateButton(int labelId, TaskStatus status, ButtonStyle border);

    /**
     * Both running and paused states pass true; the flag is never false in this class.
     */
    protected abstract void updatePause(boolean hidePause, TaskStatus status);

    class ButtonClickListener implements View.OnClickListener {
        /**
         * Starts as DOWNLOAD until applyState sets the action that matches the task state.
         */
        private DownloadButtonState action = DownloadButtonState.DOWNLOAD;

        public void setAction(DownloadButtonState action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // Nonzero default, so the state refresh at the end runs only when a start or stop call
            // returned 0.
            int resultCode = 65537;
            if (taskController != null && operation != null) {
                // DOWNLOAD, RETRY and CONTINUE report DOWNLOAD and then fall into the PAUSE case,
                // calling startDownload with false. A PAUSE action skips the report and passes
                // true.
                switch (action) {
                    case PREDOWNLOAD:
                        operation.setAction(RecommendItem.ReportAction.PRE_DOWNLOAD);
                        taskController.handleAppClick(operation.copy());
                        // falls through: a predownloaded item is also reported and started as a download
                    case DOWNLOAD:
                    case RETRY:
                    case CONTINUE:
                        operation.setAction(RecommendItem.ReportAction.DOWNLOAD);
                        taskController.handleAppClick(operation.copy());
                    case PAUSE:
                        resultCode = taskController.startDownload(operation,
                                this.action == DownloadButtonState.PAUSE);
                        // 65539: no SD card available
                        if (resultCode == 65539) {
                            String msg = ContextHolder.context.getResources().getString(
                                    R.string.obterel_not_sdcard);
                            taskController.cancelTask(msg);
                        }
                        break;
                    case INSTALL:
                    case LAUNCH:
                        // INSTALL and LAUNCH both go through stopDownload, with the flag telling
                        // which of the two was tapped, and then report the matching action.
                        boolean isOpen = this.action == DownloadButtonState.LAUNCH;
                        resultCode = taskController.stopDownload(operation,
                                isOpen);
                        operation.setAction(isOpen ? RecommendItem.ReportAction.LAUNCH
                                : RecommendItem.ReportAction.INSTALL);
                        taskController.handleAppClick(operation.copy());
                        break;
                }
            }

            // A result of 0 re-reads the task status from DownloadCenter so the button reflects
            // the change at once.
            if (resultCode == 0) {
                resolveState(operation.getAppInfo());
            }
        }
    }

    /**
     * Turns download events into TaskStatus updates for this row. The int passed to notifyStatus
     * lands in errorCode: progress events carry the percentage, finish and install success pass
     * 100, task start passes 0 and the rest pass -1.
     */
    class DownloadCallback implements DownloadListener2 {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(String taskKey, int progress) {
            notifyStatus(taskKey, TaskState.RUNNING, progress);
        }

        @Override
        public void onComplete(String taskKey, String apkPath) {
            notifyStatus(taskKey, TaskState.FINISH, 100);
        }

        @Override
        public void onError(String taskKey, int errorCode, String errorInfo) {
            notifyStatus(taskKey, TaskState.FAIL, -1);
        }

        @Override
        public void onListUpdate(List<SoftItem2> list) {
            // Every task in the updated list is shown as WAITING; notifyStatus skips the ones that
            // belong to other rows.
            for (SoftItem2 item : list) {
                notifyStatus(item.taskKey, TaskState.WAITING, -1);
            }
        }

        @Override
        public void onPause(String taskKey) {
            notifyStatus(taskKey, TaskState.PAUSE, -1);
        }

        @Override
        public void onTaskStart(String taskKey) {
            notifyStatus(taskKey, TaskState.START, 0);
        }

        @Override
        public void onCancelList(List<String> list) {
            for (String key : list) {
                notifyStatus(key, TaskState.CANCEL, -1);
            }
        }

        @Override
        public void onCancelAll() {
            // Do nothing.
        }

        @Override
        public void onInstall(String taskKey) {
            // Do nothing.
        }

        @Override
        public void onDelete(String taskKey) {
            // Do nothing.
        }

        @Override
        public void onInstallSuccess(String taskKey) {
            notifyStatus(taskKey, TaskState.INSTALL_SUCCESS, 100);
        }

        /**
         * Drops the event when the holder is unbound or the key is not this row's. Otherwise it
         * posts applyState through the controller with no delay instead of applying it here.
         */
        private void notifyStatus(String taskKey, TaskState state, int errorCode) {
            if (!bound.get() || !isCurrentApp(taskKey)) {
                return;
            }
            final TaskStatus status = new TaskStatus();
            status.state = state;
            status.errorCode = errorCode;
            if (taskController != null) {
                taskController.postTask(new Runnable() {
                    @Override
                    public void run() {
                        applyState(operation.getAppInfo(), status);
                    }
                }, 0);
            }
        }

        private boolean isCurrentApp(String taskKey) {
            // Matches the key against the operation's apk path; an empty or null key never
            // matches.
            return TextUtils.isEmpty(taskKey) ? false : taskKey.equals(operation.getApkPath());
        }
    }
}
