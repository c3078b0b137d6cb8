/*
 * Passes events from the receiver's NetworkRequest back to the AlarmReceiver that created it. The
 * listener keeps that receiver so it can release the receiver's request.
 */
package com.tencent.securedownload.sdk.ui;

import com.tencent.securedownload.sdk.access.RequestListener;
import com.tencent.securedownload.sdk.access.SecureSdkEvent;

public class AlarmRequestListener implements RequestListener
{
    private final AlarmReceiver receiver;

    public AlarmRequestListener(AlarmReceiver receiver)
    {
        this.receiver = receiver;
    }

    /**
     * When the run has finished (event type 8), the receiver's request is released.
     */
    @Override
    public void onEvent(SecureSdkEvent event)
    {
        // A null event and events of any other type are ignored.
        if (event != null && event.type == 8)
        {
            AlarmReceiver.releaseRequest(receiver);
        }
    }
}
