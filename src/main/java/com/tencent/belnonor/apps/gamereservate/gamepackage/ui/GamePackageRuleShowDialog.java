/*
 * Activity that shows the package rules layout and closes when its single button is pressed.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

public class GamePackageRuleShowDialog extends PimBaseActivity {

    private TextView seenButton;

    public static void jumpToMe(Context context) {
        Intent intent = new Intent(context, GamePackageRuleShowDialog.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context such
        // as a service or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_game_package_rule_show_dialog);
        seenButton = findViewById(R.id.btn_game_package_seen);
        seenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The screen reads no intent data and does nothing after UI setup.
     */
    @Override
    protected void initData() {
        // 什么都不做
    }

    @Override
    protected void onUIInitFinished() {
        // 什么都不做
    }
}
