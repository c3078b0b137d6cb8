package com.tencent.transfer.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;

/**
 * Guide screen built on the BaseActivity2 hooks. Only initViews does work, and the data hooks stay
 * empty.
 */
public class ClientGuideActivity extends BaseActivity2 {
    @Override
    protected final void initData() {

    }

    @Override
    protected final void initViews() {
        setContentView(R.layout.e);

        initTopBar(R.id.bc,R.string.ej);

        ((Button) findViewById(R.id.ba)).setOnClickListener(buttonClickListener);

        ((RelativeLayout) findViewById(R.id.bb)).setBackgroundColor(getResources()
                .getColor(R.dimen.n));
    }

    @Override
    protected final void loadData() {

    }

    /**
     * The click handler closes this activity.
     */
    private final View.OnClickListener buttonClickListener = new ServerGuideClickListener(this);
}
