/*
 * Drives the manual duplicate-contact merge screen. The constructor reads launch flags from the
 * activity's intent and binds the views. refresh() then fills the list with merge groups from
 * MergeCountLoader after ignored ones are filtered out. Row taps come back from the adapter
 * through onClick: ignore taps (from == -1) act at once, while other taps first wait for a
 * background contact-permission check and then look the group up again by identity. The shared
 * contactList changes when groups are ignored or replaced from the detail screen, and
 * refreshRepeatState re-derives the button and empty-state visibility from it. onMergeClick saves
 * counts, updates the repeat-contact health flags, resets the loader, and then picks how to close
 * the screen.
 */
package com.tencent.belnonor.apps.mergecontact;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionTipsActivity;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.newsync.syncmain.syncjumptask.SyncTask;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import app.AppContext;
import executor.BackgroundExecutor;
import healthcheck.DoctorUtil;
import ui.sync.PositionClickListener;
import app.contact.merge.MergeCountLoader;
import app.contact.merge.MergeCountUtil;
import app.contact.merge.MergeGroup;
import app.contacts.IgnoreListStore;
import ui.contact.MergeListAdapter;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.UiTaskManager;
import app.reddot.RedDotManager;
import doctor.stats.RunningState;
import app.syvatra.SyvaTraManager;
import app.syvatra.SyvaTraScene;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;

/**
 * 手动合并联系人
 */
public class MergeHandController implements PositionClickListener {

    private Button mergeButton = null;
    private List<MergeGroup> contactList = null;
    private ListView listView = null;
    private MergeListAdapter adapter = null;
    private MergeContactHandActivity activity = null;
    /**
     * Set from the NEED_UPDATE extra or by any updateContact call; when true and no other exit
     * applies, onMergeClick shows the success dialog instead of finishing quietly.
     */
    private boolean needUpdate = false;
    private boolean isInited = false;
    /**
     * A non-empty value makes onMergeClick hand a result code back to the caller instead of
     * showing the dialog.
     */
    private String pendingSource = null;
    /**
     * The same listener is set on the merge button and as the top bar's back listener, so both go
     * through onMergeClick with its saving and reporting; any other view id is ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            int id = arg0.getId();
            if (id == R.id.btn_merge_hand ||
                    id == R.id.left_edge_image_relative) {
                onMergeClick();
            }
        }
    };
    private TextView noContactTextView;
    /**
     * When true, onMergeClick finishes right after its bookkeeping, ahead of every other exit
     * branch.
     */
    private boolean jumpFromDetect;

    /**
     * 构造函数
     */
    public MergeHandController(MergeContactHandActivity activity) {
        // A missing extras bundle leaves both flags false. Views are bound here, but contacts are
        // not loaded until refresh() is called.
        this.activity = activity;
        Bundle bundle = this.activity.getIntent().getExtras();
        if (bundle != null) {
            needUpdate = bundle.getBoolean("NEED_UPDATE", false);
            jumpFromDetect = bundle.getBoolean("JUMP_From_DETECT_ACTIVITY", false);
        }
        initViews();
    }

    /**
     * The first call loads from the loader; later calls rebind the views and show the list already
     * held, so ignores and updates made on this screen are kept rather than reloaded.
     */
    public void refresh() {
        if (contactList != null) {
            initViews();
            showContacts(contactList);
        } else {
            loadContacts();
        }
    }

    void setSource(String sourece) {
        pendingSource = sourece;
    }

    private void loadContacts() {
        //滤掉被忽略的
        contactList = MergeCountLoader.getOtherGroups();
        IgnoreListStore.filterIgnored(contactList);
        showContacts(contactList);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        listView = (ListView) activity.findViewById(R.id.merge_contact_hand_list);
        listView.setDivider(null);
        mergeButton = (Button) activity.findViewById(R.id.btn_merge_hand);
        mergeButton.setOnClickListener(clickListener);
        // Hidden on every bind; only refreshRepeatState makes it visible again.
        mergeButton.setVisibility(View.GONE);
        noContactTextView = (TextView) activity.findViewById(R.id.merge_hand_no_contact_text_view);
        initTopBar();
    }

    private void initTopBar() {
        AndroidLTopbar androidLTopbar = (AndroidLTopbar) activity
                .findViewById(R.id.merge_contact_hand_top_bar);
        androidLTopbar.setTitleText(AppContext.context.getString(R.string.setting_merge));
        androidLTopbar.setStyle(4);
        androidLTopbar.setBackClickListener(clickListener);
    }

