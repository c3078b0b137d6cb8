/*
 * Shows a static help screen whose close control finishes the activity.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.update.ui;

import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

public class ObterelHelpActivity extends PimBaseActivity {

    @Override
    protected void initData() {
        setContentView(R.layout.obterel_help);
        findViewById(R.id.obterel_help_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Nothing to do here; initData already builds the whole screen.
     */
    @Override
    protected void onUIInitFinished() {

    }
}
