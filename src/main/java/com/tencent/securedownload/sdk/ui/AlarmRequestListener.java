package com.tencent.securedownload.sdk.ui;

import com.tencent.securedownload.sdk.access.RequestListener;

/**
 * Request callbacks for AlarmReceiver. Holds the receiver they belong to.
 */
public class AlarmRequestListener implements RequestListener
{
    private final AlarmReceiver receiver;

    public AlarmRequestListener(AlarmReceiver receiver)
    {
        this.receiver = receiver;
    }
}
