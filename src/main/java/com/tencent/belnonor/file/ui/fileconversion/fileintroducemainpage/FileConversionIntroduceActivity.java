/*
 * Runs a two-page screen for one file-conversion type: page 0 is the introduction fragment and
 * page 1 is the conversion task list, which is cast to FileConversionTaskFragment. The edit button
 * toggles an editing mode, which locks paging and hides the tabs so the user stays on the task
 * page. EventBus events, registered in onCreate and unregistered in onDestroy, can force a switch
 * to page 1, update the selected-count label, or end editing. In onResume, if the user tapped the
 * introduction's send link, the activity asks whether the file was sent and, on confirmation,
 * rescans files and posts ScanFinishedEvent.
 */
package com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage;

import common.display.StatusBarUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tencent.belnonor.FileMgr;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionManager;
import com.tencent.qqpim.file.ui.fileconversion.VipStatusChecker;
import com.tencent.belnonor.file.ui.fileconversion.filetask.ConversionFileUtils;
import com.tencent.belnonor.file.ui.fileconversion.filetask.FileConversionTaskFragment;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.NoScrollViewPager;
import com.tencent.belnonor.ui.dialog.DialogManager;

import model.EditModeEvent;
import model.EnabledFlag;
import model.ScanFinishedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.SelectedCountEvent;

import file.TextStyler;

import app.report2.SoftUseUploadController;

import app.util4.CollectionUtils;

/**
 * 文件转换介绍入口
 */
public class FileConversionIntroduceActivity extends FragmentActivity {
    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    private FileConversionIntroducePagerAdapter pagerAdapter;
    /**
     * Intent extra holding the conversion type; this activity reads it in
     * updateEditButtonVisibility and the introduction fragment reads it from this activity's
     * intent.
     */
    public static final String CONVERSION_TYPE = "CONVERSION_TYPE";
    /**
     * Index of the page to open first; jump never sets it, so pages open at 0 unless a caller adds
     * it.
     */
    public static final String EXTRA_TAB = "extra_tab";
    /**
     * Flipped by the edit button and forced back to false by EditModeEvent; changeEditState
     * renders the UI from it.
     */
    private boolean editing = false;
    private TextView selectedCountView;
    private TextView editButton;

    /**
     * Only the type extra is set, so the screen opens on page 0.
     */
    public static void jump(Context context, int type) {
        Intent intent = new Intent(context, FileConversionIntroduceActivity.class);
        intent.putExtra(CONVERSION_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        setContentView(R.layout.fileConversionIntroduceActivity);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }
        );

