/*
 * Activity whose view setup only finds a RecyclerView in its layout; its data and post-init hooks
 * do nothing.
 */
package com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

public class ObterelMoonBoxActvity extends PimBaseActivity {

    @Override
    protected final void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.obterel_recycleview);
    }

    /**
     * Nothing is left to do once the views are up.
     */
    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected final void initData() {

    }

    RecyclerView recyclerView;

}
