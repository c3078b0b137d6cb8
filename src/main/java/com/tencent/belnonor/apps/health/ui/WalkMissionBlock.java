/*
 * Mission card for a walking goal with two step targets: setWalkMission loads the targets, rewards
 * and received flags into a HealthWalkMissionProgressBlock, and refreshUI then turns a step count
 * into the button state, subtitle, step text and progress percentage. setWalkMission must run
 * before refreshUI, which casts the stored mission to WalkMission and reads its targets. Tapping
 * anywhere on the card reports a usage count and opens StepActivity.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.missions.WalkMission;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

public class WalkMissionBlock extends BaseMissionBlock {

    private TextView titleView;
    private TextView subtitleView;
    private TextView stepsView;
    public TextView receiveCoinButton;
    private HealthWalkMissionProgressBlock progressBar;
    private String titleText;
    private int currentTarget;//目标步数
    private int curCoins;//当前金币

    public WalkMissionBlock(Context context) {
        super(context);
        initViews();
    }

    public WalkMissionBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WalkMissionBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setWalkMission(@NonNull WalkMission mission) {
        this.mission = mission;
        // The second target is the full-bar value; refreshUI divides steps by it to get progress.
        maxStep = mission.secondTarget;
        progressBar.setMaxStep(mission.secondTarget);
        progressBar.setMaxCoins(mission.secondReward);
        progressBar.setBasicStep(mission.firstTarget);
        progressBar.setBasicCoins(mission.reward);
        progressBar.setHalfGot(mission.received);
        progressBar.setMaxGot(mission.secondReceived);

    }

    private int maxStep = 1;

    public void setTitle(String text) {
        this.titleText = text;
        titleView.setText(this.titleText);
    }

    public void setCurrentTarget(int target) {
        this.currentTarget = target;
    }

    public void setCurCoins(int coins) {
        this.curCoins = coins;
    }

    private void initViews() {
        // Inflating with attachToRoot true returns this block itself, so the listener set on v
        // makes the whole card clickable.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_health_mission_walk, this, true);

        progressBar = v.findViewById(R.id.mission_walk_progressbar);
        subtitleView = v.findViewById(R.id.mission_walk_subtitle);
        receiveCoinButton = v.findViewById(R.id.mission_walk_receive_coin);
        titleView = v.findViewById(R.id.mission_walk_title);
        stepsView = v.findViewById(R.id.health_walk_mission_steps);
        v.findViewById(R.id.step_detail_click_area);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftUseUploadController.reportCount(35528, false);
                Intent intent = new Intent(WalkMissionBlock.this.getContext(), StepActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    // 返回值，是否有可领取奖励
    public boolean refreshUI(int step) {
        FileLog.logInfoByObject(getClass(), "refreshUI..." + step);
        boolean available = false;  // 是否有可领取奖励
        WalkMission walkMission = (WalkMission) mission;
        // Remaining steps use currentTarget, which is set separately through setCurrentTarget, not
        // the mission's own targets; steps past the target clamp to 0.
        int stepToTarget = currentTarget - step;
        if (stepToTarget < 0) {
            stepToTarget = 0;
        }
        // The second-target branch is checked first, so once that target is reached the claim
        // button shows while either reward is unclaimed. Example: with targets 3000 and 6000, 4000
        // steps and the first reward taken, neither branch matches and the button falls back to
        // the green style.
        if (step >= walkMission.secondTarget && (walkMission.received == false || walkMission.secondReceived == false)) {
            receiveCoinButton.setText("\u9886\u53d6\u5956\u52b1");
            receiveCoinButton.setEnabled(true);
            receiveCoinButton.setBackgroundResource(R.drawable.health_mission_button_bg);
            available = true;
        }else if (step >= walkMission.firstTarget && walkMission.received == false){
            receiveCoinButton.setText("\u9886\u53d6\u5956\u52b1");
            receiveCoinButton.setEnabled(true);
            receiveCoinButton.setBackgroundResource(R.drawable.health_mission_button_bg);
            available = true;
        } else {
            receiveCoinButton.setEnabled(true);
            receiveCoinButton.setBackgroundResource(R.drawable.pimui_green_btn_small);
            receiveCoinButton.setText("\u83b7\u53d6\u5fae\u4fe1\u6b65\u6570");
            available = false;
        }

        // Casting to float avoids integer division: 1500 steps against a maxStep of 6000 gives
        // 0.25, passed on as 25; counts beyond maxStep cap at 100.
        float progress = (float) step / maxStep;
        if (progress > 1.0f) {
            progress = 1.0f;
        }
        if (stepToTarget > 0) {
            subtitleView.setText(getContext().getString(R.string.health_walk_mission_steps_left_and_coins_to_get, stepToTarget, curCoins));
        } else {
            subtitleView.setText(R.string.health_walk_mission_accomplished);
        }
        stepsView.setText(String.valueOf(step));
        progressBar.setProgress(progress * 100f);
        return available;
    }

    public void setBtnEnabled(boolean enabled) {
        receiveCoinButton.setEnabled(enabled);
    }

}
