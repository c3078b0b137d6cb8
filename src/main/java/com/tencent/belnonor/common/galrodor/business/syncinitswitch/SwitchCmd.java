/*
 * Carries a pushed on/off switch with its validity window in seconds. enabled defaults to true, so
 * a command whose fields were never set reads as on.
 */
package com.tencent.belnonor.common.galrodor.business.syncinitswitch;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 开关参数更新
 */
public class SwitchCmd {

    public long beginTime;
    public long endTime;
    public boolean enabled = true;
    public GalroDorConfigEntry galroDor;

}
