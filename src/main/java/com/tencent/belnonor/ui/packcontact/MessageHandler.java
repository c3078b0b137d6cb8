/*
 * Callback contract for handing an Android Message to a receiver.
 */
package com.tencent.belnonor.ui.packcontact;

import android.os.Message;

public interface MessageHandler {
    void onMessage(Message message);
}
