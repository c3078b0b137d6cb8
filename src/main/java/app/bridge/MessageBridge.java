/*
 * Implements MessageService by turning each dismiss call into a report to SoftUseUploadController,
 * always with the flag false. Ids are reported as strings.
 */
package app.bridge;

import app.report2.SoftUseUploadController;
import services.MessageService;

import java.util.ArrayList;

public class MessageBridge implements MessageService {
    @Override
    public void dismissNotification(int category, int id) {
        // Only the category is reported; id is not used.
        SoftUseUploadController.reportCount(category, false);
    }

    @Override
    public void dismissNotificationWithArg(int category, int id, int argument) {
        // The id becomes a one-element string array; argument is ignored.
        String[] ids = new String[]{String.valueOf(id)};
        SoftUseUploadController.reportStringParams(category, false, ids);
    }

    @Override
    public void dismissNotifications(int category, ArrayList<String> ids, int argument) {
        // A null list returns without reporting. An empty list reports an empty array.
        if (ids == null) {
            return;
        }

        final String[] arrayIds = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            arrayIds[i] = ids.get(i);
        }
        SoftUseUploadController.reportStringParams(category, false, arrayIds);
    }

    @Override
    public void dismissNotificationByTag(int category, String tag, int argument) {
        // The tag takes the place of an id in the reported array.
        String[] ids = new String[]{tag};
        SoftUseUploadController.reportStringParams(category, false, ids);
    }
}
