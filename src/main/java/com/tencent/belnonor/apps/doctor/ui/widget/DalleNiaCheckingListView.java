/*
 * Shows the fixed set of checks as rows and relays their progress to DalleNiaCheckingAdapter. At
 * construction it builds CheckingItem rows and hands them to a new adapter: five rows when
 * MiuiJumpUtil reports a MIUI version, nine otherwise. startChecking starts the adapter's checking
 * animation. updateTaskState records each task's result in the shared healthStates map and passes
 * the whole map to the adapter. runFinishAnimation plays a disappear animation and hides the view
 * when it ends.
 */
package com.tencent.belnonor.apps.doctor.ui.widget;

import app.ui.util.MiuiJumpUtil;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import dallenia.DalleNiaCheckingAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <br>类说明：底部正在检测列表
 */
public class DalleNiaCheckingListView extends RecyclerView {

    /**
     * Row data built once by initItems and given to the adapter; nothing in this class changes it
     * afterwards.
     */
    private List<CheckingItem> items;
    private DalleNiaCheckingAdapter adapter;
    // 检测项状态，用户标识数据变化时 更新adapter
    private Map<Integer, Boolean> healthStates;
    private Handler animHandler;

    public DalleNiaCheckingListView(Context context) {
        super(context);
        initView();
    }

    public DalleNiaCheckingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DalleNiaCheckingListView(Context context, AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors run this, so rows, adapter and state map exist before any public
     * method can be called.
     */
    private void initView() {
        initItems();
        LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(mLayoutManager);
        // initItems has to run first, because the adapter is built from items.
        adapter = new DalleNiaCheckingAdapter(getContext(), this, items);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setItemAnimator(new DefaultItemAnimator());
        setVerticalScrollBarEnabled(false);
        healthStates = new ConcurrentHashMap<>();
    }

    // 检测项title txt，小米桌面定制一套，非小米系列一套
    private void initItems() {
        items = new ArrayList<>();
        // The MIUI set omits the contact-permission, merge-contact, abnormal-contact and
        // file-arrange checks and orders the rest differently.
        if (MiuiJumpUtil.isMiuiVersion()) {
            // Every row shares the same unhealthy and healthy labels; only task ID, title and icon
            // vary, and the task IDs use the same numbers as the codes in DoctorTaskResources.
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1001, R.string.soft_lock_title,
                    R.drawable.doctor_checking_soft_lock));
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1002, R.string.str_data_protection_timing_backup,
                    R.drawable.doctor_checking_auto_backup_icon));
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1003, R.string.doctor_login,
                    R.drawable.doctor_checking_dataprotection));
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1005, R.string.doctor_sms_clean,
                    R.drawable.doctor_checking_cleansms));
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1006, R.string.doctor_backup,
                    R.drawable.doctor_checking_contactchange));
        } else {
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1001, R.string.soft_lock_title,
                    R.drawable.doctor_checking_soft_lock));
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1002, R.string.str_data_protection_timing_backup,
                    R.drawable.doctor_checking_auto_backup_icon));
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1007, R.string.doctor_check_permission,
                    R.drawable.doctor_checking_permission));
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1005, R.string.doctor_sms_clean,
                    R.drawable.doctor_checking_cleansms));
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1004, R.string.doctor_merge_contact,
                    R.drawable.doctor_checking_mergecontact));
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1003, R.string.doctor_login,
                    R.drawable.doctor_checking_dataprotection));
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1009, R.string.doctor_mutil_phone_contact_item_title,
                    R.drawable.doctor_checking_abnormalcontact));
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1006, R.string.doctor_backup,
                    R.drawable.doctor_checking_contactchange));
            // The file-arrange row reuses the merge-contact icon.
            items.add(new CheckingItem(R.string.doctor_unhealthy, R.string.doctor_healthy,
                    1016, R.string.doctor_file_arrange,
                    R.drawable.doctor_checking_mergecontact));
        }
    }

    public void setAnimHandler(Handler handler) {
        // A null handler is ignored, so an earlier one is kept.
        if (handler != null) {
            animHandler = handler;
        }
    }

    public void startChecking() {
        FileLog.logInfo("DalleNiaCheckingListView", "onCheckStart");
        // Only starts the adapter's animation; healthStates is not cleared, so results recorded
        // earlier stay in the map.
        adapter.startCheckAnim();
    }

    /**
     * 更新单个任务的状态，自带锁
     */
    public synchronized void updateTaskState(int taskId, boolean isHealthy) {
        FileLog.logInfo("DalleNiaCheckingListView", "updateSingleTaskState taskId|isHealthy=" + taskId + "|" + isHealthy);
        // A repeated report for the same task ID overwrites its earlier result.
        healthStates.put(taskId, isHealthy);
        // The whole accumulated map is passed each time, not just the changed entry; after tasks
        // 1001 and 1002 report, the second call passes both entries.
        adapter.updateResults(healthStates);
    }

    public void runFinishAnimation() {
        FileLog.logInfo("DalleNiaCheckingListView", "onAllFinished()");
        Animation disappearAnim = AnimationUtils.loadAnimation(getContext(), R.anim.doctor_detect_finish_bottom_anim);
        disappearAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FileLog.logInfo("DalleNiaCheckingListView", "runHideBottomLayoutAnim onAnimationEnd");
                // GONE is applied only once the animation ends, so the view stays in the layout
                // while it plays.
                setVisibility(GONE);
            }
        });
        startAnimation(disappearAnim);
    }

    /**
     * Non-static inner class, so every row holds a reference to the list view that created it; the
     * constructor has package access.
     */
    public class CheckingItem {

        public int unhealthyTextRes;
        public int healthyTextRes;
        public int taskId;
        public int titleRes;
        public int iconRes;
        /**
         * Starts at 0; nothing in this class changes it.
         */
        public int statusFlag = 0;

        CheckingItem(int unhealthyRes, int healthyRes, int taskId, int titleRes, int iconRes) {
            unhealthyTextRes = unhealthyRes;
            healthyTextRes = healthyRes;
            this.titleRes = titleRes;
            this.taskId = taskId;
            this.iconRes = iconRes;
        }
    }
}
