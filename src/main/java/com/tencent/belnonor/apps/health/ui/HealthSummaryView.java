/*
 * Shows the user's coin total and its cash equivalent in two tappable blocks that open the wallet
 * screen. When the view is built it registers a listener with the GoldManager singleton. Each gold
 * change stores the old and new totals in shared fields and hands off to refreshScore, which
 * updates both texts on the main thread. The owner must call unregisterScoreListener when done,
 * because the singleton keeps the listener and, through it, this view.
 */
package com.tencent.belnonor.apps.health.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.missions.Mission;
import com.tencent.belnonor.apps.health.missions.MissionController;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.util4.MainThread2;

import app.report2.SoftUseUploadController;

import belvinix.GoldManager;

/**
 * 健康入口总览视图
 */
public class HealthSummaryView extends RelativeLayout {

  private View coinsBlock;
  private View cashBlock;
  private TextView myCoinsText;
  private TextView myCashText;

  /**
   * Latest coin total. A negative value makes refreshScore show "--" instead of numbers.
   */
  private AtomicInteger coinCount = new AtomicInteger(0);//记录当前金币总值
  private View tipView = null;

  private int pendingScore = -1;
  /**
   * Total before the most recent change, used as the start value of the count animation.
   */
  private int previousScore = 0;
  private GoldManager.GoldChangeListener scoreListener = new GoldManager.GoldChangeListener() {
    @Override
    public void onGoldChanged(int gold) {
      FileLog.logInfo(HealthSummaryView.this.toString(), "onNewScore " + gold);
      // The old total is captured before it is overwritten so that refreshScore can animate from
      // it to the new one.
      previousScore = coinCount.get();
      coinCount.set(gold);
      refreshScore();
    }
  };

  private OnClickListener clickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.cash_block:
        case R.id.coins_block:
          SoftUseUploadController.reportCount(35532, false);
          getContext().startActivity(new Intent(getContext(), HealthWalletActivity.class));
          // The extra count is reported only when the tip view exists and is showing at the time
          // of the tap.
          if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            SoftUseUploadController.reportCount(36040, false);
          }
      }
    }
  };

  public HealthSummaryView(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_health_rv_summary, this, true);

    coinsBlock = findViewById(R.id.coins_block);
    coinsBlock.setOnClickListener(clickListener);

    cashBlock = findViewById(R.id.cash_block);
    cashBlock.setOnClickListener(clickListener);

    myCoinsText = findViewById(R.id.health_my_coins);
    myCashText = findViewById(R.id.health_my_cash);

    // Stays registered for the view's lifetime and is paired with unregisterScoreListener.
    GoldManager.getInstance().addGoldListener(scoreListener);

    MissionController missionController = new MissionController();
    // The result of this mission query is not used, because the callback body is empty.
    missionController.queryMissions(new MissionController.MissionsCallback() {
      @Override
      public void onMissions(int errorCode, List<Mission> missions) {
      }
    });
  }

  private void refreshScore() {
    // Text and animator work is posted to the main thread, whichever thread delivered the gold
    // change.
    MainThread2.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (coinCount.get() >= 0) {
          // When the value has not changed there is nothing to animate, so the number is set
          // directly.
          if (previousScore == coinCount.get()) {
            myCoinsText.setText(String.valueOf(coinCount.get()));
          } else {
            // Counts from the old total to the new one over 500 ms with deceleration. For example,
            // going from 100 to 160 shows rising intermediate values before settling on 160.
            ValueAnimator anim = ValueAnimator.ofInt(previousScore, coinCount.get());
            anim.setDuration(500);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
              @Override
              public void onAnimationUpdate(ValueAnimator animation) {
                int coins = (int) animation.getAnimatedValue();
                myCoinsText.setText(String.valueOf(coins));
              }
            });
            anim.start();
          }
          // Cash is coins divided by 50 as a float and is passed as the format argument. For
          // example, 125 coins gives 2.5.
          myCashText.setText(getContext().getString(R.string.health_main_cash_tips_new,
              (coinCount.get() * 1.0f / 50)));
        } else {
          myCoinsText.setText("--");
          myCashText.setText("--");
        }
      }
    });
  }


  public void unregisterScoreListener() {
    GoldManager.getInstance().removeGoldListener(scoreListener);
  }

}
