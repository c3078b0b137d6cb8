/*
 * Builds a gift page inside a ViewPager with NavTabsView tabs, using either an ad tab plus a game
 * package tab or the game tab alone. Construction shows a loading dialog and requests eight ad
 * positions through AdBatchLoader. The result is handled on the UI thread, where ads are shown
 * only if some came back and the AD_PUSH_SWITCH preference (default true) is on. Both layouts
 * create a GamePackageList, report page views through SoftUseUploadController, and may show the
 * notification guide when the notifier has saved packages. The loading dialog closes once a layout
 * is built, or in onDestroy.
 */
package com.tencent.qqpim.apps.norberia.ui;

import app.ui.util.NotificationGuide;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ad.AdBatchLoader;
import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.newsv2.ui.NavTabsView;
import com.tencent.belnonor.apps.newsv2.ui.NewsPagerAdapter;
import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdRequestData;
import com.tencent.belnonor.ui.dialog.DialogManager;
import common.display.ScreenUtil;
import app.report2.SoftUseUploadController;
import notify.GamePackageNotifier;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.List;

public class NorbeRiaPage {

    private Activity activity;
    /**
     * Index of the selected page, kept in step by both the tab listener and the page change
     * listener.
     */
    private int currentTab = 0;
    private Dialog loadingDialog = null;
    private NewsPagerAdapter pagerAdapter;
    private NavTabsView navTabs;
    private ViewPager viewPager;
    private AdGiftList adGiftPage;
    private GamePackageList gamePage;
    /**
     * In the two-tab layout, false opens the pager on index 1 (the game list) and true keeps it on
     * index 0. The single-tab layout does not read this flag.
     */
    private boolean startOnGameTab;

    public NorbeRiaPage(final Activity activity, NavTabsView navTabs, ViewPager viewPager, boolean startOnGameTab) {
        this.activity = activity;
        this.navTabs = navTabs;
        this.viewPager = viewPager;
        this.startOnGameTab = startOnGameTab;
        // The dialog goes up before the request so it covers the wait, and it is built with
        // setCancelable(false), so it stays until onAdsLoaded or onDestroy closes it.
        showLoadingDialog();
        loadAds();
    }

    private void loadAds() {
        // Eight requests, one per position id from 70100001 to 70100008, each asking for one ad in
        // any of the templates 198 to 201; the list is sized for exactly these eight.
        List<AdRequestData> loadParams = new ArrayList<>(8);
        AdRequestData loadParam = new AdRequestData();

        loadParam.positionId = 70100001;
        loadParam.adCount = 1;
        loadParam.templateTypes = new ArrayList<>(4);
        loadParam.templateTypes.add(198);
        loadParam.templateTypes.add(199);
        loadParam.templateTypes.add(200);
        loadParam.templateTypes.add(201);
        loadParams.add(loadParam);

        // Each request needs a fresh AdRequestData with its own templateTypes list, because the
        // previous object is already held in loadParams, and changing it would overwrite that
        // earlier entry.
        loadParam = new AdRequestData();
        loadParam.positionId = 70100002;
        loadParam.adCount = 1;
        loadParam.templateTypes = new ArrayList<>(4);
        loadParam.templateTypes.add(198);
        loadParam.templateTypes.add(199);
        loadParam.templateTypes.add(200);
        loadParam.templateTypes.add(201);
        loadParams.add(loadParam);

        loadParam = new AdRequestData();
        loadParam.positionId = 70100003;
        loadParam.adCount = 1;
        loadParam.templateTypes = new ArrayList<>(4);
        loadParam.templateTypes.add(198);
        loadParam.templateTypes.add(199);
        loadParam.templateTypes.add(200);
        loadParam.templateTypes.add(201);
        loadParams.add(loadParam);

        loadParam = new AdRequestData();
        loadParam.positionId = 70100004;
        loadParam.adCount = 1;
        loadParam.templateTypes = new ArrayList<>(4);
        loadParam.templateTypes.add(198);
        loadParam.templateTypes.add(199);
        loadParam.templateTypes.add(200);
        loadParam.templateTypes.add(201);
        loadParams.add(loadParam);

        loadParam = new AdRequestData();
        loadParam.positionId = 70100005;
        loadParam.adCount = 1;
        loadParam.templateTypes = new ArrayList<>(4);
        loadParam.templateTypes.add(198);
        loadParam.templateTypes.add(199);
        loadParam.templateTypes.add(200);
        loadParam.templateTypes.add(201);
        loadParams.add(loadParam);

        loadParam = new AdRequestData();
        loadParam.positionId = 70100006;
        loadParam.adCount = 1;
        loadParam.templateTypes = new ArrayList<>(4);
        loadParam.templateTypes.add(198);
        loadParam.templateTypes.add(199);
        loadParam.templateTypes.add(200);
        loadParam.templateTypes.add(201);
        loadParams.add(loadParam);

        loadParam = new AdRequestData();
        loadParam.positionId = 70100007;
        loadParam.adCount = 1;
        loadParam.templateTypes = new ArrayList<>(4);
        loadParam.templateTypes.add(198);
        loadParam.templateTypes.add(199);
        loadParam.templateTypes.add(200);
        loadParam.templateTypes.add(201);
        loadParams.add(loadParam);

        loadParam = new AdRequestData();
        loadParam.positionId = 70100008;
        loadParam.adCount = 1;
        loadParam.templateTypes = new ArrayList<>(4);
        loadParam.templateTypes.add(198);
        loadParam.templateTypes.add(199);
        loadParam.templateTypes.add(200);
        loadParam.templateTypes.add(201);
        loadParams.add(loadParam);

        // The loader's listener only forwards to onAdsLoaded, which moves the work onto the UI
        // thread.
        new AdBatchLoader(new AdBatchLoader.AdResultListener() {
            @Override
            public void onAdsLoaded(final SparseArray<List<AdDisplayModel>> ads, final AdActionHandler handler) {
                NorbeRiaPage.this.onAdsLoaded(ads, handler);
            }

        }).loadAds(loadParams);
    }

