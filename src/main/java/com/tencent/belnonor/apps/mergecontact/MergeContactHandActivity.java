/*
 * Hosts the manual contact-merge screen, with a MergeHandController doing the list work. initData
 * reads the jump source from the intent, creates the controller if needed and refreshes it. Each
 * successful child-screen result counts one merged group and passes the returned group and its
 * position to the controller; onDestroy reports that count when it is nonzero. finish queues a
 * global contact change refresh before closing.
 */
package com.tencent.belnonor.apps.mergecontact;

import android.content.Intent;
import android.view.KeyEvent;

import com.tencent.beacon.event.UserAction;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;

import app.contact.merge.MergeGroup;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import doctor.stats.RunningState;
import app.startup.task.ContactChangeRefreshTask;

/**
 * 手动联系人合并页
 */
public class MergeContactHandActivity extends PimBaseActivity {

    private static final String		logTag					= "MergeContactHandActivity";

    private MergeHandController		timeMachineController	= null;
    /** 手动合并组数 */
    private int						mergeGroupCount			= 0;
    public boolean					isJumpFromOut			= false;
    private String					jumpFrom				= null;

    @Override
    protected void initData() {
        isJumpFromOut = jumpFromOut;
        readJumpFromIntent();
        setContentView(R.layout.merge_contact_hand);
        if (timeMachineController == null) {
            FileLog.logInfo(logTag, "initUI,timeMachineController is null");
            timeMachineController = new MergeHandController(this);
        }
        // setSource is called before refresh, so the source is already in place when refresh runs.
        timeMachineController.setSource(jumpFrom);
        timeMachineController.refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: the controller's onMergeClick handles it, and this path
        // does not close the activity itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != timeMachineController) {
                timeMachineController.onMergeClick();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUIInitFinished() {
        SoftUseUploadController.reportCount(30361, false);
    }

    @Override
    public void finish() {
        // 触发一次全局联系人变化任务
        BackgroundExecutor.getInstance().execute(new ContactChangeRefreshTask());
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.dismissAll(MergeContactHandActivity.class);
        // A visit with no accepted merge result sends no event.
        if (this.mergeGroupCount > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("contactGroupNum", String.valueOf(this.mergeGroupCount));
            // 用户行为统计：手动合并-合并组数
            UserAction.onUserAction("BelnoNor_Beacon_Manually_Merge_Group_Num", true, -1, -1, params, false);
        }
        // The running flag is cleared here as well as on each RESULT_OK, so it ends false whenever
        // the screen is destroyed.
        RunningState.setRunning(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK counts; a canceled child screen leaves the count and RunningState
        // unchanged. With RESULT_OK but null data, nothing is counted, yet RunningState is still
        // cleared.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                this.mergeGroupCount++;
                MergeGroup mc = null;
                if (data.getSerializableExtra("CONTACT_DETAIL") != null) {
                    mc = (MergeGroup) data.getSerializableExtra("CONTACT_DETAIL");
                }
                int position = -1;
                // A missing position stays -1 and a missing group stays null; both are passed to
                // updateContact as they are.
                if (data.getIntExtra("CONTACT_POSITION", -1) != -1) {
                    position = data.getIntExtra("CONTACT_POSITION", -1);
                }
                if (timeMachineController != null)
                    timeMachineController.updateContact(position, mc);
            }
            RunningState.setRunning(false);
        }

    }

    /**
     * 读取外部传入的跳转来源
     */
    private void readJumpFromIntent() {
        Intent it = getIntent();
        if (it != null) {
            try {
                jumpFrom = it.getStringExtra("INTENT_EXTRA_JUMPFROM");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
