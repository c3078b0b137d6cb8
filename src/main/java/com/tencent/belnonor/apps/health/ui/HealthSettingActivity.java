/*
 * Settings screen for the health feature. initData sets the layout and a transparent top bar with
 * a black title and a back arrow. If a WeChat login is stored, it loads the avatar with Glide and
 * shows the nickname.
 */
package com.tencent.belnonor.apps.health.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.WxLoginInfo;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;

public class HealthSettingActivity  extends PimBaseActivity {

    @Override
    protected void onUIInitFinished() {

    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_health_setting);
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.health_setting_topbar);
        topbar.setBackgroundTransparent(true);
        // The title string is passed in directly, not read from resources.
        topbar.setTitleText("设置", this.getResources().getColor(R.color.black));

        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back key.
                HealthSettingActivity.this.onBackPressed();
            }
        }, R.drawable.pimui_back_def_black);

        ImageView portraitIv = (ImageView) findViewById(R.id.health_setting_portrait);
        WxLoginInfo loginInfo = HealthLoginManager.getInstance().getLoginInfo();
        // With no login info, the portrait and name views keep whatever the layout defines.
        if (loginInfo != null) {
            String portraitPath = loginInfo.wxAvatarUrl;
            // Glide errors thrown here are logged, so a bad avatar URL does not stop the name from
            // being set.
            try {
                Glide.with(this).load(portraitPath).into(portraitIv);
            } catch (Exception e) {
                FileLog.logErrorByObject(this, e.toString());
            }

            ((TextView)findViewById(R.id.health_setting_name)).setText(loginInfo.wxNickName);
        }
    }

    private View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    break;
            }
        }
    };
}
