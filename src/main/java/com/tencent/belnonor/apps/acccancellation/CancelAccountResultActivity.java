/*
 * Final screen after an account is cancelled. It only shows its layout, and onFinishClick, which
 * takes a View so it can serve as a click handler, closes it through the back-press path.
 */
package com.tencent.belnonor.apps.acccancellation;

import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

public class CancelAccountResultActivity extends PimBaseActivity {
    @Override
    protected void initData() {
        setContentView(R.layout.activity_cancel_account_result);
    }

    public void onFinishClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onUIInitFinished() {

    }
}
