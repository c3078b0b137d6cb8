/*
 * Drives the screen that merges duplicate contacts automatically. startMerge loads the duplicate
 * groups through MergeCountUtil behind a loading dialog, and onDataLoaded sorts them into
 * automatic and manual groups and chooses which button and list to show. A click on the auto
 * button runs AutoMergeTask, which merges on a worker thread and then, on the UI thread, shows the
 * remaining groups and moves to the manual or finish state. contactList, autoCount, handCount,
 * buttonState, stage and needUpdate are shared by the load, merge, click and back paths.
 * buttonState decides what each click does, and handleBack decides how the activity exits and what
 * result it reports.
 */
package com.tencent.qqpim.apps.mergecontact;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.DoctorState;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.qqpim.apps.mergecontact.adapter.AutoMergeAdapter;
import com.tencent.qqpim.apps.mergecontact.image.ContactImageUtil;
import com.tencent.belnonor.apps.mergecontact.image.IgnoreListManager;
import com.tencent.belnonor.apps.mergecontact.image.MergeServiceLocator;
import com.tencent.belnonor.apps.mergecontact.model.MergeCandidate;
import com.tencent.belnonor.apps.mergecontact.model.MergeController;
import com.tencent.belnonor.apps.mergecontact.model.MergeListener;
import com.tencent.belnonor.apps.mergecontact.vcard.MergeCountCalculator;
import com.tencent.belnonor.apps.mergecontact.vcard.MergeCountUtil;
import com.tencent.belnonor.apps.mergecontact.vcard.RepeatContactGroup;
import com.tencent.qqpim.perf.PerfTracker;
import executor.BackgroundExecutor;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.obterel.PatchedTextView;
import com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合并联系人自动合并流程控制类
 */
public class MergeAutoController implements MergeListener {
    // 自动合并和手动合并的数量
    private int autoCount = 0;
    /**
     * Number of manual-merge groups from the last load; it also fills the hint text built in
     * showResultList.
     */
    private int handCount = 0;

    /**
     * Shared by the loading and handling dialogs: while either one is showing, neither show method
     * builds another. It is dismissed in onDataLoaded and in the progress update.
     */
    private Dialog progressDialog = null;
    /**
     * Assigned only in the reload branch of startMerge; runMerge calls mergeGroups on it.
     */
    private MergeController contactMerger = null;//联系人合并接口类
    private AndroidLTopbar topBar = null;
    /**
     * Filled from getIgnoredGroups in onDataLoaded, then replaced on the worker thread by the
     * groups that mergeGroups returns.
     */
    private List<RepeatContactGroup> contactList = null;//重复联系人列表
    /**
     * Becomes true once merge progress reaches the UI thread; it is forwarded to the manual screen
     * and decides the exit result and the success dialog in handleBack.
     */
    private boolean needUpdate = false;//合并结束后是否刷新联系人数据
    private ListView contactListView = null;//待合并的联系人列表
    @SuppressWarnings("deprecation")
    private Button autoMergeButton = null;//自动合并按钮
    private PatchedTextView mergeTextView = null;//待合并提示文本
    private Button handMergeButton;
    private MergeContactAutoActivity activity = null;
    // 记录按钮状态
    enum ButtonState {
        TOMERGE, TOHAND, GOBACK
    }

    /**
     * On the auto button, TOMERGE starts a merge and GOBACK leaves through handleBack. On the hand
     * button, TOHAND opens the manual screen and GOBACK leaves. Any other pairing does nothing.
     */
    private ButtonState buttonState = ButtonState.TOMERGE;

    private RelativeLayout resultLayout;
    private RelativeLayout autoMergeLayout;

    private String jumpFrom = null;

    // 合并所处过程
    enum MergeStage {
        MERGE, RESULT, FINISH
    }

    /**
     * Starts at MERGE and becomes FINISH after a merge or after going back from RESULT; it becomes
     * RESULT when merge_result is clicked. Only RESULT changes what handleBack does.
     */
    private MergeStage stage = MergeStage.MERGE;

    /**
     * When true, handleBack just finishes the activity, and the flag is passed on to the manual
     * merge activity.
     */
    private boolean jumpFromDetect;

    private AutoMergeAdapter contactAdapter = null;

    /**
     * Null until the first TOMERGE click, and null again after cancelMergeTask.
     */
    private AutoMergeTask mergeTask;

