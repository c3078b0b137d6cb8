/*
 * Compound view that inflates its own layout, holding a shared progress bar and two coin blocks:
 * one for the first stage and one for the full target. The step labels are filled once from
 * WalkMission's default targets. Callers then push progress, step limits, coin amounts and claimed
 * flags through the setters, which forward to the child views.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.missions.WalkMission;

/**
 * 走路任务自定义进度条
 */

public class HealthWalkMissionProgressBlock extends LinearLayout {
    /**
     * 公用的控件进度条
     */
    private WalkMissionBar progressBar;
    /**
     * 完成第一阶段奖励的标识
     */
    private CoinBlock coinBlockHalf;
    /**
     * 完成第二阶段奖励的标识(全部完成)
     */
    private CoinBlock coinBlockMax;
    /**
     * 各完成阶段的步数
     */
    private TextView tvHalf;
    private TextView tvMax;

    public HealthWalkMissionProgressBlock(Context context) {
        this(context, null);
    }

    public HealthWalkMissionProgressBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so initViews runs once whichever constructor is
     * used.
     */
    public HealthWalkMissionProgressBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // With a root and attachToRoot true, inflate returns this view itself, so the lookups
        // below search the inflated children.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_health_walk_mission_block, this, true);
        progressBar = (WalkMissionBar)view.findViewById(R.id.health_mission_progress_bar);
        coinBlockHalf = (CoinBlock)view.findViewById(R.id.coin_block_half);
        coinBlockMax = (CoinBlock)view.findViewById(R.id.coin_block_max);
        tvHalf = (TextView)view.findViewById(R.id.tv_walk_mission_half);
        tvMax = (TextView)view.findViewById(R.id.tv_walk_mission_max);
        // The labels come from the default targets and are not updated by setMaxStep or
        // setBasicStep.
        tvHalf.setText(this.getContext().getString(R.string.health_n_steps, WalkMission.defaultFirstTarget));
        tvMax.setText(this.getContext().getString(R.string.health_n_steps, WalkMission.defaultSecondTarget));
    }

    /**
     * 设置当前进度条的进度
     * 
     * @param progress 进度内容 长度范围:0<= progress <=100
     * 
     */
    public void setProgress(float progress) {
        progressBar.setProgress(progress);
        // Progress of 100 or more marks the last block accomplished; anything lower clears it.
        if (progress >= 100) {
            coinBlockMax.setAccomplished(true);
        } else {
            coinBlockMax.setAccomplished(false);
        }

        // The first-stage threshold is defaultFirstTarget as a percentage of defaultSecondTarget,
        // truncated by the int cast. Targets of 3000 and 10000 give 30, so progress of 30 and
        // above marks the first block accomplished.
        if (progress >= (int)(WalkMission.defaultFirstTarget * 100.0f / WalkMission.defaultSecondTarget)) {
            coinBlockHalf.setAccomplished(true);
        } else {
            coinBlockHalf.setAccomplished(false);
        }
    }

    /**
     * The claimed flag is set apart from the accomplished flag that setProgress derives, so the
     * two can differ for the same block.
     */
    public void setHalfGot(boolean bool) {
        coinBlockHalf.setCoinGot(bool);
    }

    public void setMaxGot(boolean bool) {
        coinBlockMax.setCoinGot(bool);
    }

    public void setMaxStep(int maxStep) {
        progressBar.setMaxStep(maxStep);
    }

    public void setBasicStep(int basicStep) {
        progressBar.setBasicStep(basicStep);
    }

    public void setMaxCoins(int maxCoins) {
        coinBlockMax.setText(String.valueOf(maxCoins));
    }
    public void setBasicCoins(int basicCoins) {
        coinBlockHalf.setText(String.valueOf(basicCoins));
    }

}
