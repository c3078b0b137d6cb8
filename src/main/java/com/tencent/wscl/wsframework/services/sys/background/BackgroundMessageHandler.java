/*
 * Base for handlers that subclasses complete by implementing handleMessage; messenger starts null
 * and the server id starts at -1.
 */
package com.tencent.wscl.wsframework.services.sys.background;

import android.os.Message;
import android.os.Messenger;

public abstract class BackgroundMessageHandler {
    protected Messenger messenger = null;
    private int serverId = -1;

    protected abstract void handleMessage(Message msg);
}
