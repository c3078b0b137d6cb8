/*
 * PushNotifyBase subclass with the same code, count and message fields as ReportInfo, zero or
 * empty by default.
 */
package com.tencent.qqpim.promotion.model;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;

/*
 * 统计信息
 */
public class StatInfo extends PushNotifyBase {


    public int code = 0; // 响应码
    public int count = 0;
    public String message = ""; // 提示信息
    
}
