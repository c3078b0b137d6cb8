/*
 * Hosts the software box page, which is made of blocks. It builds three sections, makes sure the
 * user is logged in, then shows a loading dialog and runs each section's loadData on a background
 * executor. Each section calls the shared BlockListener when ready; the listener switches to the
 * UI thread, builds the section's view and inserts it into the container in the order given by the
 * priority stored in the view's tag. pendingSections tracks the sections still loading, and the
 * dialog is dismissed once that set empties.
 */
package com.tencent.belnonor.apps.obterel.v3;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.apps.obterel.v2.SoftwareBoxActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import account.AccountInfo2;
import callback.ActivityCallback;
import add.LoadingDialogs;
import common.display.StatusBarUtil;
import executor.BackgroundExecutor;
import login.LoginHelper;
import app.report2.SoftUseUploadController;
import app.util4.CollectionUtils;

/**
 * 软件盒子，采用分块设计
 */
public class SoftwareBoxActivityV3 extends PimBaseActivity {

    private List<ObteRelSection> sections;
    private ViewGroup sectionContainer;
    /**
     * Sections whose load has started but whose view has not yet been added; this set is read and
     * changed only on the UI thread.
     */
    private Set<ObteRelSection> pendingSections;
    private Map<ObteRelSection, View> sectionViews = new HashMap<>();

    private BlockListener dataListener = new BlockListener() {
        @Override
        public void onBlockReady(final ObteRelSection section) {
            FileLog.logInfo(SoftwareBoxActivityV3.this.toString(), "onDataReady " + section);

            // loadData runs on a background thread, so view creation and container changes are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = section.createView();
                    sectionViews.put(section, view);
                    addSectionView(section, view);
                    pendingSections.remove(section);
                    // The dialog closes only when the last pending section has arrived and the
                    // activity is still alive.
                    if (CollectionUtils.isCollectionEmpty(pendingSections)
                            && loadingDialog != null
                            && loadingDialog.isShowing()
                            && !isFinishing()) {

                        loadingDialog.dismiss();
                    }
                }
            });
        }
    };
    private Dialog loadingDialog;

    private final String TAG = SoftwareBoxActivityV3.class.getSimpleName();


    @Override
    protected void initData() {
        setContentView(R.layout.activity_obterel_v3);

        SoftUseUploadController.reportCount(37874, false);

        sectionContainer = findViewById(R.id.ll_obterel_v3_section_container);

        AndroidLTopbar topbar = findViewById(R.id.top_bar);
        topbar.setStyle(4);
        topbar.setTitleText(R.string.str_my_app);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The order sections are added in does not decide their order on screen; addSectionView
        // sorts by priority.
        pendingSections = new HashSet<>();
        sections = new ArrayList<>();

        sections.add(new BackupBlock(this));
        sections.add(new AdvancedBackupSection(this));
        sections.add(new UpdateBlock(this));

        // When the user is not logged in, loading waits for the login callback, which first
        // finishes the activity it is given if that activity is still open.
        if (!AccountInfo2.getInstance().isLogined()) {
            LoginHelper.getInstance().login(this, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                    readJumpFromIntent();
                }
            });
        } else {
            readJumpFromIntent();
        }
    }

    private void readJumpFromIntent() {

        // Shows the loading dialog, then queues each section's loadData on the background
        // executor.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = LoadingDialogs.showLoadingDialogSafe(SoftwareBoxActivityV3.this,
                        getString(R.string.loading), false, true, null);
                for (final ObteRelSection section : sections) {
                    // Each section is added to the set before its load is queued, so it is there
                    // when its callback removes it.
                    pendingSections.add(section);

                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            section.loadData(dataListener);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onUIInitFinished() {

    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBarDarkMode(this, true);
    }

    /**
     * 入口1：金币入口
     * 入口2：下载管理入口
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_obterel_coins_entry:
                GoldScoreManager.getInstance().openExchangePage();
                break;

            case R.id.iv_obterel_download_entry:
                // 进入下载管理页面
                TransferCenterJumpUtils.start(SoftwareBoxActivityV3.this, ObterelEntryScene.NEW_SOFTWARE_BOX);
                break;
            default:
                break;
        }
    }

    /**
     * Inserts the view before the first child with a higher priority, which keeps the container
     * sorted. With children of priorities 0 and 2, a priority-1 view goes to index 1. A view with
     * an equal priority goes after the existing ones, because the test is strict.
     */
    private void addSectionView(ObteRelSection section, View view) {
        if (view == null) {
            return;
        }

        // Skips a view that is already in the container, such as the cached view a section returns
        // a second time.
        if (view.getParent() == sectionContainer) {
            return;
        }

        int priority = section.priority();

        if (sectionContainer.getChildCount() == 0) {
            sectionContainer.addView(view);
        } else {
            for (int i = 0; i < sectionContainer.getChildCount(); i++) {
                // Every child's tag must be an Integer priority, as AdvancedBackupSection sets;
                // otherwise this cast fails.
                int currentChildPriority =
                        (int) sectionContainer.getChildAt(i).getTag();

                if (priority < currentChildPriority) {
                    sectionContainer.addView(view, i);
                    return;
                }
            }

            // other cases
            sectionContainer.addView(view);
        }
    }

    /**
     * Starts this screen with the entry scene stored as an int extra under the older box's key.
     */
    public static void jump2Me(Context context, ObterelEntryScene entryScene) {
        Intent intent = new Intent(context, SoftwareBoxActivityV3.class);

        // 1、判断入口是否是Application，非Activity
        if (Application.class.isInstance(context)) {
            // Starting an activity from a non-Activity context requires the new task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(SoftwareBoxActivity.EXTRAS_FROM, entryScene.toInt());
        context.startActivity(intent);
    }
}