    private void onAdsLoaded(final SparseArray<List<AdDisplayModel>> ads, final AdActionHandler handler) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing preference counts as true. If the result is null or empty, or the
                    // switch is off, the page falls back to the game tab alone, even when ads were
                    // loaded.
                    boolean shouldShowAd = SharedPrefsSettings.getInstance().getBoolean("AD_PUSH_SWITCH", true);
                    if (ads != null && ads.size() > 0 && shouldShowAd) {
                        showDualTabs(ads, handler);
                    } else {
                        showSingleTab();
                    }
                    // Runs after either layout, so the dialog closes in both cases;
                    // dismissLoadingDialog itself skips a finishing activity.
                    dismissLoadingDialog();
                }
            });
        }
    }

    // Show only a game package list.
    private void showSingleTab() {
        // The pager gets one page, the game list at index 0, so the tab and page listeners below
        // only ever see position 0.
        RecyclerView gameList = new RecyclerView(activity);
        ArrayList<View> views = new ArrayList<>(2);
        views.add(gameList);
        pagerAdapter = new NewsPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // The title view stands in for the tab strip, which is hidden but still configured below
        // with a single tab name.
        activity.findViewById(R.id.title).setVisibility(View.VISIBLE);
        navTabs.setVisibility(View.GONE);
        gamePage = new GamePackageList(gameList, activity);
        navTabs.setOnTabSelectedListener(new NavTabsView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                viewPager.setCurrentItem(position, true);
                currentTab = position;
            }
        });
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        navTabs.setWidth(dm.widthPixels - ScreenUtil.dpToPx(40.0F));
        navTabs.setBackgroudColor(R.color.software_box_bg);
        ArrayList<String> tabNames = new ArrayList<String>();
        tabNames.add(activity.getString(R.string.gamegifttitle));
        navTabs.setData(tabNames);

        navTabs.setTextSize(17);
        navTabs.setTextColorChose(0xFF2289FF);
        navTabs.setLineStartColor(0xFF2289FF);
        navTabs.setLineEndColor(0xFF2289FF);
        navTabs.setBackgroudColor(R.color.transparent);
        navTabs.buildViews();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                navTabs.clickTab(position);
                currentTab = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Reports the game page view once when this layout opens; showDualTabs uses the same
        // counter for its game tab.
        SoftUseUploadController.reportCount(34575, false);
        // The guide is offered only when the notifier has at least one saved package. Each
        // callback reports one counter, choosing between two ids by whether status equals
        // "NOTIFICATION", while skipped and denied events report nothing.
        if (new GamePackageNotifier().getSavedPackages().size() > 0) {
            NotificationGuide.show2(activity, NotificationGuide.GuideType.GAME_PKG_LIST, new NotificationGuide.GuideListener() {
                @Override
                public void onSkipped() {

                }

                @Override
                public void onRequested(String status) {
                    if (status.equals("NOTIFICATION")) {
                        SoftUseUploadController.reportCount(37315, false);
                    } else {
                        SoftUseUploadController.reportCount(37327, false);
                    }
                }

                @Override
                public void onDismissed(String status) {
                    if (status.equals("NOTIFICATION")) {
                        SoftUseUploadController.reportCount(37316, false);
                    } else {
                        SoftUseUploadController.reportCount(37328, false);
                    }
                }

                @Override
                public void onDenied2(String status) {

                }

                @Override
                public void onAllowed2(String status) {
                    if (status.equals("NOTIFICATION")) {
                        SoftUseUploadController.reportCount(37317, false);
                    } else {
                        SoftUseUploadController.reportCount(37329, false);
                    }
                }

                @Override
                public void onShown(String status) {
                    if (status.equals("NOTIFICATION")) {
                        SoftUseUploadController.reportCount(37314, false);
                    } else {
                        SoftUseUploadController.reportCount(37326, false);
                    }
                }
            });
        }
    }

    // Show the ad and game package tabs.
    private void showDualTabs(SparseArray<List<AdDisplayModel>> ads, AdActionHandler handler) {
        // Page 0 is the ad list and page 1 the game list, and the tab names below follow the same
        // order.
        RecyclerView adList = new RecyclerView(activity);
        RecyclerView gameList = new RecyclerView(activity);
        ArrayList<View> views = new ArrayList<View>(2);
        views.add(adList);
        views.add(gameList);
        pagerAdapter = new NewsPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // Tapping a tab scrolls the pager with animation, and swiping the pager calls clickTab
        // through the page change listener, so tab and page stay in step either way.
        navTabs.setOnTabSelectedListener(new NavTabsView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                viewPager.setCurrentItem(position, true);
                currentTab = position;
            }
        });
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        navTabs.setWidth(dm.widthPixels - ScreenUtil.dpToPx(40.0F));
        navTabs.setBackgroudColor(R.color.software_box_bg);
        ArrayList<String> tabNames = new ArrayList<String>();
        tabNames.add(activity.getString(R.string.yybgifttitle));
        tabNames.add(activity.getString(R.string.gamegifttitle));
        navTabs.setData(tabNames);

        // 两个tab的样式
        navTabs.setTextSize(17);
        navTabs.setTextColorChose(0xFF2289FF);
        navTabs.setLineStartColor(0xFF2289FF);
        navTabs.setLineEndColor(0xFF2289FF);
        // Both pages are built immediately, so game packages start loading even while the ad tab
        // is showing.
        adGiftPage = new AdGiftList(adList, activity, ads, handler);
        gamePage = new GamePackageList(gameList, activity);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                navTabs.clickTab(position);
                currentTab = position;
                // Each page selection reports one view, 34576 for the ad page and 34575 for the
                // game page; these are the same ids used for the opening page below.
                if (currentTab == 0) {
                    SoftUseUploadController.reportCount(34576, false);
                } else {
                    // The guide is offered on every switch to the game page while saved packages
                    // exist, with the same counters as in showSingleTab.
                    if (new GamePackageNotifier().getSavedPackages().size() > 0) {
                        NotificationGuide.show2(activity, NotificationGuide.GuideType.GAME_PKG_LIST, new NotificationGuide.GuideListener() {
                            @Override
                            public void onSkipped() {

                            }

                            @Override
                            public void onRequested(String status) {
                                if (status.equals("NOTIFICATION")) {
                                    SoftUseUploadController.reportCount(37315, false);
                                } else {
                                    SoftUseUploadController.reportCount(37327, false);
                                }
                            }

                            @Override
                            public void onDismissed(String status) {
                                if (status.equals("NOTIFICATION")) {
                                    SoftUseUploadController.reportCount(37316, false);
                                } else {
                                    SoftUseUploadController.reportCount(37328, false);
                                }

                            }

                            @Override
                            public void onDenied2(String status) {

                            }

                            @Override
                            public void onAllowed2(String status) {
                                if (status.equals("NOTIFICATION")) {
                                    SoftUseUploadController.reportCount(37317, false);
                                } else {
                                    SoftUseUploadController.reportCount(37329, false);
                                }
                            }

                            @Override
                            public void onShown(String status) {
                                if (status.equals("NOTIFICATION")) {
                                    SoftUseUploadController.reportCount(37314, false);
                                } else {
                                    SoftUseUploadController.reportCount(37326, false);
                                }
                            }
                        });
                    }
                    SoftUseUploadController.reportCount(34575, false);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // When startOnGameTab is false, the tab strip and the pager both open on index 1, the game
        // list, and the game view counter is reported. When it is true, both stay on index 0 and
        // the ad counter is reported.
        if (!startOnGameTab) {
            navTabs.setCurrentTab(1).buildViews();
            // Passing false for smooth scroll jumps straight to the page without animation.
            viewPager.setCurrentItem(1, false);

            SoftUseUploadController.reportCount(34575, false);
        } else {
            navTabs.buildViews();

            SoftUseUploadController.reportCount(34576, false);
        }
    }

    private void showLoadingDialog() {
        // A dialog that is already showing is kept, so repeated calls do not stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity, activity.getClass());
            dialogBuilder.setSecondaryMessageRes(R.string.dialog_please_wait).setCancelable(false);
            loadingDialog = dialogBuilder.create(3);
            loadingDialog.show();
        }

    }

    private void dismissLoadingDialog() {
        // Dismissal is skipped while the activity is finishing; onDestroy closes the dialog in
        // that case.
        if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {
        // Closes a dialog still on screen, for example when the page is destroyed before the ads
        // arrive.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
