/*
 * Gives top-bar activities shared setup. setupTopBar finds the bar by id, so it must run after the
 * layout is set, and sends left-button clicks through topBarClickListener to the overridable
 * onTopBarClick.
 */
package com.tencent.transfer.ui;

import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.transfer.ui.component.TopBar;

public abstract class TBaseTopbarActivity extends TBaseActivity {

    protected View.OnClickListener topBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTopBarClick(v);
        }
    };

    /**
     * Returns true when the click counts as handled (a null view or the left button) and false
     * otherwise; the shared listener ignores the result.
     */
    protected boolean onTopBarClick(View v) {
        if (v == null)
            return true;
        
        int id = v.getId();
        if (id == R.id.custom_topbar_btn_left) {
            finish();
            return true;
        }
        return false;
    }

    protected void setupTopBar(int id, int titleResId) {
        TopBar topBar = (TopBar) findViewById(id);
        topBar.setBackgroundColor(getResources().getColor(R.color.pack_background));
        topBar.setTitleTextId(titleResId, R.color.common_gray);
        topBar.setLeftButton(true, topBarClickListener, R.drawable.bg_btn_back);
    }
}
