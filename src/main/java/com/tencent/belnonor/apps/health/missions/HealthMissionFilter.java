package com.tencent.belnonor.apps.health.missions;

import com.tencent.belnonor.apps.health.WechatStepsHelper;

public class HealthMissionFilter implements MissionFilter {
    /**
     * @return true if the {@link Mission} matches this filter
     */
    @Override
    public boolean matches(Mission mission) {
        // Only mission 10006 can match, and only while WechatStepsHelper.shouldShowGuide() is
        // false.
        if (mission.missionId != 10006) {
            return false;
        }
        return !WechatStepsHelper.shouldShowGuide();
    }
}
