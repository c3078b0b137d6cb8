package com.tencent.belnonor.apps.health.missions;

import app.device.ConfigFacade;

public class WalkMission extends Mission {
    public int subId;
    public String stepTitle;
    public String stepHint;
    /**
     * 配置的针对运动步数的任务目标1
     */
    public int firstTarget = defaultFirstTarget;
    /**
     * 配置的针对运动步数的任务目标2
     */
    public int secondTarget = defaultSecondTarget;

    public boolean secondReceived;
    public int secondReward;         // 第二个任务奖励值

    /**
     * 任务A、B的默认目标步数
     */
    public static int defaultFirstTarget = 3000;
    public static int defaultSecondTarget = 10000;

    static {
        // This runs once at class load, before any instance exists, so every new WalkMission
        // starts with the targets chosen here: 30 and 100 steps when ConfigFacade.isDebugSwitch() is
        // true, otherwise 3000 and 10000.
        if (ConfigFacade.isDebugSwitch()){
            defaultFirstTarget = 30;
            defaultSecondTarget = 100;
        }else {
            defaultFirstTarget = 3000;
            defaultSecondTarget = 10000;
        }
    }

    public boolean isPairedStep() {
        return missionId == 10002 && subId == 10003;
    }

    @Override
    public String toString() {
        return super.toString() + " [" + subId + " " + stepTitle + " " + stepHint + "]";
    }
}
