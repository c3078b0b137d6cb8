/*
 * Copies a reported string list into an array and passes it, with the report type and a false
 * flag, to SoftUseUploadController.reportStringParams. A null list is dropped without reporting,
 * and the incoming flags value is not passed on.
 */
package shark.push;

import java.util.ArrayList;

import callback.ReportCallback;
import app.report2.SoftUseUploadController;

public class StringListForwarder implements ReportCallback {
    @Override
    public void onReport(int reportType, ArrayList<String> value, int flags) {

        String[] array;
        if (value == null) {
            return;
        }

        array = new String[value.size()];
        for (int i = 0; i < value.size(); i++) {
            array[i] = value.get(i);
        }
        SoftUseUploadController.reportStringParams(reportType, false, array);

    }

}
