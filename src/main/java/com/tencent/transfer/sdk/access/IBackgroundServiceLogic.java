package com.tencent.transfer.sdk.access;

import android.content.Context;

/**
 * Start and attachment of the transfer's background: logging, the service framework and the
 * background apps its phones talk through.
 */
public interface IBackgroundServiceLogic {

    void setLog(boolean consoleLog, boolean fileLog, String logPath, boolean encryptLog);

    /**
     * Sets up the services and starts the background; once a process, before the first transfer.
     */
    void initForSdk(Context context, boolean bRelease);

    void stopBackgroundService(Context context);

    /**
     * Attaches a screen to the running background; logicObsv hears message 10 when it is done.
     */
    void attachBackground(Context context, ILogicObsv logicObsv);
}
