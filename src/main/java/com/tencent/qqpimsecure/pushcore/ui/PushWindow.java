package com.tencent.qqpimsecure.pushcore.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.connect.RequestHandler;

/**
 * A push shown by the display process. ConnectManager creates it from the push's control class
 * (it needs a no-arg constructor) and calls init; the window then shows itself on the main thread
 * and reports what happens to it back to the push process through the request handler: a result
 * (request type 3, PushData response type in "key_response_type") or, when it cannot show
 * itself, a request to show the push as a notification instead (request type 4).
 */
public abstract class PushWindow {

    /** Request type of a result for the push process (ServiceConnector dispatches it). */
    protected static final int REQUEST_RESULT = 3;
    /** Request type asking the push process to show the push as a notification. */
    protected static final int REQUEST_SHOW_NOTIFICATION = 4;

    /** Response types of the results a window reports. */
    public static final int RESULT_CLOSED = 2;
    public static final int RESULT_CLICKED = 3;
    public static final int RESULT_SHOWN = 4;

    protected Context context;
    protected PushData pushInfo;
    private RequestHandler requestHandler;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void init(Context context, PushData pushData, RequestHandler requestHandler) {
        this.context = context;
        this.pushInfo = pushData;
        this.requestHandler = requestHandler;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    /**
     * ConnectManager keeps windows of type 4 registered after their results; 0 is a window that
     * ends with its first result.
     */
    public int getType() {
        return 0;
    }

    /**
     * Closes the window on the main thread (all windows are closed this way when the push process
     * asks for it).
     */
    public void dismissLater() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss(false);
            }
        });
    }

    /**
     * Shows the window; runs on the main thread.
     */
    protected abstract void show();

    /**
     * Closes the window. handled is true when its result (a click) was already reported;
     * otherwise the push is reported as closed.
     */
    public abstract void dismiss(boolean handled);

    /**
     * Reports a click on the push.
     */
    public void notifyClick() {
        sendResult(RESULT_CLICKED);
    }

    /**
     * Sends a result of this push to the push process.
     */
    protected void sendResult(int responseType) {
        if (requestHandler == null || pushInfo == null) {
            return;
        }
        Bundle bundle = new Bundle(pushInfo.getBundle());
        bundle.putInt("key_response_type", responseType);
        requestHandler.handle(REQUEST_RESULT, null, bundle, null);
    }

    /**
     * Asks the push process to show this push as a notification instead.
     */
    protected void requestNotification() {
        if (requestHandler == null || pushInfo == null) {
            return;
        }
        requestHandler.handle(REQUEST_SHOW_NOTIFICATION, null, new Bundle(pushInfo.getBundle()), null);
    }
}
