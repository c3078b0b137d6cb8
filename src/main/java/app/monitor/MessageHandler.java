/*
 * Handler that passes every message to its owner's dispatchMessage; owner must be set before the
 * first message arrives.
 */
package app.monitor;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    EventMonitor owner;

    @Override
    public void handleMessage(Message msg) {
        owner.dispatchMessage(msg);
    }
}
