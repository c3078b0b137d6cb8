package com.tencent.transfer.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import res.Res;

/**
 * Guide screen built on the BaseActivity hooks. Only initContent does work, and the before and
 * after hooks stay empty.
 */
public class ClientGuideActivity extends BaseActivity {
    @Override
    protected final void onBeforeContent() {

    }

    @Override
    protected final void initContent() {
        setContentView(Res.LayoutRes.e);

        initTitleBar(Res.IdRes.bc,Res.StringRes2.ej);

        ((Button) findViewById(Res.IdRes.ba)).setOnClickListener(buttonClickListener);

        ((RelativeLayout) findViewById(Res.IdRes.bb)).setBackgroundColor(getResources()
                .getColor(Res.DimenRes.n));
    }

    @Override
    protected final void onAfterContent() {

    }

    /**
     * The click handler is a CalendarData built with this activity.
     */
    private final View.OnClickListener buttonClickListener = new CalendarData(this);
}
