/*
 * Hosts a two-tab pager, an introduction tab and a recent-files tab, with a tab indicator kept in
 * step with page scrolling. onCreate builds the tabs, takes the recent fragment from the adapter,
 * and wires its selection callbacks to an edit bar whose cancel and select-all buttons call back
 * into that fragment. Paging is locked while the fragment is in selection mode. A launch with
 * ACTION_SEND hands its intent to the introduction fragment to process later.
 */
package com.tencent.belnonor.apps.importandexport.image2doc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.NoScrollViewPager;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.TitleIndicatorLinearLayout;
import com.tencent.belnonor.ui.object.TabInfo;

import java.util.ArrayList;

import ui.adapter.TabPagerAdapter;
import app.report2.SoftUseUploadController;
import app.ui.util.StatusBarUtil;

public class Image2DocGuideActivity extends PimBaseFragmentActivity {

    private TitleIndicatorLinearLayout tabIndicator;
    private NoScrollViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private View editCancelView, editSelectAllView;
    private TextView editTitleView;
    /**
     * Intent extra key. The guide fragment reads the same key from this activity's intent.
     */
    public static String EXTRA_FROM_IMPORT_EXCEL = "from_import_excel";
    private boolean fromImportExcel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoftUseUploadController.reportCount(38004, false);
        // A failing intent read falls back to false.
        try {
            fromImportExcel = getIntent().getBooleanExtra(EXTRA_FROM_IMPORT_EXCEL, false);
        } catch (Exception e) {
            fromImportExcel = false;
        }
        setContentView(R.layout.activity_img2doc_guide);
        tabIndicator = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        ArrayList<TabInfo> tabInfos = new ArrayList<>();
        tabInfos.add(new TabInfo(0, "介绍", Image2DocGuideFragment.class));
        tabInfos.add(new TabInfo(1, "最近", Image2DocRecentFragment.class));
        // Tab ids 0 and 1 match the pager positions used by getItem below and by jumpToTab.
        tabIndicator.setTabs(0, tabInfos, viewPager);
        tabIndicator.setBottomType(0);
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabInfos);
        // Relies on the tab at index 1 being Image2DocRecentFragment; reordering tabInfos would
        // break this cast.
        Image2DocRecentFragment recentFragment = (Image2DocRecentFragment) pagerAdapter.getItem(1);
        editCancelView = findViewById(R.id.edit_cancel);
        editSelectAllView = findViewById(R.id.edit_select_all);
        editTitleView = findViewById(R.id.editTitle);
        editCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentFragment.exitSelectionMode();
            }
        });
        editSelectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentFragment.selectAll();
            }
        });
        recentFragment.setSelectionListener(new Image2DocRecentFragment.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean selectionMode, int selectedCount) {
                // In selection mode, swiping is blocked so the user stays on the recent tab, and
                // the edit bar shows the selected count. Leaving selection mode hides the bar and
                // unlocks paging.
                if (selectionMode) {
                    viewPager.setNoScroll(true);
                    editCancelView.setVisibility(View.VISIBLE);
                    editSelectAllView.setVisibility(View.VISIBLE);
                    editTitleView.setVisibility(View.VISIBLE);
                    editTitleView.setText(getString(R.string.img2doc_edit_count, selectedCount));
                } else {
                    viewPager.setNoScroll(false);
                    editCancelView.setVisibility(View.GONE);
                    editSelectAllView.setVisibility(View.GONE);
                    editTitleView.setVisibility(View.GONE);
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Converts the page index plus pixel offset into one absolute scroll. For index 1,
                // width 1080, margin 0 and offset 200, it passes 1280.
                tabIndicator.setScrollPosition(i * (viewPager.getWidth() + viewPager.getPageMargin()) + i2);
            }

            @Override
            public void onPageSelected(int i) {
                tabIndicator.selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        StatusBarUtil.setStatusBarMode(this, false);

        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            ((Image2DocGuideFragment) pagerAdapter.getItem(0)).setPendingIntent(intent);
        }
    }

    /**
     * Any exception from setCurrentItem is printed and swallowed.
     */
    public void jumpToTab(int index) {
        try {
            viewPager.setCurrentItem(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
