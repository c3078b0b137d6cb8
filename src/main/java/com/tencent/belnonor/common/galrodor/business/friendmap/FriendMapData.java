package com.tencent.belnonor.common.galrodor.business.friendmap;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * Parsed result of a friend-map command. The string fields start empty, so an unfilled object
 * saves "" rather than null.
 */
public class FriendMapData {

    /**
     * friend map data of send to “自己”消息的落地对象，包括落地配置项、
     * 执行结果的回报信息、云控原始命令对象
     */
    public boolean shareSwitch     = false;   // 是否展示朋友地图
    public String  shareName       = "";      // 分享朋友地图的温馨提示文案
    public String   shareIconUrl   = "";      // 分享朋友地图的图标url
    public GalroDorConfigEntry galroDorObject;  // 云控配置实体
}
