/*
 * Holds one parsed command's values, which stay hidden with an empty name and icon until
 * fillFriendMapInfo sets them; baseResult stays null until handleCmd fills it.
 */
package com.tencent.qqpim.galrodor.friendmap;

import com.tencent.qqpim.cloud.push.model.PushBaseResult;

public class FriendMapInfo {

    public PushBaseResult baseResult;

    /**
     * 是否显示好友地图 默认false
     */
    public boolean showFriendMap = false;

    /**
     * 好友地图名字
     */
    public String entryName = "";

    /**
     * 好友地图图标
     */
    public String iconUrl = "";
}