    public MergeAutoController(MergeContactAutoActivity activity) {
        this.activity = activity;
        // initViews looks every view up at once, so the activity's content view must already be
        // set.
        initViews();
        if (this.activity.getIntent() != null) {
            // With no intent the flag keeps its default of false.
            jumpFromDetect = this.activity.getIntent().getBooleanExtra("JUMP_From_DETECT_ACTIVITY", false);
        }
    }

    // 设置从哪里跳转到合并联系人界面，用来区别处理合并完成是否返回手机诊断界面
    public void setJumpFrom(String jumpFromWhere) {
        this.jumpFrom = jumpFromWhere;
    }

    /**
     * 开始合并
     */
    public void startMerge() {
        // A list kept from an earlier load is shown again without reloading.
        if (contactList != null && contactList.size() > 0) {
            showAutoMergeList(contactList, autoCount);
        } else {
            contactMerger = MergeServiceLocator.getService();
            // Registers this controller as the listener before any reload, so a reload started
            // elsewhere can still report here.
            MergeCountUtil.setListener(this);
            // A second reload is not started while one is running, but the loading dialog is shown
            // either way.
            if (!MergeCountUtil.isLoading()) {
                PerfTracker.begin("get_repeat_contact_list");
                MergeCountUtil.forceReload();
            }
            showLoadingDialog();
        }
    }

    /**
     * Closes the loading dialog, takes the automatic and manual group lists, and picks one of
     * three layouts: automatic list, manual only, or no duplicates.
     */
    private void onDataLoaded() {
        // 隐藏进度提示框
        if (progressDialog != null) {
            // Dismissing while the activity is finishing is skipped.
            if (progressDialog.isShowing() && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
        }

        contactList = MergeCountUtil.getIgnoredGroups();
        List<RepeatContactGroup> mergeContactList = MergeCountUtil.getMergeGroups();
        // The manual list goes through IgnoreListManager before its size is read, and every branch
        // below reads that size.
        IgnoreListManager.removeIgnored(mergeContactList);

        if (contactList != null && contactList.size() > 0) {

            // 可以自动合并
            buttonState = ButtonState.TOMERGE;

            contactListView.setVisibility(View.VISIBLE);

            // 记录自动和手动合并的数量
            autoCount = contactList.size();
            if (mergeContactList != null && mergeContactList.size() > 0) {
                // handCount is set on every load, to zero when no manual groups exist, and the
                // finish step relies on it to choose the hand or auto list.
                handCount = mergeContactList.size();
            } else {
                handCount = 0;
            }

            showAutoMergeList(contactList, autoCount);
            DoctorUtil.setRecentCheckDone(true);
        } else if (mergeContactList != null && mergeContactList.size() > 0) {

            // 需要手动合并
            buttonState = ButtonState.TOHAND;

            TextView noContactTip = (TextView) activity.findViewById(R.id.merge_no_contact_text_view);
            noContactTip.setVisibility(View.VISIBLE);
            noContactTip.setText(R.string.merge_no);
            // The drawable is set inside a catch-all, so a failure still leaves the tip text
            // visible.
            try{
                noContactTip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.merge_no, 0, 0);
            } catch (Throwable e){
                e.printStackTrace();
            }

            autoMergeLayout.setVisibility(View.VISIBLE);
            autoMergeButton.setVisibility(View.GONE);
            handMergeButton.setVisibility(View.VISIBLE);
            mergeTextView.setVisibility(View.VISIBLE);

            handMergeButton.setText(activity.getString(R.string.merge_next));
            // The count is drawn in one color and the words around it in another; see
            // buildCountText.
            mergeTextView.setText(buildCountText(R.string.merge_hand_text,
                    mergeContactList.size(), R.color.bottom_send_norm_bg, R.color.white));

            handMergeButton.setClickable(true);
            DoctorUtil.setRecentCheckDone(true);
        } else {

            // 无重复的联系人，界面显示
            ((TextView) activity.findViewById(R.id.merge_no_contact_text_view)).setVisibility(View.VISIBLE);
            autoMergeLayout.setVisibility(View.GONE);
            DoctorUtil.setRecentCheckDone(false);
        }
    }

