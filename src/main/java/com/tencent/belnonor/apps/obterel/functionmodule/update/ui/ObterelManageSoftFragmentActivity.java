/*
 * Hosts a two-page ViewPager (cloud list and local list) under a shared topbar, and passes page
 * changes, back navigation and package-install broadcasts on to the page fragments. Fragments are
 * reached through pagerAdapter.getItem at positions 0 and 1, and each call is checked with
 * instanceof and wrapped in try/catch. The back key and the topbar back button call
 * commitFragmentResults before finish, so the cloud fragment can set the activity result in time.
 * The install receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.update.ui;

import app.ui.util.UiTaskManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.TitleIndicatorLinearLayout;
import com.tencent.belnonor.ui.object.TabInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import ui.adapter.TabPagerAdapter;

public class ObterelManageSoftFragmentActivity extends PimBaseFragmentActivity implements
        ViewPager.OnPageChangeListener {
    private static final String TAG = ObterelManageSoftFragmentActivity.class.getSimpleName();
    /**
     * Intent extra key; when it is true the activity opens on the local page and the cloud
     * fragment skips its first load.
     */
    public static final String UPDATE_SOFT = "localsoft";
    /**
     * Tab ids; because addTabs adds the cloud tab first and the local tab second, they also equal
     * the page positions.
     */
    public static final int CLOUD_SOFT = 0;
    public static final int LOCAL_SOFT = 1;

    protected ViewPager pager;

    protected TitleIndicatorLinearLayout indicator;

    protected int currentPosition = 0;

    /**
     * Follows currentPosition, but only once a scroll has settled to idle.
     */
    protected int lastPosition = -1;

    protected ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    protected TabPagerAdapter pagerAdapter = null;

    // 广播接收器
    private InstallBroadcastReceiver installReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLog.logInfo(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_obterel_manage_soft_activity);
        initViews();
        pager.setPageMargin(0);
        registerInstallReceiver();
    }

    private void registerInstallReceiver() {
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so the filter needs this data scheme or nothing
        // matches.
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    private void unregisterInstallReceiver() {
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
    }

    private void initViews() {
        // Tabs must exist before the adapter is built; addTabs returns the starting page, 0.
        currentPosition = addTabs(tabs);

        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabs);
        pager = (ViewPager) findViewById(R.id.obterel_manage_pager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // An off-screen limit equal to the tab count keeps both pages' fragments alive instead of
        // destroying the one not shown.
        pager.setOffscreenPageLimit(tabs.size());
        indicator = (TitleIndicatorLinearLayout) findViewById(R.id.obterel_manage_pagerindicator);
        this.mNewTopbar = (AndroidLTopbar) findViewById(R.id.topbar_obterel_manage_soft);
        this.mNewTopbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In search mode the back button only restores the cloud fragment's topbar;
                // otherwise it commits results, removes the task entry and finishes.
                if (mNewTopbar.isSearchBarShown()) {
                    try {
                        Fragment fragment = pagerAdapter.getItem(0);
                        if (fragment != null && fragment instanceof ObterelManageCloudFragment) {
                            ObterelManageCloudFragment cloud = (ObterelManageCloudFragment) fragment;
                            cloud.restoreTopbar();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    commitFragmentResults();
                    UiTaskManager.removeCurrentTask();
                    finish();
                }
            }
        }, R.drawable.pimui_back_def_white);
        this.mNewTopbar.setTitleText(getString(R.string.obterel_del_cloud));
        indicator.setTabs(currentPosition, tabs, pager);
        Intent intent = getIntent();
        if (intent != null) {
            boolean isupdatesoft = intent.getBooleanExtra(UPDATE_SOFT, false);
            // UPDATE_SOFT moves the starting page to the local list after the indicator was set up
            // at position 0.
            if (isupdatesoft) {
                currentPosition = 1;
            }
        }
        pager.setCurrentItem(currentPosition);
        this.lastPosition = currentPosition;
    }

    public AndroidLTopbar mNewTopbar;

    /**
     * Has the cloud fragment set the activity result and the local fragment save its state. It
     * runs before every finish so the result set here is delivered.
     */
    private void commitFragmentResults() {
        try {
            Fragment cloudFragment = pagerAdapter.getItem(0);
            if (cloudFragment != null && cloudFragment instanceof ObterelManageCloudFragment) {
                ((ObterelManageCloudFragment) cloudFragment).returnResult();
            }
            Fragment localFragment = pagerAdapter.getItem(1);
            if (localFragment != null && localFragment instanceof ObterelManageLocalFragment) {
                ((ObterelManageLocalFragment) localFragment).onSaveStateOnStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int addTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(CLOUD_SOFT, getString(R.string.obterel_manage_soft_cloud_soft_title),
                ObterelManageCloudFragment.class));
        tabs.add(new TabInfo(LOCAL_SOFT, getString(R.string.obterel_manage_soft_local_soft_title),
                ObterelManageLocalFragment.class));
        return 0;
    }

    /**
     * Looks tabs up by tab id rather than by position; an id that matches no tab leaves the page
     * unchanged.
     */
    public void navigate(int index) {
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            TabInfo t = tabs.get(i);
            if (t.getTabId() == index) {
                this.pager.setCurrentItem(i);
            }
        }
    }

    /**
     * 拦截返回事件。
     */
    @Override
    public void onBackPressed() {
        // Same exit steps as the topbar back button, so results are committed whichever way the
        // user leaves.
        UiTaskManager.removeCurrentTask();
        commitFragmentResults();
        finish();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String workaround = "WORKAROUND_FOR_BUG_19917_KEY";
        outState.putString(workaround, "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver first, then drops the tab, adapter and pager references.
        unregisterInstallReceiver();
        this.tabs.clear();
        this.tabs = null;
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter = null;
        pager.setAdapter(null);
        pager = null;
        indicator = null;
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        int pageWidth = pager.getWidth() + pager.getPageMargin();
        // Converts page index and pixel offset into one scroll position; for example, page 1 on a
        // 1080-pixel pager with margin 0 and offset 200 gives 1280.
        int xOffset = arg0 * pageWidth + arg2;
        this.indicator.setScrollPosition(xOffset);
    }

    @Override
    public void onPageSelected(int position) {
        this.indicator.selectTab(position);
        this.currentPosition = position;
        try {
            // Entering the cloud page restores its topbar and loads data if it has not yet;
            // leaving it switches the cloud fragment into search-hidden mode and starts the local
            // page's update.
            if (currentPosition == CLOUD_SOFT) {
                Fragment cloudFragment = pagerAdapter.getItem(0);
                if (cloudFragment != null && cloudFragment instanceof ObterelManageCloudFragment) {
                    ((ObterelManageCloudFragment) cloudFragment).exitSearch();
                    ((ObterelManageCloudFragment) cloudFragment).loadIfNeeded();
                }
            } else {
                Fragment cloudFragment = pagerAdapter.getItem(0);
                if (cloudFragment != null && cloudFragment instanceof ObterelManageCloudFragment) {
                    ((ObterelManageCloudFragment) cloudFragment).enterSearch();
                }
                Fragment localFragment = pagerAdapter.getItem(1);
                if (localFragment != null && localFragment instanceof ObterelManageLocalFragment) {
                    ObterelManageLocalFragment frag = (ObterelManageLocalFragment) localFragment;
                    frag.autoStartUpdate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileLog.logInfo(TAG, "pos:" + position);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Only a settled scroll updates lastPosition, so partial drags do not change it.
        if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
            lastPosition = currentPosition;
            FileLog.logInfo(TAG, "onPageScrollStateChanged:" + lastPosition);
        }
    }

    // 广播接收器
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 设备上新安装了一个应用程序包
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                // Strips the URI scheme; for example, "package:com.example.app" becomes
                // "com.example.app".
                if (packageName.startsWith("package:")) {
                    packageName = packageName.substring("package:".length(), packageName.length());
                }
                // pagerAdapter is null after onDestroy, so late broadcasts are ignored.
                if (pagerAdapter != null) {
                    try {
                        Fragment fragment = pagerAdapter.getItem(LOCAL_SOFT);
                        if (fragment != null && fragment instanceof ObterelManageLocalFragment) {
                            ObterelManageLocalFragment localFrag = (ObterelManageLocalFragment) fragment;
                            localFrag.updateInstallState(packageName, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }
}
