/*
 * Shows a static FAQ page about the MIUI time machine, with a top bar whose back image finishes
 * the page; start opens it from any activity.
 */
package com.tencent.qqpim.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

/**
 * Miui版本时光机FAQ
 *
 */
public class MiuiVersionTimemachineFAQ extends PimBaseActivity {

    private AndroidLTopbar topBar = null;

    /**
     * There is no data to load, because the page is only the inflated layout.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
      setContentView(R.layout.layout_miuitimemachine_faq);
      topBar = (AndroidLTopbar) findViewById(R.id.top_bar);
      topBar.setTitleText(R.string.miui_timemachinefaq_title);
      topBar.setLeftImageView(true,
              new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      finish();
                  }
              }, R.drawable.topbar_back_def);
      
    }

    @Override
    protected void onUIInitFinished() {
    }

    /**
     * A static helper so callers do not need to build the intent; the calling activity stays below
     * this page in the task.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity,
                MiuiVersionTimemachineFAQ.class));
    }
}
