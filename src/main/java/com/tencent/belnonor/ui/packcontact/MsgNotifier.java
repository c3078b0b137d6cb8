/*
 * Callback through which a sender passes an Android Message to its listener.
 */
package com.tencent.belnonor.ui.packcontact;

import android.os.Message;

public interface MsgNotifier {
    /**
     * 回调函数
     */
    void notifyMsg(Message msg);
}
