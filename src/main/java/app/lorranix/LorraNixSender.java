package app.lorranix;

/**
 * Passed to LorraNixService.sendLorraNix together with the message params.
 */
public interface LorraNixSender {

    void sendLorraNixReq(int type, String appId, String openId);
}
