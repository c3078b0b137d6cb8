package com.tencent.transfer.services.upload;

import android.content.Context;

import app.report2.SoftUseUploadController;

import com.tencent.wscl.common.util.DebugLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The "WsSoftUseInfoUploadService" service: the transfer's usage records (a feature id, a value
 * and a text of details). Records are kept until an upload hands them to the app's usage
 * reporter, SoftUseUploadController; updateLastItem changes the latest kept record of a feature.
 * The "important log" of an import is the kept records with the name of the transfer's debug log.
 */
public class SoftUseInfoUploadService {

    /** Records kept at most; the oldest go first. */
    private static final int MAX_RECORDS = 500;

    private static final List<Record> records = new ArrayList<Record>();

    private static final class Record {
        final int featureId;
        int value;
        String info;

        Record(int featureId, int value, String info) {
            this.featureId = featureId;
            this.value = value;
            this.info = info;
        }
    }

    public static void add(int featureId) {
        keep(new Record(featureId, -1, null));
    }

    public static void addWithValue(int featureId, int value, String info) {
        keep(new Record(featureId, value, info));
    }

    public static void addWithInfo(int featureId, String info) {
        keep(new Record(featureId, -1, info));
    }

    public static void updateLastItem(int featureId, int value, String info) {
        synchronized (records) {
            for (int i = records.size() - 1; i >= 0; i--) {
                Record record = records.get(i);
                if (record.featureId == featureId) {
                    record.value = value;
                    record.info = info;
                    return;
                }
            }
        }
        addWithValue(featureId, value, info);
    }

    private static void keep(Record record) {
        synchronized (records) {
            records.add(record);
            if (records.size() > MAX_RECORDS) {
                records.remove(0);
            }
        }
    }

    /**
     * Hands the kept records to the app's reporter; with updateAll the reporter sends at once.
     */
    public static void upload(boolean updateAll) {
        List<Record> copy;
        synchronized (records) {
            copy = new ArrayList<Record>(records);
            records.clear();
        }
        for (Record record : copy) {
            if (record.value == -1 && record.info == null) {
                SoftUseUploadController.reportCount(record.featureId, false);
            } else {
                SoftUseUploadController.reportStringParams(record.featureId, false,
                        record.value == -1 ? "" : String.valueOf(record.value),
                        record.info == null ? "" : record.info);
            }
        }
        if (updateAll) {
            SoftUseUploadController.flushUploads();
        }
    }

    /**
     * After a transfer (sent, received) or an import ends.
     */
    public static void uploadAfterEvent(int sent, int received, Context context) {
        upload(false);
    }

    /**
     * Records left from an earlier run of this version go out with the next start.
     */
    public static void uploadLastVersion() {
        upload(true);
    }

    /**
     * The important log goes out with the records.
     */
    public static void uploadImportLog(boolean updateAll) {
        String log = DebugLogUtil.getLogFileName();
        if (log != null) {
            addWithInfo(90107, log);
        }
        upload(updateAll);
    }

    /**
     * Drops the records not yet handed on.
     */
    public static void deleteImportantLog() {
        synchronized (records) {
            records.clear();
        }
    }
}
