/*
 * Holds the parsed recommendation window in seconds and its flag; any field handleResp could not
 * fill keeps its default.
 */
package com.tencent.belnonor.common.galrodor.business.softrcmd;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 软件推荐开关
 *
 */
public class SoftRcmdResult {

    public long startTime = 0;
    public long endTime = 0;
    public boolean enabled = false;

    // 保存服务端的原始数据,用以保存到云指示旧表中
    GalroDorConfigEntry galroDorObject = null;
}
