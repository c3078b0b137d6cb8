/*
 * Guide screen shown before call identification is first used. Opening it sets H_S_C_I_G, so from
 * then on CallIdentActivity.jumpToMe and getJumpClass skip the guide. It shows an auto-scrolling
 * pager of two pages. The enable button routes through CallIdentActivity.jumpToMe, which now leads
 * to the list or the permission page, and then closes the guide.
 */
package com.tencent.qqpim.apps.nummark.ui;

import app.ui.util.StatusBarUtil;

import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.AutoScrollViewPager;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import com.tencent.belnonor.ui.firstguid.FirstGuideDetailPagerAdapter;

public class CallIdentGuideActivity extends PimBaseActivity {
    private AutoScrollViewPager guidePager;


    @Override
    protected void initData() {
        setContentView(R.layout.activity_call_ident_guide);
        SoftUseUploadController.reportCount(37728, false);

        // The flag is set on opening, not on pressing enable, so leaving with back also marks the
        // guide as seen.
        SharedPrefsSettings.getInstance().putBoolean("H_S_C_I_G", true);

        AndroidLTopbar topbar = findViewById(R.id.call_ident_guide_topbar);
        topbar.setBackgroundColor(getResources().getColor(R.color.white));
        topbar.setTitleText(R.string.call_identification, getResources().getColor(R.color.black));
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, R.drawable.pimui_back_def_black);

        guidePager = findViewById(R.id.vp_call_ident_guide);
        // The three arrays are parallel, one entry per page: image, title, description. They must
        // all have the same length.
        FirstGuideDetailPagerAdapter adapter = new FirstGuideDetailPagerAdapter(this, guidePager,
                new int[]{R.drawable.call_ident_guide_1, R.drawable.call_ident_guide_2},
                new int[]{R.string.call_ident_guide_title1, R.string.call_ident_guide_title2},
                new int[]{R.string.call_ident_guide_desc1, R.string.call_ident_guide_desc2});
        // Auto-scroll starts only after the adapter is attached, so the pager has pages to cycle
        // through.
        guidePager.setAdapter(adapter);
        guidePager.startAutoScroll();
    }

    @Override
    public void onBackPressed() {
        // The count is reported after the default back handling has run.
        super.onBackPressed();
        SoftUseUploadController.reportCount(37729, false);
    }

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBarMode(this, true);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_ident_guide_enable:
                // The flag was already set in initData, so this call cannot route back to the
                // guide. finish() then removes the guide from the back stack.
                CallIdentActivity.jumpToMe(this);
                SoftUseUploadController.reportCount(37730, false);
                finish();
                break;
            default:
                break;
        }
    }
}
