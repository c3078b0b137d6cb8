package mvp;

import app.report2.SoftUseUploadController;

/**
 * Counts a VIP view event under its feature id, through the app's feature counter.
 */
public final class EventReporter {

    private EventReporter() {
    }

    public static void report(int featureId) {
        SoftUseUploadController.reportCount(featureId, false);
    }
}
