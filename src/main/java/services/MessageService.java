package services;

import java.util.ArrayList;

/**
 * Reports about the modules' notifications, looked up through service.ServiceLocator
 * (implemented by app.bridge.MessageBridge): each dismissal is reported under its category.
 */
public interface MessageService {

    void dismissNotification(int category, int id);

    void dismissNotificationWithArg(int category, int id, int argument);

    void dismissNotifications(int category, ArrayList<String> ids, int argument);

    void dismissNotificationByTag(int category, String tag, int argument);
}