    private void initViews() {
        contactListView = (ListView) activity.findViewById(R.id.merge_contact_list);
        contactListView.setDivider(null);

        autoMergeLayout = (RelativeLayout) activity.findViewById(R.id.btn_merge_auto_rlayout);

        mergeTextView = (PatchedTextView) activity.findViewById(R.id.merge_text_tv);

        autoMergeButton = (Button) activity.findViewById(R.id.btn_merge_auto);
        autoMergeButton.setOnClickListener(clickListener);

        handMergeButton = (Button) activity.findViewById(R.id.btn_merge_hand);
        handMergeButton.setOnClickListener(clickListener);

        // visibility - gone
        autoMergeLayout.setVisibility(View.GONE);
        autoMergeButton.setVisibility(View.GONE);
        mergeTextView.setVisibility(View.GONE);
        handMergeButton.setVisibility(View.GONE);

        initTopBar();

        // result layout
        resultLayout = (RelativeLayout) activity.findViewById(R.id.result_layout);
    }

    private void updateButtonState() {
        // Reads the manual groups again from MergeCountUtil instead of using handCount, so after a
        // merge the buttons follow the current data.
        List<RepeatContactGroup> mergeContactList = MergeCountUtil.getMergeGroups();
        if (mergeContactList != null && mergeContactList.size() > 0) {

            // 需要手动合并
            buttonState = ButtonState.TOHAND;

            // 显示手动合并的按钮，更新数量
            autoMergeButton.setVisibility(View.GONE);
            mergeTextView.setVisibility(View.VISIBLE);
            handMergeButton.setVisibility(View.VISIBLE);
            handMergeButton.setText(R.string.merge_next);
        } else {

            // 无需手动合并了,设置自动合并的按钮，完成按钮
            buttonState = ButtonState.GOBACK;
            autoMergeButton.setVisibility(View.VISIBLE);
            handMergeButton.setVisibility(View.GONE);
            mergeTextView.setVisibility(View.GONE);
            autoMergeButton.setText(R.string.merge_complete);

            // 更新doctor信息，清空重复的联系人doctor
            DoctorState.updateTaskState(0, 4);
        }
    }

    private void initTopBar() {
        topBar = (AndroidLTopbar) activity.findViewById(R.id.merge_contact_top_bar);
        topBar.setTitleText(ContextHolder.context.getString(R.string.setting_merge));

        // The back image uses the shared clickListener, and onClick tells the views apart by id.
        topBar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
    }

    // 跳转到手动合并界面
    private void jumpToHandMerge() {

        // 上传已在看
        SyncContactUseUploadController.useUploadOnWorkForType(activity, "");
        Intent intent = new Intent();
        // The manual screen receives needUpdate and jumpFromDetect, and jumpFrom only when it is
        // non-empty.
        intent.putExtra("NEED_UPDATE", needUpdate);
        Logger.i("MergeAutoController", "isJumpFromOut");
        intent.putExtra("jump_from_out_key", "jump_from_out_val");
        intent.putExtra("JUMP_From_DETECT_ACTIVITY", jumpFromDetect);
        if (!TextUtils.isEmpty(jumpFrom)) {
            intent.putExtra("INTENT_EXTRA_JUMPFROM", jumpFrom);
        }
        intent.setClass(activity, MergeContactHandActivity.class);
        activity.startActivity(intent);

        // This activity finishes, so the manual screen replaces it.
        activity.finish();
    }

    // 显示合并结果列表界面
    private void showResultList() {

        contactListView.setVisibility(View.VISIBLE);
        autoMergeLayout.setVisibility(View.VISIBLE);

        // handCount comes from the last load; updateButtonState runs later and decides whether
        // this text stays visible.
        mergeTextView.setText(buildCountText(R.string.merge_hand_text, handCount,
                R.color.bottom_send_norm_bg, R.color.white));
    }

