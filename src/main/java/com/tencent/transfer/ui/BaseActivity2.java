package com.tencent.transfer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.transfer.ui.component.TopBar;

/**
 * Base of the transfer's secondary screens (help, about, app install): onCreate reads the screen's
 * data (initData), builds its views (initViews) and loads its content (loadData). Views wired to
 * clickListener go to handleViewClick, where the title bar's back button closes the screen; what a
 * screen holds is freed in releaseResources when it is destroyed.
 */
public abstract class BaseActivity2 extends Activity {

    protected final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleViewClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        loadData();
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void loadData() {
    }

    protected void releaseResources() {
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * True when the click was handled here: the back button finishes the screen.
     */
    protected boolean handleViewClick(View v) {
        if (v != null && v.getId() == R.id.custom_topbar_btn_left) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Sets the title of the TopBar with the given id and shows its back button.
     */
    protected void initTopBar(int topBarId, int titleResId) {
        TopBar topBar = (TopBar) findViewById(topBarId);
        topBar.setTitleTextId(titleResId, R.color.common_gray);
        topBar.setLeftButton(true, clickListener, R.drawable.bg_btn_back);
    }

    /**
     * Sets the title of the given TopBar and its back button; its right button gets clickListener
     * and the given background, and stays hidden until the screen shows it.
     */
    protected void initTopBar(TopBar topBar, int titleResId, int leftBackgroundRes, int rightBackgroundRes) {
        topBar.setTitleTextId(titleResId, R.color.common_gray);
        topBar.setLeftButton(true, clickListener, leftBackgroundRes);
        topBar.setRightButton(false, clickListener, rightBackgroundRes);
    }
}
