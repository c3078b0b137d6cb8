/*
 * Backup variant of the conversation picker. It reads the conversation list from the device and,
 * when the button is pressed, turns the selection into a TimeRangeFilter task and finishes the
 * activity with RESULT_OK. Every item starts checked, through the inherited onRefresh.
 */
package sms.backup;

import app.ui.util.SmsConversationUtil;
import app.ui.util.UiTaskManager;
import app.report2.SoftUseUploadController;
import executor.BackgroundExecutor;

import android.app.Activity;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.object.TimeRangeFilter;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

/**
 * Functioner for sms backup/restore automatic
 */
public class SmsBackupPage extends ConversationPickerPage {

    /**
     * The Loader
     */
    private SmsConversationUtil conversationLoader = null;

    public SmsBackupPage(Activity activity, View rootView) {
        super(activity, rootView);
        conversationLoader = new SmsConversationUtil(this.activity);
    }

    @Override
    protected void requestConversations(String guid, SmsRestorePage.RestoreLoadCallback callback) {
        FileLog.logInfo(TAG, "ConverstationLoadThread run start");
        // The list is read synchronously on the thread running this call; the guid is not used for
        // a local load.
        conversations = conversationLoader.getConversationList2();
        if (callback != null) {
            callback.onFinished();
        }
    }


    @Override
    public void onButtonClick() {
        if (adapter == null) {
            return;
        }
        SoftUseUploadController.reportCount(30152, false);
        SoftUseUploadController.reportCount(30151, false);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> keys = adapter.getSelectedNames();
                // With nothing selected, message 2 shows the select tip and no task is set.
                if (keys != null && keys.size() > 0) {
                    TimeRangeFilter rangeFilter = new TimeRangeFilter();
                    // 全选情况
                    if (allSelected) {
                        SoftUseUploadController.reportCount(30061, false);
                        rangeFilter.setMaxCount(0);
                    } else {
                        // 部分选择
                        SoftUseUploadController.reportCount(30060, false);
                        rangeFilter.setMaxCount(2);
                        rangeFilter.setLabelList(removeEmptyEntries(keys));
                    }

                    UiTaskManager.setCurrentTask(rangeFilter);
                    UiTaskManager.setExtraTask(1);
                    // setResult must come before finish so the result is delivered with the
                    // closing activity.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * 去除空串
     *
     * @param keys
     * @return 去除空串后的列表
     */
    private ArrayList<String> removeEmptyEntries(ArrayList<String> keys) {
        if (keys == null) {
            return null;
        }

        // Walking backwards keeps indices valid after a removal. For a, empty, b it keeps index 2,
        // removes index 1 and keeps index 0, giving a, b; the list is changed in place and the
        // same object is returned.
        for (int i = keys.size() - 1; i >= 0; i--) {
            if (keys.get(i) == null || keys.get(i).length() == 0) {
                keys.remove(i);
            }
        }
        return keys;
    }


    @Override
    protected int getButtonTextRes() {
        return R.string.str_backup;
    }

    @Override
    protected boolean isButtonEnabled() {
        return true;
    }

    @Override
    protected int getSelectTipRes() {
        return R.string.str_sms_backup_select_tip;
    }
}
