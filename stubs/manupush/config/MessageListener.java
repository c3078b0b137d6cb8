// Stands in for manupush.config.MessageListener of the phone makers' push SDK (not in the tree, no
// registry serves it): the SDK's callbacks for messages, notification events, tokens and upgrades.
package manupush.config;

public interface MessageListener {

    void onMessage(String message);

    void onNotificationMsgArrived(int code, int result, String content);

    void onNotificationMsgClicked(int code, int result, String content);

    void onNewToken(String newToken);

    void onUpgrade(int code);

    void onRegistered(long account, String vendorName);
}
