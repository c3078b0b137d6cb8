/*
 * Restore variant of the conversation picker. It pages the conversation list down from the server
 * through ConversationFetcher and starts with nothing checked and the button disabled. On a button
 * press it checks the SMS write and access conditions before turning the selection into a
 * TimeRangeFilter task. offset and totalCount come from the last successful reply and drive the
 * next request and the select-all test.
 */
package sms.backup;

import account.AccountApiProvider;
import executor.BackgroundExecutor;
import app.ui.util.SmsPermissionHelper;
import app.ui.util.UiTaskManager;
import app.report2.SoftUseUploadController;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.sdk.utils.SmsWritePermission;
import com.tencent.belnonor.ui.SmsAccess;
import com.tencent.belnonor.ui.object.TimeRangeFilter;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;

/**
 * Functioner for sms backup/restore automatic
 */
public class SmsRestorePage extends ConversationPickerPage {
    /**
     * Tag for log
     */
    private static final String TAG7 = "f";
    /**
     * Offset
     */
    private int offset = 0;
    /**
     * Created lazily on the first button press on API 19 or later.
     */
    private SmsPermissionHelper permissionChecker;

    public SmsRestorePage(Activity activity, View rootView) {
        super(activity, rootView);
    }

    @Override
    protected void requestConversations(String guid, RestoreLoadCallback callback) {
        FileLog.logInfo(TAG7, "ConverstationLoadThread run start");
        ConversationFetcher fetcher = new ConversationFetcher();
        // Requests up to 200 conversations per page, keyed by the device IMEI, starting at the
        // offset saved from the previous reply (0 the first time).
        fetcher.requestConversations(ImeiUtil.getImei(), 200, offset, guid, new ConversationFetcher.FetchCallback() {
            @Override
            public void onResult(ConversationResult result) {
                // Only code 0 updates the list, offset and total; any other code keeps the
                // previous values. After a failed first load, conversations stays null and the
                // handler shows the empty view.
                if (result != null && result.getResultCode() == 0) {
                    conversations = result.getConversations();
                    offset = result.getNextOffset();
                    totalCount = result.getTotalCount();
                } else if (result != null && result.getResultCode() == 2) {
                    // 登录态失效
                    AccountApiProvider.getAccount().logout();
                }
                // The callback runs for every result, success or not, so any reply ends the
                // loading state.
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    @Override
    public void onButtonClick() {
        if (adapter == null) {
            return;
        }
        // 4.4及以上版本还需判断当前是否是默认短信应用
        if (PlatformInfo.getSdkVersion() >= 19) {
            if (permissionChecker == null) {
                permissionChecker = new SmsPermissionHelper(activity);
            }
            boolean bGranted = SmsWritePermission.isSmsPermissionGranted(this.activity);

            // On API 19 or later, if this app is neither the default SMS app nor holds SMS write
            // permission, the current default is saved and a switch is requested for a result, and
            // the press ends here.
            if (!permissionChecker.isDefaultSmsApp() && !bGranted) {
                permissionChecker.saveDefaultSmsApp();
                permissionChecker.requestDefaultSmsAppForResult(activity);
                return;
            }
        }
        // SmsAccess must report open before anything proceeds. Otherwise a toast and the
        // permission flow appear, and the button stays enabled.
        if (!SmsAccess.isOpen()) {
            Toast.makeText(activity, R.string.sms_open_tips, Toast.LENGTH_SHORT).show();
            handleSmsPermissionError();
            return;
        } else {
            // Disabling the button keeps a second press from queuing another task.
            disableButton();
        }

        SoftUseUploadController.reportCount(30161, false);
        SoftUseUploadController.reportCount(30151, false);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // setExtraTask, setResult and finish run whichever branch buildRestoreTask took,
                // including the one that only posts the select tip.
                buildRestoreTask();
                UiTaskManager.setExtraTask(1);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    private void handleSmsPermissionError() {
        PermissionEntrance.handle33003Error(
                activity,
                new CheckSolutionCallback() {
                    @Override
                    public void onGuideCallback() {
                    }

                    @Override
                    public void onAccessibilityCallback() {
                    }

                },
                4,
                13
        );
    }

    private void buildRestoreTask() {
        ArrayList<String> keys = adapter.getSelectedNames();
        if (keys == null || keys.size() <= 0) {
            handler.sendEmptyMessage(2);
        } else {
            TimeRangeFilter rangeFilter = new TimeRangeFilter();
            // 全选情况
            if (allSelected) {
                SoftUseUploadController.reportCount(30062, false);
                rangeFilter.setMaxCount(0);
            } else {
                SoftUseUploadController.reportCount(30148, false);
                rangeFilter.setMaxCount(2);
            }
            // Unlike the backup page, the label list is set for both full and partial selections,
            // and empty names are not removed.
            rangeFilter.setLabelList(keys);
            UiTaskManager.setCurrentTask(rangeFilter);
        }
    }

    @Override
    protected void selectAll() {
        super.selectAll();
        if (totalCount > 0) {
            // Message 3 shows the server total on the button, for example the label followed by
            // (250), even when fewer items are loaded; a zero total sends no message.
            handler.sendMessage(handler.obtainMessage(3, totalCount, 0));
        }
    }

    @Override
    protected void onRefresh() {
        // Restore starts with nothing checked.
        deselectAll();
    }

    @Override
    protected boolean isAllSelected(int count) {
        // Compared with the server total, not the loaded items. With totalCount 250 and one
        // 200-item page loaded, checking all 200 does not count as all selected.
        return count == totalCount;
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.str_restore;
    }

    @Override
    protected boolean isButtonEnabled() {
        // The button starts disabled until updateButton sees a non-zero count.
        return false;
    }

    @Override
    protected int getSelectTipRes() {
        return R.string.str_sms_restore_select_tip;
    }

    /**
     * 短信会话加载完成回调
     */
    interface RestoreLoadCallback {
        /**
         * 回调
         */
        void onFinished();
    }
}
