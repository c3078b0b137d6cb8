package com.tencent.transfer.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the transfer's pairing and transfer screens: onCreate reads what the screen needs
 * (initData), builds its views (initViews) and starts its work (initLogic). A screen overrides the
 * steps it has.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        initLogic();
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void initLogic() {
    }
}
