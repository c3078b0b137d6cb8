// Stand-in for com.tencent.tmf.push.api.ICustomNCReporter of the TMF push SDK (not served by any
// registry): reports what happened to a notification.
package com.tencent.tmf.push.api;

public interface ICustomNCReporter {

    void reportNCEvent(TMFPushMessage message, int type);
}
