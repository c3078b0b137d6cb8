/*
 * PushNotifyBase subclass carrying a sequence number and a one-byte flag, both zero by default.
 */
package com.tencent.qqpim.promotion.model;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;

/*
 * 简化结构
 */
public class SimpleInfo extends PushNotifyBase {

    public int sequence = 0;
    
    public byte flag = 0; 
}
