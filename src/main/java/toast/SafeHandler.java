/*
 * Wraps another Handler and passes each message to its handleMessage, logging the message of any
 * Throwable thrown there instead of letting it propagate.
 */
package toast;

import android.os.Handler;
import android.os.Message;

import com.tencent.wscl.wslib.platform.FileLog;

public class SafeHandler extends Handler {

    private static final String tag = "a";
    private Handler target;

    public SafeHandler(Handler target) {
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            target.handleMessage(msg);
        } catch (Throwable e) {
            FileLog.logError(tag, e.getMessage());
        }
    }
}
