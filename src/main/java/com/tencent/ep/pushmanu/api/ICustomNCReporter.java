package com.tencent.ep.pushmanu.api;

/**
 * Reports what happened to a notification (state: 1 arrived, 3 clicked, ...).
 */
public interface ICustomNCReporter {

    void reportNCEvent(TMFPushMessage message, int state);
}
