/*
 * Guides the user to grant usage access, which TopActivityUtil.hasTopAbility checks on every
 * resume. Once it reports true, the screen returns result 1 and closes, which covers coming back
 * from the system settings page; the back arrow returns 0. The button shows a guidance toast and
 * opens the usage-access settings, returning 0 if that page cannot be opened.
 */
package com.tencent.belnonor.apps.softlock.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.ui.GuidanceToast;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import app.AppContext;
import app.defaults.TopActivityUtil;

public class UsageStatsSettingGuidanceActivity extends PimBaseActivity {
    private AndroidLTopbar topBar;

    @Override
    protected void initData() {
        setContentView(R.layout.layout_usagestats_setting);
        findViewById(R.id.button_usage_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBackUriIfNeeded();
            }
        });
        readJumpFromIntent();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume so the result is delivered as soon as the user comes back from
        // settings with access granted.
        if (TopActivityUtil.hasTopAbility(this)) {
            setResult(1);
            finish();
        }
    }

    private void readJumpFromIntent() {
        topBar=(AndroidLTopbar) findViewById(R.id.toolbar_usage_setting);
        topBar.setTitleText("软件锁");
        topBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(0);
                finish();

            }
        }, R.drawable.pimui_back_def_white);

    }

    private  void jumpToBackUriIfNeeded(){
       GuidanceToast guidanceToast = new GuidanceToast(AppContext.context, AppContext.context.getString(R.string.soft_lock_open_usage_tips));
       // Placed at the bottom of the screen with a 200 pixel vertical offset.
       guidanceToast.setGravity(Gravity.BOTTOM, 0, 200);
       guidanceToast.show();

        try {
            // If no activity handles this action, startActivity throws, and the catch reports
            // result 0 and closes the screen.
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.soft_lock_open_usage_cancel, Toast.LENGTH_SHORT).show();
            setResult(0);
            finish();
        }
    }

    @Override
    protected void onUIInitFinished()
    {

    }
}
