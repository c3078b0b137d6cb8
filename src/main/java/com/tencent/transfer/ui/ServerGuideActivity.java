package com.tencent.transfer.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import res.Res;

public class ServerGuideActivity extends BaseActivity2 {

    /**
     * The listener is built during field initialisation and receives this activity.
     */
    private final View.OnClickListener clickListener = new ServerGuideClickListener(this);

    @Override
    protected final void initData() {
    }

    @Override
    protected final void initUI() {
        // The layout must be set before findViewById and initTopBar, which look up views inside
        // it.
        setContentView(Res.LayoutRes.activityServerGuide);

        ((Button) findViewById(Res.IdRes.serverGuideButton)).setOnClickListener(clickListener);

        initTopBar(Res.IdRes.serverGuideTopBar, Res.StringRes2.serverGuideTitle);

        ((RelativeLayout) findViewById(Res.IdRes.serverGuideRoot)).setBackgroundColor(
                getResources().getColor(Res.DimenRes.pageBackground));
    }

    @Override
    protected final void initLogic() {
    }

}
