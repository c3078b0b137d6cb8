/*
 * Hosts a pager with a local tab of apps still to back up and a cloud tab of apps already backed
 * up, and keeps the header's manage and search buttons in step with the cloud tab. On create it
 * restores a saved badge count, then builds the tabs at once if the user is logged in, or else
 * from the login callback. Page scrolls ask the cloud fragment whether action 14 is allowed before
 * showing or hiding the manage button, and reaching the cloud page clears the badge. EventBus
 * events raise the badge. A sticky storage-tip event refreshes storage info and resumes backup
 * once the VIP level is nonzero. The badge count is static, shared by every instance, and written
 * back to preferences on destroy.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.tencent.protocol.FileOperateRepo;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.v3.advbk.search.AdvancedBackupSearchActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.NoScrollViewPager;
import com.tencent.belnonor.ui.components.TitleIndicatorLinearLayout;
import com.tencent.belnonor.ui.object.TabInfo;

import model.CallbackHolder;
import model.SelectedItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util4.MainThread2;

import app.filesearch.BackupManager2;

import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;

import account.AccountInfo2;

import common.display.ScreenUtil;
import common.display.StatusBarUtil;

import prefs.SharedPrefsSettings;

import ui.adapter.TabPagerAdapter;

import login.LoginHelper;
import callback.ActivityCallback;

import app.report2.SoftUseUploadController;

/**
 * 已备份、待备份顶部菜单Activity
 */
public class AdvancedBackupActivity extends PimBaseFragmentActivity {

    /**
     * Intent extra holding the tab to open first. Its values are ID_LOCAL and ID_CLOUD, which also
     * serve as pager positions and TabInfo ids.
     */
    public static final String EXTRA_TAB = "tab";

    public static final int ID_LOCAL = 0;
    public static final int ID_CLOUD = 1;
    /**
     * Badge count of folder SelectedItem events of fileType 2 since the cloud page was last shown.
     * It is persisted under ADVANCED_BACKUP_CLOUD_BLUE_POINT_NUM.
     */
    private volatile static int blueDotCount;

    private static final String TAG = "AdvancedBackupActivity";

    private ImageView searchButton;
    private TextView manageButton;
    private TabPagerAdapter pagerAdapter;
    private TitleIndicatorLinearLayout indicator;
    private TextView cloudPointView;

