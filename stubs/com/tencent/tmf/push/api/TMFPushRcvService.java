// Stand-in for com.tencent.tmf.push.api.TMFPushRcvService of the TMF push SDK (not served by any
// registry): the app's receiver of push results, which the manufacturer push module's results are
// handed on to.
package com.tencent.tmf.push.api;

public abstract class TMFPushRcvService {

    public abstract void onNewToken(String token);

    public abstract void onUpgrade(int resultCode);

    public abstract void onReceivePushMsg(String content);

    public abstract void onRegisterResult(long errCode, String msg);

    public abstract void onNotificationMsgArrived(int cmd, int bid, String jsonExtra);

    public abstract void onNotificationMsgClicked(int cmd, int bid, String jsonExtra);
}
