/*
 * Single-method callback that receives an android.os.Message to handle.
 */
package com.tencent.belnonor.ui.components.listener;

import android.os.Message;

public interface MessageListener {
    public void handleMessage5(Message msg);
}
