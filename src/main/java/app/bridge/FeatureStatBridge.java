package app.bridge;

import java.util.ArrayList;

import app.report2.SoftUseUploadController;
import stats.StatReporter;

/**
 * Sends the module statistics of StatReporter through the app's own count upload. Every module
 * shares the one count upload, so the module number picks nothing here.
 */
public class FeatureStatBridge implements StatReporter {
    @Override
    public void report(int eventId, int module) {
        SoftUseUploadController.reportCount(eventId, false);
    }

    @Override
    public void report(int eventId, int value, int module) {
        SoftUseUploadController.reportCountWithParam(eventId, String.valueOf(value), false);
    }

    @Override
    public void report(int eventId, ArrayList<String> values, int module) {
        if (values == null) {
            SoftUseUploadController.reportCount(eventId, false);
            return;
        }
        SoftUseUploadController.reportStringParams(eventId, false, values.toArray(new String[0]));
    }
}
