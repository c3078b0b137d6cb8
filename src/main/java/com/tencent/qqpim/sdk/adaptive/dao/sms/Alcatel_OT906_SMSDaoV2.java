/*
 * SMS V2 DAO that adds no behaviour to its parent. Its constructor is protected, so only
 * subclasses or code in the same package can create it.
 */
package com.tencent.qqpim.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * 阿尔卡特OT906的短信接口V2的适配处理
 */
public class Alcatel_OT906_SMSDaoV2 extends SYSSmsDaoV2 {
    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    protected Alcatel_OT906_SMSDaoV2(Context context) {
        super(context);
    }
}
