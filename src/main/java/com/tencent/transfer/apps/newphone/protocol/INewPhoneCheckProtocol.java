/*
 * Declares the single call that asks a server whether this device is a new phone.
 */
package com.tencent.transfer.apps.newphone.protocol;

import android.content.Context;

public interface INewPhoneCheckProtocol {
    /**
     * 请求后台检查
     */
    public boolean reqeustCheck(Context context);
}
