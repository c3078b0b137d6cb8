/*
 * Creates a SyncInitProcessor as the LoginProcessor, forwarding listener, mode, start flag and
 * MD5, always passing true last.
 */
package app.factory;

import android.content.Context;

import app.login.api.LoginProcessor;
import app.sync.SyncInitProcessor;
import app.sync.SyncStateListener;

public class ProcessorFactory {

    public static LoginProcessor create(Context context, SyncStateListener listener, int syncMode, String startFlag, String appMD5) {
        return new SyncInitProcessor(context, listener, syncMode, startFlag, appMD5, true);
    }
}
