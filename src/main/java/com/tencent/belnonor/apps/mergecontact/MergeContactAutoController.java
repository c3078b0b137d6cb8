/*
 * Runs the automatic duplicate-contact merge screen. It asks MergeCountLoader for merge groups,
 * shows them in a list with an auto-merge or hand-merge button, and after a contact permission
 * check runs the merge in a background AsyncTask. Loading starts from startMerge and completes
 * through the OnMergeContactLoadListener callbacks, which call refreshMergeState to pick one of
 * three layouts from the auto and other group counts. The buttonAction and stage fields are shared
 * by the click listener, the merge task and goBack, and they decide what each button press and
 * back press does. After a merge, needUpdate is set, and goBack combines it with jumpFrom and
 * jumpFromDetect to choose a result code, a success dialog or a plain finish.
 */
package com.tencent.belnonor.apps.mergecontact;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.UiTaskManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.beacon.event.UserAction;
import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionTipsActivity;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.newsync.syncmain.syncjumptask.SyncTask;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import executor.BackgroundExecutor;
import app.AppContext;
import app.contact.merge.MergeCountLoader;
import app.contact.merge.MergeCountUtil;
import app.contact.merge.MergeGroup;
import app.contacts.IgnoreListStore;
import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;
import app.contacts.MergeServiceLocator;
import app.reddot.RedDotManager;
import app.syvatra.SyvaTraManager;
import app.syvatra.SyvaTraScene;
import app.startup.task.ContactChangeRefreshTask;
import callback2.ContactMergeState;
import callback2.MergeProcessor;
import callback2.OnMergeContactLoadListener;
import doctor.stats.RunningState;
import app.report2.SoftUseUploadController;
import healthcheck.DoctorUtil;
import prefs.SharedPrefsSettings;
import ui.contact.ContactMergeAdapter;

public class MergeContactAutoController implements OnMergeContactLoadListener {

    /**
     * Holds one dialog at a time: the loading dialog, the merging dialog, or nothing.
     * dismissDialog closes whichever one is currently showing.
     */
    private Dialog dialog = null;
    /**
     * Assigned only on the load path of loadOrMerge. MergeLoadTask calls buildMergeResults on it,
     * so a load must have run before any merge.
     */
    private MergeProcessor mergeModel = null;
    /**
     * Holds the auto-mergeable groups from the loader. After a merge, MergeLoadTask replaces it
     * with the groups returned by buildMergeResults.
     */
    private List<MergeGroup> contactGroups = null;
    /**
     * Becomes true once a merge has completed. goBack reads it to choose the result code or
     * success dialog, and the hand screen receives it as NEED_UPDATE.
     */
    private boolean needUpdate = false;
    private ListView listView = null;
    private Button autoButton = null;
    private PatchedTextView tipText = null;
    private Button handButton;
    private MergeContactAutoActivity activity = null;
    /**
     * autoCount is the number of auto groups and handCount the number of filtered other groups.
     * Both are set in refreshMergeState, and their sum is reported after a merge.
     */
    private int autoCount = 0;
    private int handCount = 0;
    /**
     * Chooses what the auto and hand buttons do when clicked. It starts as TOMERGE,
     * refreshMergeState sets it to TOMERGE or TOHAND, and updateButtonsAfterHand sets it to TOHAND
     * or GOBACK.
     */
    private ButtonAction buttonAction = ButtonAction.TOMERGE;
    /**
     * MERGE until a merge finishes, then FINISH. Clicking merge_result switches to RESULT, and a
     * back press from RESULT returns to FINISH instead of leaving the screen.
     */
    private MergeStage stage = MergeStage.MERGE;
    /**
     * When true, checkPermissionAndMerge skips the background permission check and reads the
     * stored permission state directly.
     */
    private Boolean permissionCached = false;
    private RelativeLayout autoLayout;
    /**
     * Caller identifier. When it is non-empty, goBack sets an activity result and
     * jumpToHandActivity passes it on as INTENT_EXTRA_JUMPFROM.
     */
    private String jumpFrom = null;
    private ContactMergeAdapter adapter = null;
    private RelativeLayout resultLayout;
    private boolean jumpFromDetect;
    /**
     * Only one merge task runs at a time. reportAndMergeAuto starts a new task only when this is
     * null or its done flag is set.
     */
    private MergeLoadTask loadTask;

