/*
 * Screen where the user merges duplicate contacts by hand. A controller built with the activity
 * loads and shows the duplicate groups. Each group merged on a detail screen comes back through
 * onActivityResult, which counts it and hands the group to the controller. On destroy the screen
 * closes its dialogs, reports the merged-group count and clears the doctor state. Back presses go
 * to the controller instead of closing the screen directly.
 */
package com.tencent.qqpim.apps.mergecontact;

import android.content.Intent;
import android.view.KeyEvent;

import com.tencent.beacon.f.a_2;
import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.DoctorStateHelper;
import com.tencent.belnonor.apps.mergecontact.vcard.RepeatContactGroup;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.HashMap;
import java.util.Map;

public class MergeContactHandActivity extends PimBaseActivity {
    /**
     * Created once in initViews and reused, so later calls to initViews keep the same controller.
     */
    private MergeHandController timeMachineController;

    /**
     * 合并联系人组数
     */
    private int mergedGroupCount;

    /**
     * Mirrors the base class's launchedExternally, set in initData before any view exists.
     */
    public boolean fromJump = false;
    private String jumpFrom = null;

    @Override
    protected void initData() {
        if (launchedExternally) {
            fromJump = true;
        } else {
            fromJump = false;
        }
        parseIntent();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.merge_contact_hand);
        if (timeMachineController == null) {
            Logger.i("MergeContactHandActivity", "initUI,timeMachineController is null");
            timeMachineController = new MergeHandController(this);
        }
        // The source must be set before refresh so the first load already knows where the user
        // came from; it may be null when the intent carried no such extra.
        timeMachineController.setSource(jumpFrom);
        timeMachineController.refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyBackDown = false;
        // Back is consumed here and passed to the controller's merge action; returning true stops
        // the default handling, so the activity closes only if the controller closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (timeMachineController != null) {
                timeMachineController.onMergeClick();
            }
            isKeyBackDown = true;
        } else {
            isKeyBackDown = super.onKeyDown(keyCode, event);
        }
        return isKeyBackDown;
    }

    @Override
    protected void onUIInitFinished() {
        PerfStatsDelegate.recordCount(30361);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 弹出的dialog必须关闭
        DialogManager.dismissAll(MergeContactHandActivity.class);
        // 用户行为点：联系人手动合并组数
        if (mergedGroupCount > 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("contactGroupNum", String.valueOf(mergedGroupCount));
            // Sends the count as a string under the key contactGroupNum, for example "2" after two
            // successful merges, and sends nothing when no group was merged.
            a_2.a("BelnoNor_Beacon_Manually_Merge_Group_Num", true, -1, -1, map, false);
        }
        // Cleared on every destroy, whether or not anything was merged.
        DoctorStateHelper.setState(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    // Counted on any RESULT_OK that carries data, even if the group extra is
                    // missing.
                    mergedGroupCount += 1;
                    RepeatContactGroup contact = null;
                    int position = -1;
                    if (data.getSerializableExtra("CONTACT_DETAIL") != null) {
                        contact =
                                (RepeatContactGroup) data.getSerializableExtra("CONTACT_DETAIL");
                    }
                    // A position extra of -1 reads the same as no extra, so the controller gets -1
                    // either way.
                    if (data.getIntExtra("CONTACT_POSITION", -1) != -1) {
                        position = data.getIntExtra("CONTACT_POSITION", -1);
                    }
                    if (timeMachineController != null) {
                        // The controller may receive a null group together with position -1 when
                        // the extras are absent.
                        timeMachineController.updateContact(position, contact);
                    }
                }
                // Also runs for RESULT_OK with null data; other result codes leave the state
                // untouched.
                DoctorStateHelper.setState(false);
                break;
            default:
                break;
        }
    }

    /**
     * Reads where the user opened this page from.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Stays null when the extra is missing, and that null is what initViews hands to
                // the controller.
                String target = intent.getStringExtra("INTENT_EXTRA_JUMPFROM");
                jumpFrom = target;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
