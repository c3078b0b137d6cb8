package com.tencent.transfer.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;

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
        setContentView(R.layout.e);

        initTitleBar(R.id.bc,R.string.ej);

        ((Button) findViewById(R.id.ba)).setOnClickListener(buttonClickListener);

        ((RelativeLayout) findViewById(R.id.bb)).setBackgroundColor(getResources()
                .getColor(R.dimen.n));
    }

    @Override
    protected final void onAfterContent() {

    }

    /**
     * The click handler is a CalendarData built with this activity.
     */
    private final View.OnClickListener buttonClickListener = new CalendarData(this);
}
