/*
 * Adds a server condition int value and a byte flag, both zero by default, to PushNotifyBase.
 */
package com.tencent.belnonor.common.clound.object;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;

/**
 * 服务器状态调度命令
 */
public class ServerCondGalroDor extends PushNotifyBase {

    public int serverCondValue = 0;
    public byte serverCondFlag = 0;

}
