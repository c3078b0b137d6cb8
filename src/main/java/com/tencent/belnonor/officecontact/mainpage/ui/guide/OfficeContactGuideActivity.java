/*
 * Shows a guide screen: an auto-scrolling pager of three pages with a row of dots, a back button
 * that closes the screen, and a button that opens the cloud import screen. onCreate sets things up
 * in a fixed order: the pager and its listener are created before the dots, so the listener checks
 * that the dot list exists before using it. Each page change marks the dot at that position as
 * selected and every other dot as normal. The import button passes an extra to the import screen,
 * saves a preference flag and closes the guide.
 */
package com.tencent.belnonor.officecontact.mainpage.ui.guide;

import common.display.ScreenUtil;
import common.display.StatusBarUtil2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.qqpim.officecontact.cloudimport.CloudImportActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import app.report2.SoftUseUploadController;

import com.tencent.belnonor.R;

import prefs.SharedPrefsSettings;

public class OfficeContactGuideActivity extends Activity {

    /**
     * Extra key put with the value true on the intent that opens the import screen.
     */
    public static final String FROM_GUIDE_VIEW = "FROM_GUIDE_VIEW";
    private LinearLayout indicatorContainer;
    /**
     * Null until setupIndicators runs; after that it holds one dot per guide image, in page order.
     */
    private List<View> indicatorViews;

    /**
     * This array's length sets both the page count and the dot count, and the title and
     * description arrays in setupViewPager hold the same number of entries.
     */
    private static final String[] GUIDE_IMAGE_URLS = new String[]{"https://images.example/Android/pic/guide_01.png",
            "https://images.example/Android/pic/guide_02.png",
            "https://images.example/Android/pic/guide_03.png"};

    private AndroidLTopbar topbar;
    private AutoScrollViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_contact_guide);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.guide_status_bar));
        setupTopbar();
        setupViewPager();
        setupIndicators();
        setupImportButton();
        SoftUseUploadController.reportCount(38018, false);
    }

    private void setupImportButton() {
        Button importButton = findViewById(R.id.guide_import_button);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(38019, false);
                Intent intent = new Intent(OfficeContactGuideActivity.this, CloudImportActivity.class);
                intent.putExtra(FROM_GUIDE_VIEW, true);
                startActivity(intent);
                // Stores a true flag under this key in shared settings; this happens after the
                // import screen is started and before this activity finishes.
                SharedPrefsSettings.getInstance().putBoolean("O_G_H_C_S", true);
                finish();
            }
        });
    }

    private void setupIndicators() {
        indicatorContainer = findViewById(R.id.guide_indicator_container);
        indicatorViews = createIndicators(GUIDE_IMAGE_URLS.length);
        // Marks the first dot as selected; get(0) needs at least one image URL.
        updateIndicator(indicatorViews.get(0), true);
    }

    private void setupTopbar() {
        topbar = findViewById(R.id.guide_topbar);
        topbar.setStyle(1);
        topbar.setTitleText(R.string.office_contact_guide_title);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.guide_view_pager);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(this, viewPager,
                GUIDE_IMAGE_URLS,
                new int[]{R.string.guide_title_1, R.string.guide_title_2, R.string.guide_title_3},
                new int[]{R.string.guide_desc_1, R.string.guide_desc_2, R.string.guide_desc_3});
        viewPager.setAdapter(pagerAdapter);
        viewPager.startAutoScroll();
        pagerAdapter.setListener(new GuidePagerAdapter.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // Returns early if a page is selected before setupIndicators has built the dots,
                // since onCreate sets up the pager first.
                if (indicatorViews == null || indicatorViews.size() == 0) {
                    return;
                }
                // With three dots and position 1, dot 1 gets the selected drawable and dots 0 and
                // 2 get the normal one.
                for (int i = 0; i < indicatorViews.size(); i++) {
                    updateIndicator(indicatorViews.get(i), i == position);
                }
            }
        });
    }

    private void updateIndicator(View indicator, boolean isCurrent) {
        indicator.setBackgroundResource(isCurrent ? R.drawable.guide_indicator_selected : R.drawable.guide_indicator_normal);
    }

    /**
     * Relies on indicatorContainer being assigned first; each dot is added to the container as
     * soon as it is created.
     */
    private List<View> createIndicators(int count) {
        List<View> views = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            views.add(createIndicatorDot(indicatorContainer));
        }
        return views;
    }

    private View createIndicatorDot(LinearLayout container) {
        View indicator = new View(this);
        indicator.setBackgroundResource(R.drawable.guide_indicator_normal);
        // Each dot is 5dp square with a 5dp margin on each side, so it takes 15dp of the row;
        // three dots take 45dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ScreenUtil.dpToPx(5.0F), ScreenUtil.dpToPx(5.0F));
        params.setMargins(ScreenUtil.dpToPx(5.0F), 0, ScreenUtil.dpToPx(5.0F), 0);
        indicator.setLayoutParams(params);
        container.addView(indicator);
        return indicator;
    }

}