    // 构造自动合并、手动合并的数字和前后文字
    private SpannableString buildCountText(int id, int count, int numColorId, int textColorId) {
        // Formats the string with count, finds the first place its digits appear, and colors the
        // text before them, the digits, and the text after them. For example, in "Merge 12 groups"
        // start is 6 and end is 8. 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        String text = activity.getString(id, count);
        SpannableString sBuilder = new SpannableString(text);

        try {
            String sCount = String.valueOf(count);
            int start = text.indexOf(sCount);
            int end = start + sCount.length();

            sBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(textColorId)), 0, start, 33);
            sBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(numColorId)), start, end, 33);
            sBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(textColorId)), end, sBuilder.length(), 33);
        } catch (Exception e) {
            Logger.e("MergeAutoController", e);
        }
        return sBuilder;
    }

    // 显示正在加载dialog
    private void showLoadingDialog() {
        // A new dialog is built only when none is showing. It cannot be cancelled, so it stays up
        // until code dismisses it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity,activity.getClass());
            builder.setMessageRes(R.string.dialog_merge_load).setCancelable(false);
            progressDialog = builder.create(3);
            progressDialog.show();
        }
    }

    // 显示正在处理dialog
    private void showHandleDialog() {
        // Shown from onPreExecute and dismissed when the first progress value reaches the UI
        // thread.
        if (progressDialog == null || !progressDialog.isShowing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity,activity.getClass());
            builder.setMessageRes(R.string.dialog_merge_handler).setCancelable(false);
            progressDialog = builder.create(3);
            progressDialog.show();
        }
    }

    // 返回到云备份dialog
    private Dialog buildSuccessDialog() {

        // Both buttons finish this activity. The positive button also records a stat, sets a
        // UITaskManager task and starts the home activity. The dialog is returned unshown, and
        // handleBack shows it.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity,activity.getClass());
        builder.setTitleRes(R.string.str_merge_contact_success)
                .setMessageRes(R.string.str_merge_contact_success_suggest_backup)
                .setPositiveButtonRes(R.string.str_merge_finish_gotobackup, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        PerfStatsDelegate.recordCount(30365);

                        Logger.i("MergeAutoController", "backToMain");
                        // 跳转到云备份界面
                        UITaskManager.setTask(15);

                        dlg.dismiss();

                        Intent intent = new Intent(activity, MiuiJumpUtil.getHomeActivityClass());

                        activity.startActivity(intent);

                        activity.finish();
                    }
                }).setNegativeButtonRes(R.string.str_merge_finish_notbackup, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();

                activity.finish();
            }
        });

        return builder.create(2);
    }

    // 显示手动合并列表界面
    private void showHandMergeList(List<RepeatContactGroup> groups, int autoCount, int handCount) {
        // The two counts are only logged; the list shown comes from groups.
        Logger.d("MergeAutoController", "doSthWithRepeatContact() autoCount/handCount = " + autoCount + "/" + handCount);

        // A null or empty list leaves the views as they were.
        if (groups != null && groups.size() > 0) {

            autoMergeLayout.setVisibility(View.VISIBLE);
            handMergeButton.setVisibility(View.VISIBLE);
            mergeTextView.setVisibility(View.VISIBLE);
            autoMergeButton.setVisibility(View.GONE);

            handMergeButton.setText(R.string.merge_next);
            handMergeButton.setClickable(true);

            contactAdapter = new AutoMergeAdapter(activity, groups);
            contactListView.setDivider(null);
            contactListView.setAdapter(contactAdapter);
        }
    }

    // 显示自动合并列表界面
    @SuppressWarnings("deprecation")
    private void showAutoMergeList(List<RepeatContactGroup> groups, int autoCount) {
        Logger.d("MergeAutoController", "doAutoMergeContact()");

        if (groups != null && groups.size() > 0) {
            autoMergeLayout.setVisibility(View.VISIBLE);
            handMergeButton.setVisibility(View.GONE);
            mergeTextView.setVisibility(View.GONE);
            autoMergeButton.setVisibility(View.VISIBLE);

            // For example, 5 groups give merge_auto followed by " (5)".
            autoMergeButton.setText(activity.getString(R.string.merge_auto) + " (" + autoCount + ")");

            autoMergeButton.setClickable(true);

            contactAdapter = new AutoMergeAdapter(activity, groups);

            contactListView.setDivider(null);
            contactListView.setAdapter(contactAdapter);
        }
    }

    // 自动合并任务
    private class AutoMergeTask extends AsyncTask<Integer, Integer, Void> {

        /**
         * Starts false and is set true only after a merge result has been shown; the TOMERGE click
         * reads true as finished and may then start a new task.
         */
        public boolean running = false;

        @Override
        protected Void doInBackground(Integer... params) {
            // Runs on the AsyncTask worker thread, so runMerge must not touch views.
            return runMerge(params);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread, which is why all view updates after a merge are made in
            // onProgressUpdate2.
            onProgressUpdate2(values);
        }

        public boolean isRunning() {
            // The lock is the class object, so every AutoMergeTask instance shares one lock.
            synchronized (AutoMergeTask.class) {
                return running;
            }
        }

        private void setRunning(boolean running) {
            synchronized (AutoMergeTask.class) {
                this.running = running;
            }
        }

        @Override
        protected void onPreExecute() {
            // The handling dialog is not shown if the activity is already finishing.
            if (!activity.isFinishing()) {
                showHandleDialog();
            }
            Logger.i("MergeAutoController", "MergeContactAT, onPreExecute()");
        }

        /**
         * Only identifier 2 does any work; other values pass through the loop without effect. It
         * merges the groups currently in contactList and publishes 3 to hand the result to the UI
         * thread.
         */
        protected Void runMerge(Integer... params) {
            if (params != null) {
                for (int identifier : params) {
                    switch (identifier) {
                        case 2:
                            PerfTracker.begin("auto_merge_contact");


                            Logger.i("MergeAutoController", "createLocalImage before ");
                            // The local images are created before the merge starts.
                            ContactImageUtil.createLocalImage2();

                            RunningStateChecker.setRunning(true);

                            // 只合并自动合并的联系人组
                            List<List<MergeCandidate>> autoCandidatesList = new ArrayList<List<MergeCandidate>>();
                            // Each shown group gives its matchedNames as one candidate list, so
                            // contactList must be non-null here.
                            for (RepeatContactGroup item : contactList) {
                                autoCandidatesList.add(item.matchedNames);
                            }

                            // 合并联系人组
                            List<RepeatContactGroup> remainGroup = contactMerger.mergeGroups(autoCandidatesList);
                            // From here on, contactList holds the groups returned by mergeGroups,
                            // and the UI lists those.
                            contactList = remainGroup;
                            if (contactList != null) {
                                Logger.i("MergeAutoController", "mContactList.size() = " + contactList.size());
                            }

                            publishProgress(3);
                            Logger.i("MergeAutoController", "MergeContactAT, TASK_REMOVE_REPEAT_CONTACT");
                            break;

                        default:
                            break;
                    }
                }
            }
            return null;
        }

        /**
         * Handles progress on the UI thread: it closes the handling dialog and, for 3, shows what
         * is left and settles the buttons.
         */
        protected void onProgressUpdate2(Integer... values) {
            if (values != null) {
                for (int identifier : values) {
                    // Returning here also skips setRunning(true), so the task is never marked as
                    // finished.
                    if (activity.isFinishing()) {
                        return;
                    }

                    try {
                        // Wrapped in a catch-all so that a failure to dismiss does not stop the UI
                        // update below.
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    switch (identifier) {
                        case 3:
                            // 性能测试代码
                            PerfTracker.end("auto_merge_contact", 30590, false, null);

                            // 自动合并的联系人数据已经刷新
                            needUpdate = true;
                            if (!activity.isFinishing()) {

                                // If the last load found manual groups, the remaining groups are
                                // shown in manual mode; otherwise they are shown in auto mode and
                                // the recent check is marked not done.
                                if (handCount > 0) {
                                    showHandMergeList(contactList, autoCount, handCount);
                                    DoctorUtil.setRecentCheckDone(true);
                                } else {
                                    showAutoMergeList(contactList, autoCount);
                                    DoctorUtil.setRecentCheckDone(false);
                                }

                                RunningStateChecker.setRunning(false);
                                // showResultList sets the hint text first, and updateButtonState
                                // then decides visibility from fresh data, so this order must be
                                // kept.
                                showResultList();

                                stage = MergeStage.FINISH;

                                updateButtonState();
                            }

                            // Marks the task as finished, which lets the next TOMERGE click create
                            // a new task.
                            setRunning(true);
                            Logger.i("MergeAutoController", "UPDATE_DEL_REPEAT_CONTACT_COMPLETE");
                            break;
                        default:
                            // Any other progress value only clears the running state.
                            RunningStateChecker.setRunning(false);
                            break;
                    }
                }
            }
        }
    }

    // 返回键逻辑处理
    public void handleBack() {

        // From RESULT it only goes back to the result view. Otherwise it records a recount in the
        // background and leaves through the first matching path: detect screen, non-empty
        // jumpFrom, or the success dialog.
        if (stage == MergeStage.RESULT) {
            // 返回到合并结果界面

            resultLayout.setVisibility(View.VISIBLE);

            contactListView.setVisibility(View.INVISIBLE);
            stage = MergeStage.FINISH;
            autoMergeLayout.setVisibility(View.VISIBLE);
        } else {

            // The recount runs on a background executor whichever exit path follows.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MergeCountCalculator.record(MergeCountCalculator.calculate());
                }
            });

            // The detect flag comes first: no result is set and no dialog is shown.
            if (jumpFromDetect) {
                activity.finish();
                return;
            }

            // 是否是从手机诊断跳转过来
            if (!TextUtils.isEmpty(jumpFrom)) {
                List<RepeatContactGroup> mergeContactList = MergeCountUtil.getMergeGroups();
                // RESULT_OK only when a merge ran and no manual groups remain. For example,
                // needUpdate true with 2 manual groups left gives RESULT_CANCELED.
                if (needUpdate && (mergeContactList == null || mergeContactList.size() == 0)) {

                    activity.setResult(Activity.RESULT_OK);
                } else {
                    activity.setResult(Activity.RESULT_CANCELED);
                }

                activity.finish();
            } else {
                if (needUpdate) {
                    // The counts are reset and the success dialog is shown only after a merge and
                    // when activity.autoMerge is false; otherwise the activity just finishes.
                    if (!activity.autoMerge) {
                        MergeCountUtil.reset();
                        buildSuccessDialog().show();
                    } else {
                        activity.finish();
                    }
                } else {
                    activity.finish();
                }
            }
        }
    }

    // 点击监听
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        // Dispatches on the clicked view's id and, for the two buttons, on buttonState.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.merge_result:

                    // Switches to RESULT, which handleBack then reverses.
                    stage = MergeStage.RESULT;

                    resultLayout.setVisibility(View.GONE);
                    contactListView.setVisibility(View.VISIBLE);

                    autoMergeLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_merge_auto:
                    switch (buttonState) {
                        case TOMERGE:
                            Logger.i("MergeAutoController", "mListener TOMERGE");

                            // 开始或重新合并，上传合并联系人相关信息和结果
                            // 上传合并开始的次数
                            PerfStatsDelegate.recordCount(30080);

                            PerfStatsDelegate.recordCount(30188);

                            PerfStatsDelegate.recordCount(30143);

                            //--------- 上传需要合并的重复联系人组数 ---------
                            if (contactList != null && contactList.size() > 0) {
                                Map<String, String> uploadMap = new HashMap<String, String>();
                                uploadMap.put("contactGroupNum",
                                        String.valueOf(contactList.size()));
                                com.tencent.beacon.f.a_2.a("BelnoNor_Beacon_Auto_Merge_Group_Num",
                                        true, -1L, -1L,
                                        uploadMap, false);
                            }

                            try {
                                // 没有任务或上一次任务已完成（完成后标记置为 true）时才启动新任务
                                if (mergeTask == null || mergeTask.isRunning()) {
                                    mergeTask = new AutoMergeTask();
                                    mergeTask.execute(2);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            break;
                        case GOBACK:

                            // The running state is cleared before leaving, because handleBack does
                            // not touch it.
                            RunningStateChecker.setRunning(false);
                            handleBack();
                            break;
                        default:
                            break;
                    }

                    break;
                case R.id.btn_merge_hand:
                    switch (buttonState) {
                        case TOHAND:
                            jumpToHandMerge();
                            break;
                        case GOBACK:
                            handleBack();
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.left_edge_image_relative:
                    handleBack();
                    break;
            }
        }
    };

    public void cancelMergeTask() {
        // cancel(true) may interrupt the worker thread; clearing the field lets the next TOMERGE
        // click create a new task.
        if (mergeTask != null) {
            mergeTask.cancel(true);
            mergeTask = null;
        }
    }

    @Override
    public void onSelectionChanged(boolean reload) {
        // reload asks MergeCountUtil to reload, while false redraws from the data already loaded.
        // In both cases the line after this check sets the recent-check flag to reload, which
        // overrides whatever onDataLoaded set.
        if (reload) {
            MergeCountUtil.forceReload();
        } else {
            onDataLoaded();
        }
        // reload完成已经是最近检测了
        DoctorUtil.setRecentCheckDone(reload);
    }

    @Override
    public void onDone() {
        // Redraws from the loaded data and clears the running state before reporting stats.
        onDataLoaded();
        RunningStateChecker.setRunning(false);

        // ---------- 数据上报 -----------
        List<RepeatContactGroup> mIgnoreContactList = MergeCountUtil.getIgnoredGroups();
        List<RepeatContactGroup> mergeContactList = MergeCountUtil.getMergeGroups();
        // The stat is recorded only when jumpFrom equals this exact string and both lists are null
        // or empty.
        if (jumpFrom != null && jumpFrom.equals("com.tencent.qqpimsecure")) {
            if ((mIgnoreContactList == null || mIgnoreContactList.size() == 0)
                    && (mergeContactList == null || mergeContactList.size() == 0)) {
                PerfStatsDelegate.recordCount(30786);
            }
        }
    }
}
