/*
 * Shows a guide screen with a titled top bar, a page background colour and one button whose clicks
 * go to ServerGuideClickListener. initData and loadData do nothing.
 */
package com.tencent.transfer.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;

public class ServerGuideActivity extends BaseActivity2 {

    /**
     * Created with this activity when the object is constructed, and attached to the guide button
     * in initViews.
     */
    private final View.OnClickListener clickListener = new ServerGuideClickListener(this);

    @Override
    protected final void initData() {
    }

    @Override
    protected final void initViews() {
        setContentView(R.layout.activityServerGuide);

        ((Button) findViewById(R.id.serverGuideButton)).setOnClickListener(clickListener);

        initTopBar(R.id.serverGuideTopBar, R.string.serverGuideTitle);

        ((RelativeLayout) findViewById(R.id.serverGuideRoot)).setBackgroundColor(
                getResources().getColor(R.dimen.pageBackground));
    }

    @Override
    protected final void loadData() {
    }

}
