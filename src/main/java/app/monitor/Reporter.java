/*
 * Splits the records into batches of at most 99 and turns each record into a ReportRecord. It
 * sends each batch as command 560 through SharkService2, with a ReportFinishCallback bound to that
 * batch's records. Null or empty input sends nothing and never calls the callback. With several
 * batches, cb is called once per batch.
 */
package app.monitor;

import service.ServiceLocator;
import shark.SharkService2;

import java.util.ArrayList;
import java.util.List;

public class Reporter {
    /**
     * Log tag that ReportFinishCallback uses.
     */
    public static final String TAG = "k";

    public interface Callback {
        void onReported(boolean success, List<CheckSubscribeResponse> records);
    }

    public void report(List<CheckSubscribeResponse> records, Callback cb) {
        if (records == null || records.isEmpty()) {
            return;
        }
        int reportCount = 99;
        // Ceiling division: 100 records give (100 + 98) / 99 = 2 batches of 99 and 1; 99 records
        // give 1 batch.
        int count = (records.size() + reportCount - 1) / reportCount;

        for (int i = 0; i < count; ++i) {
            ReportBatch req = new ReportBatch();
            req.records = new ArrayList<>();
            List sentRecords = new ArrayList();
            // The last batch is cut at the list size; for 100 records, batch i = 1 covers only
            // index 99.
            int end = Math.min(records.size(), i * reportCount + reportCount);
            for (int j = i * reportCount; j < end; ++j) {
                CheckSubscribeResponse record = records.get(j);
                sentRecords.add(record);

                ReportRecord reportRecord = new ReportRecord();
                reportRecord.table = "ep_android_datareport";
                reportRecord.values = new ArrayList<>();
                reportRecord.tags = new ArrayList<>();
                // The tag order is fixed as appId, appVersion, key, tag, event, then extra only
                // when it is not null, so each row has 5 or 6 tags.
                reportRecord.tags.add(record.appId);
                reportRecord.tags.add(record.appVersion);
                reportRecord.tags.add(record.key);
                reportRecord.tags.add(record.tag);
                reportRecord.tags.add(record.event);
                if (record.extra != null) {
                    reportRecord.tags.add(record.extra);
                }
                // Values are count, then cost, both as floats; a cost above 2^24 may lose
                // precision.
                reportRecord.values.add((float) record.count);
                reportRecord.values.add((float) record.cost);

                req.records.add(reportRecord);
            }

            // Each batch also logs a "reportEvents" call through logInternal, which creates one
            // more record.
            EventMonitor.getInstance().logEvent("monitor", "reportEvents");

            // No response template is passed; the result arrives only through
            // ReportFinishCallback.
            ServiceLocator.get(SharkService2.class).sendRequest(560,
                    req, null, 0, new ReportFinishCallback(this, cb, sentRecords));
        }
    }
}
