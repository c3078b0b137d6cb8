package com.tencent.belnonor.common.galrodor.business.pushconfigfile;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

/**
 * 表示云指示推送的云控表信息
 *
*/
public class PushConfigFileInfo {

    /**
     * 是否自动更新，默认否
     */
    public boolean autoUpdate = false;

    /**
     * 云控表描述符列表
     */
    public List<String> configFileList;

    // 保存服务端的原始数据,用以保存到云指示旧表中
    public GalroDorConfigEntry galroDorObject;
}
