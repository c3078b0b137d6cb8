/*
 * Extends PushNotifyBase with log upload settings as public fields. Both enable flags start true,
 * every number starts at zero, and the two untyped lists stay null until something assigns them.
 */
package com.tencent.belnonor.common.clound.object;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;

import java.util.ArrayList;

/**
 * 日志上报命令
 */
public class LogInfoGalroDor extends PushNotifyBase {
    public boolean uploadEnabled = true;
    public boolean reportEnabled = true;
    public short logLevel = 0;
    public int logMaxSize = 0;
    public ArrayList logItems = null;
    public int uploadInterval = 0;
    public int retryCount = 0;
    public int batchSize = 0;
    public ArrayList excludedItems = null;
}
