/*
 * PushNotifyBase subclass holding a response code, a count and a message, zero or empty by
 * default.
 */
package com.tencent.qqpim.promotion.model;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;

/*
 * 上报信息
 */
public class ReportInfo extends PushNotifyBase {

    public int code = 0; // 响应码
    public int count = 0;
    public String message = ""; // 提示信息

}