    private ArrayList<TabInfo> tabs = new ArrayList<>();
    private NoScrollViewPager viewPager;
    /**
     * Defaults to the local tab and is overridden by EXTRA_TAB when the intent carries it.
     */
    private int initialTab = ID_LOCAL;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_advanced_backup);
        SoftUseUploadController.reportCount(37877, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Restores the badge from preferences, or 0 if none was saved.
        blueDotCount = SharedPrefsSettings.getInstance().getInt("ADVANCED_BACKUP_CLOUD_BLUE_POINT_NUM", 0);

        manageButton = (TextView) findViewById(R.id.iv_adv_backup_manage);
        // The tag holds the button's mode: Integer 0 while it reads "管理" and 1 while it reads
        // "取消". onClick and handleCloudActionType cases 4 and 5 always change text and tag
        // together.
        manageButton.setTag(0);
        manageButton.setOnClickListener(this::onClick);
        searchButton = (ImageView) findViewById(R.id.iv_adv_backup_search);
        viewPager = (NoScrollViewPager) findViewById(R.id.cvp_advanced_backup_fragment_container);
        cloudPointView = (TextView) findViewById(R.id.tv_cloud_point);
        // The badge is shown only for a positive count; for example, 3 displays "+3".
        if (blueDotCount > 0) {
            cloudPointView.setVisibility(View.VISIBLE);
            cloudPointView.setText("+" + blueDotCount);
        }

        indicator = (TitleIndicatorLinearLayout) findViewById(R.id.til_advanced_backup_indicator);
        // When the user is not logged in, the tabs are built only from the login callback, after
        // that callback finishes the activity it is handed if it is still running.
        if (!AccountInfo2.getInstance().isLogined()) {
            LoginHelper.getInstance().login(AdvancedBackupActivity.this, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (null != activity && !activity.isFinishing()) {
                        activity.finish();
                    }
                    setupTabs();
                }
            });
        } else {
            setupTabs();
        }

    }

    private void setupTabs() {
        initPager();
    }

    private void initPager() {
        // Posted through runOnUiThread so it can run from the login callback; on the main thread
        // it runs immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                indicator.setBottomType(0);
                tabs.add(new TabInfo(ID_LOCAL, "待备份", AdvBackupLocalFragment.class));
                tabs.add(new TabInfo(ID_CLOUD, "已备份", AdvBackupCloudFragment.class));
                indicator.setTabs(0, tabs, viewPager);

                pagerAdapter = new TabPagerAdapter(AdvancedBackupActivity.this, getSupportFragmentManager(), tabs);
                viewPager.setAdapter(pagerAdapter);

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        // The scroll position in pixels is page width plus margin, times the page
                        // index, plus the offset. For example, width 1080, margin 0, position 0
                        // and offset 540 give 540, halfway to the second tab.
                        indicator.setScrollPosition((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels);
                        // Runs on every scroll callback. The cloud fragment is asked about action
                        // 14, and the answer is true if that fragment is not yet created. When
                        // allowed, the manage button is hidden while position is 0 and shown
                        // otherwise.
                        if (isCloudActionAllowed(14)) {
                            if (position == 0) {
                                handleCloudActionType(3);
                            } else {
                                handleCloudActionType(2);
                            }
                        }
                        // Reaching position 1 hides the badge and saves 0, so the count restarts
                        // from there.
                        if (position == 1) {
                            cloudPointView.setVisibility(View.GONE);

                            blueDotCount = 0;
                            SharedPrefsSettings.getInstance()
                                    .putInt("ADVANCED_BACKUP_CLOUD_BLUE_POINT_NUM", blueDotCount);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        //通知指示器动作
                        indicator.selectTab(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                Intent intent = getIntent();
                if (null != intent) {
                    // The extra selects the starting tab; a missing extra keeps initialTab.
                    initialTab = intent.getIntExtra(EXTRA_TAB, initialTab);
                    viewPager.setCurrentItem(initialTab);
                }

            }
        });
    }


    /**
     * Applies a header change by type code: 1 jumps to the local page, 2 shows the manage button
     * and moves search left, 3 hides it and moves search back, and 4 and 5 switch the manage
     * button to cancel or manage mode. Other codes change nothing.
     */
    public void handleCloudActionType(int type) {
        RelativeLayout.LayoutParams params;
        switch (type) {
            case 1:
                viewPager.setCurrentItem(0);
                break;
            case 2:
                // 显示管理按钮
                if (manageButton.getVisibility() != View.VISIBLE && viewPager.getCurrentItem() != 0) {
                    manageButton.setVisibility(View.VISIBLE);
                    //修改搜索按钮位置
                    params = (RelativeLayout.LayoutParams) searchButton.getLayoutParams();
                    // A 60 dp right margin leaves room for the manage button beside search; 12 dp
                    // is used when the button is hidden.
                    params.rightMargin = ScreenUtil.dpToPx(60.0f);
                    searchButton.setLayoutParams(params);
                }

                break;
            case 3:
                // 隐藏管理按钮
                if (manageButton.getVisibility() != View.GONE) {
                    manageButton.setVisibility(View.GONE);
                    //修改搜索按钮位置
                    params = (RelativeLayout.LayoutParams) searchButton.getLayoutParams();
                    params.rightMargin = ScreenUtil.dpToPx(12.0f);
                    searchButton.setLayoutParams(params);
                }

                break;
            case 4:
                manageButton.setText("取消");
                manageButton.setTag(1);
                break;
            case 5:
                manageButton.setText("管理");
                manageButton.setTag(0);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards an action code to the fragment of the pager's second tab and returns its answer, or
     * true when that fragment is null.
     */
    private boolean isCloudActionAllowed(int action) {
        AdvBackupCloudFragment fragment = (AdvBackupCloudFragment) pagerAdapter.tabs.get(1).fragment;
        boolean isAllowed = true;
        if (fragment != null) {
            isAllowed = fragment.handleCloudAction(action);
        }
        return isAllowed;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.iv_adv_backup_back:
                onBackPressed();
                break;
            //'管理'按钮
            case R.id.iv_adv_backup_manage:
                // The tag is compared with Integer.equals, so it must be the boxed Integer 0 set
                // earlier. In manage mode the click sends action 10 and switches to cancel;
                // otherwise it sends 11 and switches back. The fragment's answer is not used.
                if (new Integer(0).equals(manageButton.getTag())) {
                    isCloudActionAllowed(10);
                    manageButton.setText("取消");
                    manageButton.setTag(1);
                } else {
                    isCloudActionAllowed(11);
                    manageButton.setText("管理");
                    manageButton.setTag(0);
                }
                break;
            case R.id.iv_adv_backup_search:
                Intent searchIntent = new Intent(this, AdvancedBackupSearchActivity.class);
                // The search type extra mirrors the current page, 0 for local and 1 for cloud; any
                // other index adds no extra.
                int currentPageIndex = viewPager.getCurrentItem();
                switch (currentPageIndex) {
                    case ID_LOCAL:
                        //待备份
                        searchIntent.putExtra("type", 0);
                        break;
                    case ID_CLOUD:
                        //已备份
                        searchIntent.putExtra("type", 1);
                        break;

                }
                startActivity(searchIntent);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Saves the current badge count and resets the shared file-operation repository's state
        // when the activity goes away.
        SharedPrefsSettings.getInstance().putInt("ADVANCED_BACKUP_CLOUD_BLUE_POINT_NUM", blueDotCount);
        FileOperateRepo.getInstance().resetState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedItem selectedItem) {
        // The count rises on either page, but its label is refreshed only while the local page is
        // showing; on the cloud page the scroll callback resets it to 0.
        if (selectedItem.isFolder
                && selectedItem.item.fileInfo.fileType == 2) {
            blueDotCount++;
            if (viewPager.getCurrentItem() == 0) {
                cloudPointView.setVisibility(View.VISIBLE);
                cloudPointView.setText("+" + blueDotCount);
            }
        }
    }

    /**
     * 高级备份提示：刷新存储信息，会员生效后继续备份
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder holder) {
        // Handles only the ADVANCED_BACKUP tip. After storage info is refreshed, a non-null result
        // with a nonzero VIP level triggers, on the main thread, a report, resumeBackup with this
        // activity and handleCloudActionType(13).
        if (holder.callback == TipType.ADVANCED_BACKUP) {
            final StorageManager2 storageManager2 = StorageManager2.getInstance();
            storageManager2.refreshStorageInfo(new StorageManager2.StorageCallback() {
                @Override
                public void result(StorageInfo storageInfo) {
                    boolean vipChanged = storageInfo != null
                            && (storageInfo.vipLevel.toInt() != 0);
                    if (vipChanged) {
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                SoftUseUploadController.reportCount(37891, false);
                                BackupManager2.getInstance().resumeBackup(AdvancedBackupActivity.this);
                                Log.e("AdvVip", "onEvent: local get VIp charge,continue the upload");
                                handleCloudActionType(13);
                            }
                        });
                    }
                }
            });

            // The sticky event is removed as soon as the refresh is requested, whatever its
            // result, so a later registration does not receive it again.
            EventBus.getDefault().removeStickyEvent(CallbackHolder.class);
        }


    }
}
