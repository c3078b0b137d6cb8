/*
 * Holds one reflow recommendation command: a validity window in seconds, a select count defaulting
 * to -1, a just-recommend flag and the attached config entry.
 */
package com.tencent.belnonor.common.galrodor.business.syncinitreflow;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class ReflowRcmdParam {
    public long beginTime;
    public long endTime;
    public int selectNum = -1;
    public boolean justRecommend = false;
    public GalroDorConfigEntry galroDor;
}
