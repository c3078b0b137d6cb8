/*
 * Time-windowed switch; a new instance is off until parsing or the stored value turns it on.
 */
package com.tencent.belnonor.common.galrodor.business.newscontentguide;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class NewsContentGuideCmd {
    // 开关
    public boolean enabled;
    // 开始时间
    public long startTime;
    // 结束时间
    public long endTime;
    // 包装对象
    public GalroDorConfigEntry galroDor;

    public NewsContentGuideCmd() {
        enabled = false;
    }
}
