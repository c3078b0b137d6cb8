/*
 * Builds a two-page ViewPager whose page 0 is a card news list and page 1 a service news list. It
 * keeps the nav tabs and the pager selection in step in both directions. It passes activity
 * lifecycle events to the two page controllers, which the constructor creates through initViews
 * before any lifecycle call can reach them.
 */
package com.tencent.belnonor.apps.newsv2.ui;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.apps.newsv2.ui.cardnews.CardNewsController;
import com.tencent.belnonor.apps.newsv2.ui.cardnews.CardNewsRecycleView;
import com.tencent.belnonor.apps.newsv2.ui.servicenews.ServiceNewsController;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;

public class NewsTabController {

    private Activity activity;
    private NavTabsView navTabsView;
    private NewsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CardNewsController cardNewsController;
    private ServiceNewsController serviceNewsController;
    // index of the currently selected page
    private int currentPage = 0;

    /**
     * Builds the pages and controllers at once, so the lifecycle methods below can use both
     * controllers right after construction.
     */
    public NewsTabController(Activity activity, NavTabsView navTabsView, ViewPager viewPager) {
        this.activity = activity;
        this.navTabsView = navTabsView;
        this.viewPager = viewPager;
        initViews();
    }

    public void onStart() {
        cardNewsController.unregisterNewsReceiver();
    }

    public void onStop() {
        cardNewsController.refreshNews();
    }

    /**
     * The list order fixes the page indexes: index 0 is the card news view and index 1 the service
     * news RecyclerView, which every position == 1 check below relies on.
     */
    void initViews() {
        CardNewsRecycleView cardNewsRecycleView = new CardNewsRecycleView(activity);
        RecyclerView recyclerView = new RecyclerView(activity);
        ArrayList<View> viewArrayList = new ArrayList<>(2);
        viewArrayList.add(cardNewsRecycleView);
        viewArrayList.add(recyclerView);
        pagerAdapter = new NewsPagerAdapter(viewArrayList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Tab taps scroll the pager with animation, while the page listener below forwards swipes
        // back to the tabs, so both stay on the same index.
        navTabsView.setOnTabSelectedListener(new NavTabsView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                viewPager.setCurrentItem(position, true);
                currentPage = position;
            }
        }).setCurrentTab(0).buildViews();

        cardNewsController = new CardNewsController(cardNewsRecycleView, activity);
        // Clean state is always reported for tab index 1, the service news tab.
        serviceNewsController = new ServiceNewsController(recyclerView, activity, new ServiceNewsController.CleanListener() {
            @Override
            public void onNeedClean() {
                navTabsView.setCanClean(1);
            }

            @Override
            public void onNoNeedClean() {
                navTabsView.setCleanFinish(1);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                navTabsView.clickTab(position);
                currentPage = position;
                // Selecting the service page makes it visible, marks its clean state finished and
                // loads content; any other page hides it.
                if (position == 1) {
                    serviceNewsController.setVisible(true);
                    navTabsView.setCleanFinish(1);
                    serviceNewsController.load();
                } else {
                    serviceNewsController.setVisible(false);
                }

                // Pending service news is shown only on page 1, and the stored preference flag is
                // then set to false.
                if (position == 1 && serviceNewsController != null && serviceNewsController.hasPendingNews()) {
                    serviceNewsController.showPendingNews();
                    SharedPrefsSettings.getInstance().putBoolean("N_C_S_T_R_S", false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void onResume() {
        cardNewsController.refreshVisibleItemsType2();
        // Restores visibility only if the pager already sits on the service page; otherwise it
        // stays hidden from onPause.
        if (viewPager.getCurrentItem() == 1) {
            serviceNewsController.setVisible(true);
        }
    }

    public void onTabVisibilityChanged(boolean tabVisible) {
        // Only a visible tab hides the service list; false leaves its visibility unchanged.
        if (tabVisible) {
            serviceNewsController.setVisible(false);
        }
    }

    public void onPause() {
        cardNewsController.refreshVisibleItemsType3();
        serviceNewsController.setVisible(false);
    }
}