    void setJumpFrom(String jumpFrom) {
        this.jumpFrom = jumpFrom;
    }

    void setPermissionCached(Boolean permissionCached) {
        this.permissionCached = permissionCached;
    }

    /**
     * initViews must run first, because every later method uses the views it looks up. The
     * detect-activity flag is read from the launching intent and defaults to false.
     */
    MergeContactAutoController(MergeContactAutoActivity activity) {
        this.activity = activity;
        initViews();
        if(activity.getIntent() != null){
            jumpFromDetect = activity.getIntent().getBooleanExtra("JUMP_From_DETECT_ACTIVITY",false);
        }
    }


    /**
     * action 0 is the check made after finding no duplicates, and action 1 is the check made
     * before merging. Both paths end in handlePermissionResult, which reads the deny state again,
     * so the isDeny value passed to the callback is not used.
     */
    private void checkPermissionAndMerge(final int action) {
        if (permissionCached) {
            FileLog.logInfo("MergeAutoController", "ContactPermissionCheckUtil : handlePermissionResultFromCache");
            handlePermissionResult(action);
        } else {
            ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(new ContactPermissionCheckUtil.ContactDenyCallback() {
                @Override
                public void onResult(boolean isDeny) {
                    FileLog.logInfo("MergeAutoController", "bundle");
                    new PermissionCallback(action).onResult(isDeny);
                }
            }, false);
        }
    }

