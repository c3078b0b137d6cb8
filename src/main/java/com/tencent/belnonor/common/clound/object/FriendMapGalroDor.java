/*
 * Extends PushNotifyBase with a map type, a version and a URL, which start as zero, zero and an
 * empty string.
 */
package com.tencent.belnonor.common.clound.object;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;

/**
 * 好友地图调度命令
 */
public class FriendMapGalroDor extends PushNotifyBase {
    
    public int mapType = 0;
    public int mapVersion = 0;
    public String mapUrl = "";

}
