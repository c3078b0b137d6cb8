/*
 * Hosts a four-page transfer center: a NoScrollViewPager fed by TransferPagerAdapter, a TabLayout
 * bound to it, and one edit button that toggles select mode in whichever page is shown. The start
 * tab comes from the KEY_INPUT_TAB intent extra, and opening the screen and each selected tab are
 * reported as counts. While editing, swiping and the tab strip are disabled, and an EditModeEvent
 * from the EventBus resets that state. A static FinishCallback stored by startFromFlutterSelected
 * is invoked on back press.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter;

import common.display.StatusBarUtil;
import common.display.StatusBarUtil2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelManageCenterFragment;
import com.tencent.belnonor.file.ui.fileconversion.filetask.FileConversionTaskFragment;
import com.tencent.belnonor.file.ui.transfercenter.downloader.FileDownloadCenterFragment;
import com.tencent.belnonor.file.ui.transfercenter.uploader.FileUploadCenterFragment;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import model.EditModeEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.share.ShareTypes;

import app.report2.SoftUseUploadController;

import feature.flags.FeatureFlags;

/**
 * 传输文件管理页面
 */
public class FileTransferCenterActivity extends FragmentActivity {

    /**
     * Called from onBackPressed with this activity and an empty params map, before the activity
     * finishes.
     */
    public interface FinishCallback {
        void onFinishCall(Activity activity, Map params);
    }

    //Fragment 对应 key
    public static final String KEY_INPUT_TAB = "INPUT_TAB";
    /**
     * Tab indexes a caller may pass in KEY_INPUT_TAB; they follow the adapter's page order, where
     * page 1 is the upload page and page 2 the download page.
     */
    public static final int KEY_UPLOADCEMTER_FRAGMENT_TAB = 1;
    public static final int KEY_DOWNLOADCEMTER_FRAGMENT_TAB = 2;
    private RelativeLayout transferCenterLayout;
    private TabLayout tabLayout;
    private TextView editButton;
    private NoScrollViewPager viewPager;
    private TransferPagerAdapter pagerAdapter;
    /**
     * True while the current page is in select mode; flipped by the edit button and cleared by an
     * EditModeEvent.
     */
    private boolean editing = false;

    /**
     * Static, so it outlives the activity instance and is shared by every launch; each
     * startFromFlutterSelected call replaces it.
     */
    private static FinishCallback finishCallback;

    // 从 Flutter 进入，需要收集结果
    public static void startFromFlutterSelected(Activity activity, int typeFile, int requestCode, FinishCallback callback) {
        // The typeFile value doubles as the starting tab index, which initPager reads back.
        Intent intent = new Intent(activity, FileTransferCenterActivity.class);
        intent.putExtra(KEY_INPUT_TAB, typeFile);
        // Only the file type is started for a result, so only then does the caller's requestCode
        // come back to it.
        if (typeFile == ShareTypes.typeFile) {

            // 传回结果
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        finishCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_file_manager_center);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));

        // Paired with the unregister in onDestroy; enEvent uses editButton, viewPager and
        // tabLayout, which initViews assigns right after.
        EventBus.getDefault().register(this);
        initViews();
        initPager();
        SoftUseUploadController.reportCount(36790, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        transferCenterLayout = findViewById(R.id.rl_file_transfer_center);
        tabLayout = findViewById(R.id.tab_file_transfer_center);
        editButton = findViewById(R.id.tv_manager_edit);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before changeEditState so the label and swipe lock follow the new
                // state.
                editing = !editing;
                changeEditState();
            }
        });

        AndroidLTopbar topbar = findViewById(R.id.top_bar);
        // With the flag off, swiping and tabs are hidden. The download-center title is then set
        // by the setTitleText call below.
        if (!FeatureFlags.enabled) {
            viewPager.setNoScroll(true);
            tabLayout.setVisibility(View.GONE);
        }
        topbar.setStyle(4);
        topbar.setTitleText(FeatureFlags.enabled ? R.string.file_transfer_center_manager_title : R.string.str_download_center_title);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Leaves edit mode without calling into any page: it resets the flag and label and re-enables
     * swiping and the tab strip, even when the feature flag is off and initViews had hidden them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void enEvent(EditModeEvent event) {
        editing = false;
        editButton.setText("选择");
        viewPager.setNoScroll(false);
        tabLayout.setVisibility(View.VISIBLE);
    }

    public void changeEditState() {
        // Each page has its own toggle method, so the current index picks the cast and call;
        // getItem returns the adapter's cached instance for that index. Indexes outside 0 to 3
        // only update the button and swipe state.
        int index = viewPager.getCurrentItem();
        if (index == 0) {
            ((ObterelManageCenterFragment) pagerAdapter.getItem(0)).toggleEditMode();
        } else if (index == 1) {
            ((FileUploadCenterFragment) pagerAdapter.getItem(1)).toggleSelectMode();
        } else if (index == 2) {
            ((FileDownloadCenterFragment) pagerAdapter.getItem(2)).toggleEditMode();
        } else if (index == 3) {
            ((FileConversionTaskFragment) pagerAdapter.getItem(3)).switchMode();
        }
        editButton.setText(editing ? "取消" : "选择");
        // Editing locks the pager and hides the tabs so the page cannot change while a selection
        // is open.
        if (editing) {
            //禁用滑动
            viewPager.setNoScroll(true);
            tabLayout.setVisibility(View.GONE);
        } else {
            viewPager.setNoScroll(false);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initPager() {
        int tabPosition = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to the software tab (0) when the extra is missing.
            tabPosition = intent.getIntExtra(KEY_INPUT_TAB, 0);
        }
        pagerAdapter = new TransferPagerAdapter(getSupportFragmentManager(), 4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(tabPosition);
        // A limit of 4 pages on each side covers all four pages, so switching tabs keeps every
        // created page alive.
        viewPager.setOffscreenPageLimit(4);

        setupTabs(tabPosition);
    }

    private void setupTabs(int tabPosition) {
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be set
        // after it.
        tabLayout.setupWithViewPager(viewPager);

        for (int position = 0; position < tabLayout.getTabCount(); position++) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(position, this));
            }
        }
        // The starting tab is bolded and reported here because the listener added below only fires
        // on later selections.
        TabLayout.Tab selectedTab = tabLayout.getTabAt(tabPosition);
        if (selectedTab != null && selectedTab.getCustomView() != null) {
            TextView title = selectedTab.getCustomView().findViewById(R.id.title);
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        reportTabStat(tabPosition);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView title = customView.findViewById(R.id.title);
                    title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                reportTabStat(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView title = customView.findViewById(R.id.title);
                    title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Sends one count per tab index. Selecting the upload tab at index 1 also makes that page call
     * loadData, so it reloads each time it is selected.
     */
    private void reportTabStat(int position) {
        if (position == 0) {
            SoftUseUploadController.reportCount(36792, false);
        } else if (position == 1) {
            SoftUseUploadController.reportCount(36791, false);
            ((FileUploadCenterFragment) pagerAdapter.getItem(1)).loadData();
        } else if (position == 2) {
            SoftUseUploadController.reportCount(36793, false);
        } else if (position == 3) {
            SoftUseUploadController.reportCount(36883, false);
        }
    }

    @Override
    public void onBackPressed() {
        // The callback gets an empty map, then the default back handling finishes the activity.
        if (finishCallback != null) {
            HashMap<String, String> params = new HashMap<>();
            finishCallback.onFinishCall(this, params);
        }
        super.onBackPressed();
    }
}