    /**
     * The deny flags are read on the calling thread, which may be a background thread. Only the UI
     * work is posted to the UI thread. With action 0, a read denial only opens the permission
     * tips. With action 1, a write denial closes the merging dialog and opens the tips; otherwise
     * the merge starts.
     */
    private void handlePermissionResult(final int action) {
        final boolean readDeny = ContactPermissionCheckUtil.isContactReadDeny();
        final boolean writeDeny = ContactPermissionCheckUtil.isContactWriteAndDeleteDeny();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case 0:
                        if (readDeny) {
                            showPermissionTips();
                        }
                        break;
                    case 1:
                        if (writeDeny) {
                            dismissDialog();
                            showPermissionTips();
                        } else {
                            reportAndMergeAuto();
                        }
                        break;
                }
            }
        });
    }

    private void showPermissionTips() {
        PermissionTipsActivity.jump2Me(activity, AppContext.context.getString(R.string.setting_merge),0);
    }

    private class PermissionCallback implements ContactPermissionCheckUtil.ContactDenyCallback {
        private int action;

        PermissionCallback(int action) {
            this.action = action;
        }

        @Override
        public void onResult(boolean isDeny) {
            handlePermissionResult(action);
        }
    }

    public void startMerge() {
        loadOrMerge();
    }

    /**
     * Groups that are already loaded are shown again without reloading. Otherwise this controller
     * registers as the loader listener, starts a group load unless one is already running, and
     * shows the loading dialog until hasMergeContact or onLoadMergeContactFinish calls
     * refreshMergeState.
     */
    private void loadOrMerge() {
        if (contactGroups != null && contactGroups.size() > 0) {
            showAutoMergeList(contactGroups, autoCount);
        } else {
            mergeModel = MergeServiceLocator.getMergeService();
            MergeCountLoader.setListener(this);
            if (!MergeCountLoader.isLoading()) {
                MergeCountLoader.startGroupLoad();
            }
            showLoadingDialog();
        }
    }

    /**
     * The isFinishing check prevents dismissing a dialog that belongs to an activity being torn
     * down.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Chooses one of three layouts. For example, 3 auto groups and 2 other groups give autoCount
     * 3, handCount 2 and an auto button labelled with (3). No auto groups but 2 other groups
     * switch to the hand button, with a tip that highlights 2. If neither list has groups, the
     * no-contact text is shown and a read-permission check runs.
     */
    private void refreshMergeState() {
        dismissDialog();

        // 查询数据
        contactGroups = MergeCountLoader.getMergeGroups();
        List<MergeGroup> other = MergeCountLoader.getOtherGroups();
        // Ignored groups are filtered out of the other list before its size is used for the counts
        // and the tip text.
        IgnoreListStore.filterIgnored(other);

        if (contactGroups != null && contactGroups.size() > 0) {
            buttonAction = ButtonAction.TOMERGE;
            listView.setVisibility(View.VISIBLE);
            autoCount = contactGroups.size();
            // handCount is set on every load, to zero when there are no hand groups.
            if (other != null && other.size() > 0) {
                handCount = other.size();
            } else {
                handCount = 0;
            }
            showAutoMergeList(contactGroups, autoCount);
            DoctorUtil.setHasRepeatContact(true);
        } else if (other != null && other.size() > 0) {
            buttonAction = ButtonAction.TOHAND;
            TextView textView = (TextView) activity.findViewById(R.id.merge_no_contact_text_view);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.merge_no);
            // A failure to set the drawable is caught and printed, so the text still shows without
            // the icon.
            try {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.merge_no, 0, 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            autoLayout.setVisibility(View.VISIBLE);
            autoButton.setVisibility(View.GONE);
            handButton.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            handButton.setText(activity.getString(R.string.merge_next));
            tipText.setText(buildHintText(R.string.merge_hand_text, other.size(), R.color.bottom_send_norm_bg, R.color.white));
            handButton.setClickable(true);
            DoctorUtil.setHasRepeatContact(true);
        } else {
            ((TextView) activity.findViewById(R.id.merge_no_contact_text_view)).setVisibility(View.VISIBLE);
            autoLayout.setVisibility(View.GONE);
            RedDotManager.getInstance().setMainChatRedDot(false);
            DoctorUtil.setHasRepeatContact(false);
            checkPermissionAndMerge(0);
        }
    }

    /**
     * Shared by both buttons and the top-bar back control. The same button id does different
     * things depending on buttonAction.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_merge_auto:
                    switch (buttonAction) {
                        case TOMERGE:
                            FileLog.logInfo("MergeAutoController", "mListener TOMERGE");

                            // The merging dialog is shown before the permission check, so that a
                            // write denial in handlePermissionResult can dismiss it.
                            if (!activity.isFinishing()) {
                                showHandlerDialog();
                            }
                            checkPermissionAndMerge(1);
                            break;

                        case GOBACK:
                            RunningState.setRunning(false);
                            goBack();
                            break;
                    }
                    break;
                case R.id.btn_merge_hand:
                    switch (buttonAction) {
                        case TOHAND:
                            jumpToHandActivity();
                            break;
                        case GOBACK:
                            goBack();
                            break;
                    }
                    break;
                case R.id.left_edge_image_relative:
                    goBack();
                    break;
                // Switches from the result summary to the merged list. The next goBack, in the
                // RESULT stage, then restores the summary instead of leaving the screen.
                case R.id.merge_result:
                    stage = MergeStage.RESULT;
                    resultLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    autoLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void initViews() {
        this.listView = (ListView) activity.findViewById(R.id.merge_contact_list);
        this.listView.setDivider(null);

        this.autoLayout = (RelativeLayout) activity.findViewById(R.id.btn_merge_auto_rlayout);

        this.tipText = (PatchedTextView) activity.findViewById(R.id.merge_text_tv);

        autoButton = (Button) activity.findViewById(R.id.btn_merge_auto);
        autoButton.setOnClickListener(clickListener);

        handButton = (Button) activity.findViewById(R.id.btn_merge_hand);
        handButton.setOnClickListener(clickListener);

        // All button controls start hidden, and refreshMergeState or the merge task reveals the
        // ones that fit the loaded data.
        autoLayout.setVisibility(View.GONE);
        autoButton.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        handButton.setVisibility(View.GONE);

        initTopBar();
        this.resultLayout = (RelativeLayout) activity.findViewById(R.id.result_layout);
    }

    /**
     * Runs last after a merge, so it overrides any button visibility set earlier. If other groups
     * remain, the next step is the hand screen. Otherwise the auto button becomes a completion
     * button that goes back, and problem 105 is cleared.
     */
    private void updateButtonsAfterHand() {
        List<MergeGroup> other = MergeCountLoader.getOtherGroups();
        if (other != null && other.size() > 0) {
            buttonAction = ButtonAction.TOHAND;
            autoButton.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
            handButton.setVisibility(View.VISIBLE);
            handButton.setText(R.string.merge_next);
        } else {
            buttonAction = ButtonAction.GOBACK;
            autoButton.setVisibility(View.VISIBLE);
            handButton.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            autoButton.setText(R.string.merge_complete);
            PelbeRenProblemHandler.updateProblem(105, false, 0);
        }
    }

    private void initTopBar() {
        AndroidLTopbar topbar = (AndroidLTopbar) activity.findViewById(R.id.merge_contact_top_bar);
        topbar.setStyle(4);
        topbar.setTitleText(AppContext.context.getString(R.string.setting_merge));
        topbar.setBackClickListener(clickListener);
    }

    /**
     * Records the reports and preferences, then starts the merge task. A click while a task is
     * still running starts nothing, because done is only set when the task reports completion. The
     * beacon event is sent only when there are groups to merge.
     */
    private void reportAndMergeAuto() {
        SoftUseUploadController.reportCount(30080, false);
        SoftUseUploadController.reportCount(30188, false);
        SoftUseUploadController.reportCount(30143, false);
        SharedPrefsSettings.getInstance().putLong("D_L_T_M_C_S", System.currentTimeMillis());
        if (contactGroups != null && contactGroups.size() > 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("contactGroupNum", String.valueOf((contactGroups.size())));
            UserAction.onUserAction("BelnoNor_Beacon_Auto_Merge_Group_Num", true, -1L, -1L, map, false);
        }

        SharedPrefsSettings.getInstance().putBoolean("me_c_a", true);

        try {
            if (loadTask == null || loadTask.done) {
                loadTask = new MergeLoadTask(this);
                loadTask.execute(MergeLoadTask.DO_MERGE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the combined count, for example 3 + 2 = 5, and only when at least one group was
     * found.
     */
    private void reportMergeCount() {
        if (autoCount > 0 || handCount > 0) {
            PelbeRenProblemHandler.updateProblem(105, true, autoCount + handCount);
        }
    }

    /**
     * Finishes this activity after starting the hand-merge activity, passing on the merge flag,
     * the detect flag and the caller identifier when it is present.
     */
    private void jumpToHandActivity() {
        Intent intent = new Intent();
        intent.putExtra("NEED_UPDATE", needUpdate);
        FileLog.logInfo("MergeAutoController", "isJumpFromOut");
        intent.putExtra("jump_from_out_key", "jump_from_out_val");
        intent.putExtra("JUMP_From_DETECT_ACTIVITY", jumpFromDetect);
        if (!TextUtils.isEmpty(jumpFrom)) {
            intent.putExtra("INTENT_EXTRA_JUMPFROM", jumpFrom);
        }

        intent.setClass(activity, MergeContactHandActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Used after a merge to show the list and the button area with a tip for the remaining hand
     * groups. updateButtonsAfterHand, called next, decides which controls stay visible.
     */
    private void showHandMergeState() {
        listView.setVisibility(View.VISIBLE);
        autoLayout.setVisibility(View.VISIBLE);
        tipText.setText(buildHintText(R.string.merge_hand_text, handCount, R.color.bottom_send_norm_bg, R.color.white));
    }

    /**
     * Formats the string with the number and colors the first occurrence of its digits with
     * colorId, and the text before and after it with colorMask. For "Found 12 groups", start is 6
     * and end is 8. If the digits are not found, start is -1, setSpan throws, and the exception is
     * logged while the plain text is returned.
     */
    private SpannableString buildHintText(int strId, int number, int colorId, int colorMask) {
        String string = activity.getString(strId, number);
        SpannableString spannableString = new SpannableString(string);
        try {
            String spanText = String.valueOf(number);
            int start = string.indexOf(spanText);
            int end = start + spanText.length();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(colorId));
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(colorMask)), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(colorMask)), end, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            FileLog.logException("MergeAutoController", e);
        }
        return spannableString;
    }

    /**
     * A new dialog is created only when none is showing. If another dialog in the field is still
     * up, it stays and no loading dialog is added.
     */
    private void showLoadingDialog() {
        if (dialog == null || !dialog.isShowing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            builder.setSecondaryMessageRes(R.string.dialog_merge_load).setCancelable(false);
            dialog = builder.create(3);
            dialog.show();
        }
    }

    /**
     * Follows the same rule as showLoadingDialog and shares the dialog field, so the merge task's
     * dismissal closes whichever dialog is up.
     */
    private void showHandlerDialog() {
        if (dialog == null || !dialog.isShowing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            builder.setSecondaryMessageRes(R.string.dialog_merge_handler).setCancelable(false);
            dialog = builder.create(3);
            dialog.show();
        }
    }

    /**
     * The positive button clears the stack back to the home activity and hands it a SyncTask
     * extra. The negative button sets a scene and just finishes. Neither button can be skipped,
     * because the dialog is not cancelable.
     */
    private Dialog buildSuccessDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.str_merge_contact_success).setSecondaryMessageRes(R.string.str_merge_contact_success_suggest_backup).setCancelable(false).setPositiveButtonRes(R.string.str_merge_finish_gotobackup, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                SoftUseUploadController.reportCount(30365, false);
                FileLog.logInfo("MergeAutoController", "backToMain");
                UiTaskManager.setTask(15);
                dialog.dismiss();
                Intent intent = new Intent(activity, MiuiJumpUtil.getHomeActivityClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SyncTask task = new SyncTask();
                Bundle bundle = new Bundle();
                bundle.putParcelable("EXTRA_SERIALIZABLE", task);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.finish();
            }
        }).setNegativeButtonRes(R.string.str_merge_finish_notbackup, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SyvaTraManager.getInstance().setScene(SyvaTraScene.MERGE_CONTACT_SUCCESS);
                dialog.dismiss();
                activity.finish();
            }
        });
        return builder.create(2);
    }

    /**
     * The two counts are only logged. The list shows the given groups, and the hand button becomes
     * the visible action.
     */
    private void showHandMergeList(List<MergeGroup> groups, int mergeAutoCnt, int handleCnt) {
        FileLog.logDebug("MergeAutoController", "doSthWithRepeatContact() autoCount/handCount = " + mergeAutoCnt + "/" + handleCnt);
        if (groups != null && groups.size() > 0) {
            autoLayout.setVisibility(View.VISIBLE);
            handButton.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            autoButton.setVisibility(View.GONE);

            handButton.setText(R.string.merge_next);
            handButton.setClickable(true);
            adapter = new ContactMergeAdapter(activity, groups);
            listView.setDivider(null);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Labels the auto button with the group count in parentheses, for example the merge_auto text
     * followed by (3). Null or empty groups leave the views unchanged.
     */
    private void showAutoMergeList(List<MergeGroup> groups, int mergeAutoCnt) {
        FileLog.logDebug("MergeAutoController", "doAutoMergeContact()");
        if (groups != null && groups.size() > 0) {
            autoLayout.setVisibility(View.VISIBLE);
            handButton.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            autoButton.setVisibility(View.VISIBLE);
            String autoText = activity.getString(R.string.merge_auto) + " (" + mergeAutoCnt + ")";
            autoButton.setText(autoText);
            autoButton.setClickable(true);
            adapter = new ContactMergeAdapter(activity, groups);
            listView.setDivider(null);
            listView.setAdapter(adapter);
        }
    }

    enum MergeStage {
        MERGE, RESULT, FINISH
    }

    enum ButtonAction {
        TOMERGE, TOHAND, GOBACK
    }

    /**
     * In the RESULT stage, back only returns to the summary. Otherwise counts are saved in the
     * background and the screen exits. With a caller identifier, RESULT_OK is returned only when a
     * merge happened and no other groups remain. Without one, a completed merge shows the success
     * dialog unless the activity is in auto-merge mode.
     */
    public void goBack() {
        if (stage == MergeStage.RESULT) {
            resultLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            stage = MergeStage.FINISH;
            autoLayout.setVisibility(View.VISIBLE);
        } else {
            saveMergeData();
            if (jumpFromDetect){
                activity.finish();
            }else if(!TextUtils.isEmpty(jumpFrom)) {
                List<MergeGroup> other = MergeCountLoader.getOtherGroups();
                if (needUpdate && (other == null || other.size() == 0)) {
                    activity.setResult(Activity.RESULT_OK);
                } else {
                    activity.setResult(Activity.RESULT_CANCELED);
                }
                activity.finish();
            } else if (needUpdate) {
                if(!activity.autoMerge){
                    // The loader is reset before the success dialog so that the merged groups are
                    // not reused on the next load.
                    MergeCountLoader.reset();
                    buildSuccessDialog().show();
                }else {
                    activity.finish();
                }
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Runs on the background executor because computing and saving the count should not block the
     * back press.
     */
    private void saveMergeData() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MergeCountUtil.saveMergeContactCount(MergeCountUtil.getMergeContactCount2());
            }
        });
    }

    /**
     * Clearing the reference lets a later reportAndMergeAuto create a fresh task, even though the
     * cancelled task never sets done.
     */
    void cancelLoadTask() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    @Override
    public void hasMergeContact(boolean hasQueue) {
        if (hasQueue) {
            MergeCountLoader.startGroupLoad();
            DoctorUtil.setHasRepeatContact(hasQueue);
        } else {
            refreshMergeState();
        }
    }

    @Override
    public void onLoadMergeContactFinish() {
        refreshMergeState();
        RunningState.setRunning(false);

        //上报从安全扫描页面跳转过来的重复联系人扫描无结果的情况
        List<MergeGroup> mServerGroup = MergeCountLoader.getMergeGroups();
        List<MergeGroup> otherGroups = MergeCountLoader.getOtherGroups();
        if (jumpFrom != null && jumpFrom.equals("com.tencent.qqpimsecure") && (mServerGroup == null || mServerGroup.size() == 0) && (otherGroups == null || otherGroups.size() == 0)) {
            SoftUseUploadController.reportCount(30786, false);
        }
    }

    /**
     * Static and holding the controller through a WeakReference, so the task does not keep the
     * controller or its activity reachable. If the controller has been collected, each step
     * returns without doing anything.
     */
    private static final class MergeLoadTask extends AsyncTask<Integer, Integer, Void> {

        private static final int DO_MERGE = 2;
        private static final int UPDATE_DEL_REPEAT_CONTACT_COMPLETE = 3;
        /**
         * Set only in onProgressUpdate when completion is handled. reportAndMergeAuto checks it to
         * allow a new task.
         */
        boolean done = false;

        MergeLoadTask(MergeContactAutoController controller) {
            this.controllerRef = new WeakReference<MergeContactAutoController>(controller);
        }

        private WeakReference<MergeContactAutoController> controllerRef;

        @Override
        protected Void doInBackground(Integer... params) {
            if (params == null) {
                return null;
            }
            final MergeContactAutoController controller = controllerRef.get();
            if (controller == null) {
                return null;
            }

            for (Integer param : params) {
                if (DO_MERGE == param) {
                    //创建时光倒流
                    TimeMachineFactory.getTimeMachineProcessor(AppContext.context, null).generateLocalTimeMachine();
                    RunningState.setRunning(true);
                    if (controller.contactGroups != null) {
                        ArrayList<List<ContactMergeState>> groups = new ArrayList<List<ContactMergeState>>();
                        for (MergeGroup group : controller.contactGroups) {
                            groups.add(group.contacts);
                        }
                        controller.contactGroups = controller.mergeModel.buildMergeResults(groups);
                        SharedPrefsSettings.getInstance().putInt("me_c_d_c", controller.handCount);
                    }
                    publishProgress(UPDATE_DEL_REPEAT_CONTACT_COMPLETE);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values == null) {
                return;
            }
            MergeContactAutoController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            for (Integer progress : values) {
                if (controller.activity.isFinishing()) {
                    return;
                }
                try {
                    if (controller.dialog != null && controller.dialog.isShowing() && !controller.activity.isFinishing()) {
                        controller.dialog.dismiss();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                switch (progress) {
                    case UPDATE_DEL_REPEAT_CONTACT_COMPLETE:
                        controller.needUpdate = true;

                        if (!controller.activity.isFinishing()) {
                            if (controller.handCount > 0) {
                                controller.showHandMergeList(controller.contactGroups, controller.autoCount, controller.handCount);
                                DoctorUtil.setHasRepeatContact(true);
                            } else {
                                RedDotManager.getInstance().setMainChatRedDot(false);
                                controller.showAutoMergeList(controller.contactGroups, controller.autoCount);
                                DoctorUtil.setHasRepeatContact(false);
                            }
                            controller.reportMergeCount();
                            RunningState.setRunning(false);
                            controller.showHandMergeState();
                            controller.stage = MergeStage.FINISH;
                            controller.updateButtonsAfterHand();
                        }
                        // done is set and the refresh task runs even when the activity is
                        // finishing, as long as the loop reached this case.
                        done = true;
                        BackgroundExecutor.getInstance().execute(new ContactChangeRefreshTask());
                        FileLog.logInfo("MergeAutoController", "UPDATE_DEL_REPEAT_CONTACT_COMPLETE");
                        break;
                    default:
                        RunningState.setRunning(false);
                        break;
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

}