        // Defaults to page 0 when there is no intent or no extra.
        int tab = 0;
        if (getIntent() != null) {
            tab = getIntent().getIntExtra(EXTRA_TAB, 0);
        }
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        selectedCountView = (TextView) findViewById(R.id.selectedCountText);
        editButton = (TextView) findViewById(R.id.editButton);
        TextStyler.applyStroke(selectedCountView);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        // Must run after tabLayout is found, because setupViewPager binds the tabs to the pager
        // and styles them.
        setupViewPager(tab);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editing = !editing;
                changeEditState();
            }
        });
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        VipStatusChecker.refreshVipStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the introduction page can have a pending link tap or account result, so nothing
        // runs while page 1 is shown. The flag is cleared right after the dialog is shown, so each
        // tap asks only once.
        if (tabLayout.getSelectedTabPosition() == 0) {
            if (((FileConversionIntroduceFragment) pagerAdapter.getItem(0)).isLinkClicked()) {
                showSendConfirmDialog();
                ((FileConversionIntroduceFragment) pagerAdapter.getItem(0)).setLinkClicked(false);
            }
            // Lets the fragment act on an AccountChangedEvent it received while the user was away.
            if (pagerAdapter.getItem(0) instanceof FileConversionIntroduceFragment) {
                ((FileConversionIntroduceFragment) pagerAdapter.getItem(0)).checkPendingResult();
            }
        }
    }

    /**
     * Only the positive button starts a rescan; the negative button and cancelling just dismiss
     * the dialog.
     */
    private void showSendConfirmDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
        builder.setMessage("温馨提示");
        builder.setSecondaryMessage("文件是否发送成功？");
        builder.setPositiveButton("已发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                refreshFileList();
            }
        }
        );
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        }
        );
        builder.setNegativeButton("未发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }
        );
        builder.setCentered(true);
        builder.create(2).show();
    }

    /**
     * Rescans using the scan, selected, white-list and black-list items held by LocalUniqueIdMap.
     * ScanFinishedEvent is posted whatever result code the callback receives.
     */
    private void refreshFileList() {
        new Caller().scanAllFiles(new FileMgr.ResultCallback() {
                                      @Override
                                      public void onResult(int i) {
                                          Log.i("FIleShowTest", "onFinish refreshFile: ");
                                          EventBus.getDefault().post(new ScanFinishedEvent());
                                      }
                                  }, LocalUniqueIdMap.getInstance().getScanItems()
                , LocalUniqueIdMap.getInstance().getSelectedItems(), LocalUniqueIdMap.getInstance().getWhiteList()
                , LocalUniqueIdMap.getInstance().getBlackList());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard keeps unregister from running when registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void setupViewPager(int tab) {
        pagerAdapter = new FileConversionIntroducePagerAdapter(getSupportFragmentManager(), 2);
        viewPager.setAdapter(pagerAdapter);
        // Keeps both pages alive, so switching tabs does not rebuild either fragment.
        viewPager.setOffscreenPageLimit(2);
        // The page is chosen before the tabs are bound; setupWithViewPager then selects the
        // matching tab.
        viewPager.setCurrentItem(tab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        }
        );
        // setupWithViewPager recreates the tabs from the adapter, so custom tab views can only be
        // set after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab1 = tabLayout.getTabAt(i);
            if (tab1 != null) {
                tab1.setCustomView(pagerAdapter.createTabView(i, this));
            }
        }
        // The starting tab is bolded by hand because the selection listener is added afterwards
        // and never fires for it.
        TabLayout.Tab tab2 = tabLayout.getTabAt(tab);
        if (tab2 != null) {
            View tabView = tab2.getCustomView();
            if (tabView != null) {
                TextView title = (TextView) tabView.findViewById(R.id.tab_title);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView title = (TextView) view.findViewById(R.id.tab_title);
                    title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                // the result of this comparison is not used
                ((TextView) view.findViewById(R.id.tab_title)).getText().equals(pagerAdapter.pageTitles[1]);
                // The edit button can appear only on page 1, and only when there are items; any
                // other page hides it.
                if (tab.getPosition() == 1) {
                    updateEditButtonVisibility(true);
                } else {
                    editButton.setVisibility(View.GONE);
                }
                reportTabClick(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView title = (TextView) view.findViewById(R.id.tab_title);
                    title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        }
        );
        // Records the starting page here because the tab listener does not report the initial
        // selection.
        reportTabClick(tab);
    }

    /**
     * A disabled flag sends the user to page 1. An enabled flag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EnabledFlag event) {
        if (!event.enabled) {
            viewPager.setCurrentItem(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedCountEvent count) {
        // Shows the count from each SelectedCountEvent through the selectedCountFormat string.
        selectedCountView.setText(getString(R.string.selectedCountFormat, count.value));
    }

    /**
     * Ends editing from outside: it resets the flag and label, unlocks paging, shows the tabs, and
     * rechecks the edit button with show set to false. It does not call switchMode on the task
     * fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void enEvent(EditModeEvent event) {
        editing = false;
        editButton.setText(getString(R.string.editLabel));
        selectedCountView.setVisibility(View.GONE);
        viewPager.setNoScroll(false);
        tabLayout.setVisibility(View.VISIBLE);
        updateEditButtonVisibility(false);
    }

    /**
     * Maps the intent's raw type through ConversionFileUtils and asks ConversionManager for the
     * items of that type. The button is hidden when CollectionUtils.isCollectionEmpty reports the
     * result as empty.
     */
    private void updateEditButtonVisibility(boolean show) {
        int type = ConversionFileUtils.toConversionType(
                getIntent().getIntExtra(CONVERSION_TYPE, 0));
        if (CollectionUtils.isCollectionEmpty(ConversionManager.getInstance().getItemsByType(show, type))) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * switchMode is sent only while page 1 is selected. When entering editing, the count restarts
     * at 0, swiping is disabled and the tabs are hidden, so the user cannot leave the task list
     * mid-edit. Leaving editing undoes all three.
     */
    public void changeEditState() {
        if (tabLayout.getSelectedTabPosition() == 1) {
            ((FileConversionTaskFragment) pagerAdapter.getItem(1)).switchMode();
        }
        editButton.setText(getString(editing ? R.string.finishEditLabel : R.string.editLabel));
        if (editing) {
            selectedCountView.setText(getString(R.string.selectedCountFormat
                    , 0));
            selectedCountView.setVisibility(View.VISIBLE);
            viewPager.setNoScroll(true);
            tabLayout.setVisibility(View.GONE);
        } else {
            selectedCountView.setVisibility(View.GONE);
            viewPager.setNoScroll(false);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each page position has its own report id; positions other than 0 and 1 are not reported.
     */
    private void reportTabClick(int position) {
        if (position == 0) {
            SoftUseUploadController.reportCount(36849, false);
        } else if (position == 1) {
            SoftUseUploadController.reportCount(36877, false);
        }
    }
}
