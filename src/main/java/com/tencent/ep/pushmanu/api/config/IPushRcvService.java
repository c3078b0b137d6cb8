package com.tencent.ep.pushmanu.api.config;

/**
 * The app's receiver of the vendor push: tokens, registration failures and the notifications that
 * arrived or were clicked (command, business id and the message's JSON extra).
 */
public interface IPushRcvService {

    void onToken(String token);

    void onNewToken(String token);

    void onRegisterFailed(long errorCode, String errorReason);

    void onNotificationMsgArrived(int cmd, int bid, String jsonExtra);

    void onNotificationMsgClicked(int cmd, int bid, String jsonExtra);
}
