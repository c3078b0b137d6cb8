/*
 * Screen shown while the game center is switched off: a top bar with back navigation and an enable
 * button. Pressing the button writes KY_GA_CE_EL true, opens GameCenterActivity and finishes this
 * screen.
 */
package com.tencent.belnonor.apps.gamereservate.uiv2;

import android.content.Intent;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import prefs.SharedPrefsSettings;

public class GameCenterDisabledActivity extends PimBaseActivity {

    @Override
    protected void initData() {
        setContentView(R.layout.activity_game_center_disabled);
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.topbar);
        topbar.setStyle(4);
        topbar.setTitleText("游戏中心");
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.enb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before GameCenterActivity starts, so that screen reads the
                // feature as enabled when it sets its toggle label.
                SharedPrefsSettings.getInstance().putBoolean("KY_GA_CE_EL", true);
                Intent intent = new Intent(GameCenterDisabledActivity.this, GameCenterActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back in the game
                // center does not return here.
                finish();
            }
        });
    }

    @Override
    protected void onUIInitFinished() {

    }
}
