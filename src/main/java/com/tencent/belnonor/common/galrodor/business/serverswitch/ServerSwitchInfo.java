package com.tencent.belnonor.common.galrodor.business.serverswitch;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 表示云指示推送的服务端开关信息
*/
public class ServerSwitchInfo {

    /**
     * 服务端开关，默认为关闭
     */
    public boolean switchOpen = false;

    // 保存服务端的原始数据,用以保存到云指示旧表中
    public GalroDorConfigEntry galroDorObject;
}
