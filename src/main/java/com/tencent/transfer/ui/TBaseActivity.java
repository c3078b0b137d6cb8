package com.tencent.transfer.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the transfer's list and guide screens: onCreate reads the intent (initData), builds the
 * views (initView), wires their listeners (initListener) and loads the list (loadData).
 */
public abstract class TBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initListener();
        loadData();
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void loadData() {
    }
}
