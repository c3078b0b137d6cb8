/*
 * Carries a cloud type, a status code and a message as public fields on top of PushNotifyBase.
 */
package com.tencent.belnonor.common.clound.object;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;

/**
 * 云同步适配调度命令
 */
public class CloudAdaptationGalroDor extends PushNotifyBase  {
    
    public int cloudType = 0;
    public int cloudStatus = 0;
    public String cloudMessage = "";

}