    private Dialog createMergeSuccessDialog() {
        // Built as non-cancelable, so the user must pick one of the two buttons to leave.
        DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
        builder
                .setMessageRes(R.string.str_merge_contact_success)
                .setSecondaryMessageRes(R.string.str_merge_contact_success_suggest_backup)
                .setCancelable(false)
                .setPositiveButtonRes(R.string.str_merge_finish_gotobackup,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                SoftUseUploadController.reportCount(30365, false);
                                FileLog.logInfo("MergeHandController", "backToMain");
                                // The positive path reports, clears the running state, and
                                // restarts the home activity with CLEAR_TOP and a fresh SyncTask
                                // in the extras before finishing this screen.
                                UiTaskManager.setTask(15);
                                dialog.dismiss();
                                RunningState.setRunning(false);
                                Intent intent = new Intent(activity, MiuiJumpUtil.getHomeActivityClass());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SyncTask syncTask = new SyncTask();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("EXTRA_SERIALIZABLE", syncTask);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        })
                .setNegativeButtonRes(R.string.str_merge_finish_notbackup,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                                // The negative path clears the running state and sets the
                                // merge-success scene, then finishes without starting a backup.
                                RunningState.setRunning(false);
                                SyvaTraManager.getInstance().setScene(SyvaTraScene.MERGE_CONTACT_SUCCESS);
                                activity.finish();
                            }
                        });
        return builder.create(2);
    }

    /**
     * allExclude ends true only if every non-null group is excluded; null entries are skipped. For
     * example, groups [excluded, not excluded] give false and the button is hidden. A null or
     * empty list also counts as all excluded, so the empty text and the merge button appear
     * together.
     */
    private void refreshRepeatState() {
        FileLog.logInfo("MergeHandController", "refleshRepeatContactHand()");
        boolean allExclude = true;
        if (contactList != null && contactList.size() > 0) {
            for (MergeGroup mergeContactItem : contactList) {
                if (mergeContactItem != null) {
                    if (!mergeContactItem.excluded) {
                        allExclude = false;
                    }
                }
            }
            // Only reached with a non-empty list, which means showContacts has already created the
            // adapter.
            adapter.notifyDataSetChanged();
        } else {
            noContactTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        if (allExclude) {
            mergeButton.setVisibility(View.VISIBLE);
        } else {
            mergeButton.setVisibility(View.GONE);
        }
    }

    /**
     * A new adapter is made on every call, with this controller as its click listener. An empty
     * list only hides the list here; the empty-state text is shown by refreshRepeatState.
     */
    private void showContacts(List<MergeGroup> repeatContacts) {
        FileLog.logInfo("MergeHandController", "doSthWithRepeatContact()");
        if (repeatContacts != null && repeatContacts.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            listView.setDivider(null);
            adapter = new MergeListAdapter(activity,
                    repeatContacts, this);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(int position, int from, View v) {
        // Ignore taps run immediately on the caller's thread; every other source waits for the
        // permission check first.
        if (from == -1) {
            handleItemClick(position, from);
        } else {
            checkPermissionThenClick(position, from);
        }
    }

    private void handleItemClick(int position, int from) {
        // The bounds check drops taps whose position no longer fits the list, for example after a
        // removal.
        if (contactList != null && contactList.size() > position) {
            MergeGroup mci = contactList.get(position);
            if (from == -2) {
                // A detail tap records the time, then opens the detail screen for a result,
                // passing the group and its position.
                SharedPrefsSettings.getInstance().putLong("D_L_T_M_C_S", System.currentTimeMillis());
                SoftUseUploadController.reportCount(30362, false);
                try {
                    Intent intent = new Intent();
                    intent.putExtra("CONTACT_DETAIL", mci);
                    intent.putExtra("CONTACT_POSITION", Integer.valueOf(position));
                    intent.setClass(activity,
                            MergeContacDetailActivity.class);
                    activity.startActivityForResult(intent, 0);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            } else if (from == -1) {
                FileLog.logInfo("MergeHandController", "not mergeClick start");
                SharedPrefsSettings.getInstance().putBoolean("me_c_a", true);
                SoftUseUploadController.reportCount(30363, false);
                //当前条目记录到忽略库中
                IgnoreListStore.rememberIgnored(contactList.remove(position));
                refreshRepeatState();
                FileLog.logInfo("MergeHandController", "not mergeClick end");
            }
        }
    }

    void updateContact(int position, MergeGroup contact) {
        // A position of -1 or one that is out of range skips the replacement, but needUpdate is
        // still set, so leaving the screen later shows the success dialog.
        if (contactList != null && position != -1 && position < contactList.size()) {
            contactList.set(position, contact);
            refreshRepeatState();
        }

        needUpdate = true;
    }

    /**
     * Uses the same rule as refreshRepeatState: true when every non-null group is excluded, and
     * also for a null or empty list. For example, three excluded groups give true.
     */
    private boolean isAllContactsValid() {
        boolean allExclude = true;
        if (contactList != null && contactList.size() > 0) {
            for (MergeGroup mergeContactItem : contactList) {
                if (mergeContactItem != null) {
                    if (!mergeContactItem.excluded) {
                        allExclude = false;
                    }
                }
            }
        }
        return allExclude;
    }

    /**
     * 合并按钮点击响应
     */
    public void onMergeClick() {
        // 保存手动合并结果
        saveMergeResult();

        // saveMergeResult runs asynchronously, so the count may be saved after these flags are
        // written. When every group is excluded, the red dot and problem 105 are cleared;
        // otherwise problem 105 is raised with the current merge count.
        if (isAllContactsValid()) {
            RedDotManager.getInstance().setMainChatRedDot(false);
            DoctorUtil.setHasRepeatContact(false);
            PelbeRenProblemHandler.updateProblem(105, false, 0);
        } else {
            DoctorUtil.setHasRepeatContact(true);
            PelbeRenProblemHandler.updateProblem(105, true, MergeCountUtil.getMergeContactCount2());
        }
        // 重置联系人合并信息数据
        MergeCountLoader.reset();

        // Exit priority is jumpFromDetect, then pendingSource, then needUpdate, then a plain
        // finish.
        if (jumpFromDetect) {
            activity.finish();
        } else if (!TextUtils.isEmpty(pendingSource)) {
            // With pendingSource set, the caller gets RESULT_OK only when no groups remain (the
            // list is null or empty), and RESULT_CANCELED otherwise.
            if (contactList == null || contactList.size() == 0) {
                activity.setResult(Activity.RESULT_OK);
            } else {
                activity.setResult(Activity.RESULT_CANCELED);
            }
            activity.finish();
        } else if (needUpdate) {
            createMergeSuccessDialog().show();
        } else {
            // 联系人无变化
            RunningState.setRunning(false);
            activity.finish();
        }
    }

    private void saveMergeResult() {
        // Runs on the background executor; onMergeClick does not wait for it before finishing the
        // activity.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 计算并保存用户手动合并联系人结果
                MergeCountUtil.saveMergeContactCount(MergeCountUtil
                        .getMergeContactCount2());
            }
        }
        );
    }

    private void jumpToPermissionTips() {
        PermissionTipsActivity.jump2Me(activity, AppContext.context.getString(R.string.setting_merge), 1);
    }

    private void checkPermissionThenClick(final int position, final int from) {
        // The task captures the group now, because the list can change before the background check
        // calls back.
        final PermissionCheckedClickTask task = new PermissionCheckedClickTask(position, from);
        ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(new ContactPermissionCheckUtil.ContactDenyCallback() {
            @Override
            public void onResult(boolean isDeny) {
                task.onResult(isDeny);
            }
        }, false);
    }

    /**
     * Holds the tapped group by reference. A position outside the list at creation time gives a
     * null group, and the later click is then dropped.
     */
    private class PermissionCheckedClickTask implements ContactPermissionCheckUtil.ContactDenyCallback {
        private int position, from;
        private MergeGroup group;

        public PermissionCheckedClickTask(int position, int from) {
            this.position = position;
            this.from = from;
            this.group = contactList != null && position < contactList.size() ? contactList.get(position) : null;
        }

        @Override
        public void onResult(boolean isDeny) {
            // The branch is chosen from a fresh isContactPermissionDeny() reading taken in the
            // callback, not from the isDeny argument.
            final boolean denied = ContactPermissionCheckUtil.isContactPermissionDeny();
            // Moved to the UI thread because handleItemClick touches views and the adapter.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (denied) {
                        SoftUseUploadController.reportCount(31258, false);
                        jumpToPermissionTips();
                    } else {
                        // The group is looked up again by identity. For example, if it was at
                        // index 3 and the group at index 1 was ignored in the meantime, indexOf
                        // gives 2; if the group itself was removed, the result is -1 and nothing
                        // happens.
                        int current = group != null && contactList != null ? contactList.indexOf(group) : -1;
                        if (current != -1) {
                            handleItemClick(current, from);
                        }
                    }
                }
            });
        }
    }
}
