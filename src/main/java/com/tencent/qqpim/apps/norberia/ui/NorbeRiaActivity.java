/*
 * Hosts a NorbeRiaPage tab controller built from the nav tab and view pager in its layout, with
 * the starting tab chosen by the JUMPTO extra. The static jump methods start the activity from the
 * application context with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
 * activity from a non-activity context. After the base class runs, resume, pause and destroy are
 * passed on to the tab controller.
 */
package com.tencent.qqpim.apps.norberia.ui;

import android.content.Intent;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

import app.AppContext;
import common.display.StatusBarUtil2;

public class NorbeRiaActivity extends PimBaseActivity {
    /**
     * Intent extra key; its value is YYB or GAME.
     */
    public static final String JUMPTO = "JUMPTO";
    public static final int YYB = 1;
    public static final int GAME = 2;


    public static void jumpToYYBGift() {
        Intent intent = new Intent(AppContext.context, NorbeRiaActivity.class);
        intent.putExtra(JUMPTO, YYB);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }

    public static void jumpToGameGift(int sourceFrom) {
        Intent intent = new Intent(AppContext.context, NorbeRiaActivity.class);
        intent.putExtra(JUMPTO, GAME);
        // Only this overload adds a Source_From extra.
        intent.putExtra("Source_From", sourceFrom);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }

    public static void jumpToGameGift() {
        Intent intent = new Intent(AppContext.context, NorbeRiaActivity.class);
        intent.putExtra(JUMPTO, GAME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }


    private NorbeRiaPage tabController;

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
    }

    @Override
    protected void initData() {
        setContentView(R.layout.norberia_activity);
        boolean openYyb;
        if (getIntent() != null) {
            // A missing JUMPTO extra defaults to GAME, so openYyb is false; openYyb is true only
            // for YYB or when the intent itself is null.
            openYyb = getIntent().getIntExtra(JUMPTO, GAME) == YYB;
        } else {
            openYyb = true;
        }
        // The tab controller is created here, and the lifecycle callbacks below forward to it.
        tabController = new NorbeRiaPage(this,
                findViewById(R.id.nav_tab),
                findViewById(R.id.viewpager), openYyb);
        //返回
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tabController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        tabController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tabController.onDestroy();
    }
}
