/*
 * Activity that only shows the accessibility mask layout, set in initData; onUIInitFinished does
 * nothing.
 */
package com.tencent.belnonor.apps.accessibilityclick.install.strategy.oppo;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

public class AccessibilityMaskActivity extends PimBaseActivity {
    @Override
    protected void initData() {
        setContentView(R.layout.layout_accessibility_mask);
    }

    @Override
    protected void onUIInitFinished() {

    }
}
