/*
 * Turns a result callback's string list into an array and reports it under the given id.
 */
package sdk.bridge;

import app.pref.ResultListener;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;

/**
 * 统计上报
 *
 */
public class ReportSender implements ResultListener {
    @Override
    public void onResult(int i, ArrayList<String> values) {
        // A null list reports nothing; an empty list still sends an empty array.
        if (values == null) {
            return;
        }
        String[] params = new String[values.size()];
        for (int k = 0; k < values.size(); k++) {
            params[k] = values.get(k);
        }
        SoftUseUploadController.reportStringParams(i, false, params);
    }
}
