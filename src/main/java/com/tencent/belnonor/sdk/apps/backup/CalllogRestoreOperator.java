package com.tencent.belnonor.sdk.apps.backup;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.belnonor.sdk.apps.localutil.CallLogUtil;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.defines.RecordParser;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.util.CipherUtil;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import app.util.Md5Utils;

/**
 * Restores call logs, skipping records whose serialized digest matches one already on the device.
 * Progress runs 0–30 while loading the device logs, 30–70 while reading the file, and 70–100 while
 * writing.
 */
public class CalllogRestoreOperator extends LocalSyncOperator {
    /**
     * Digests of the device's call logs at the start of the restore. Records added during the
     * restore are not put in here.
     */
    private final Set<String> existingKeys = new HashSet<String>();
    private List<SyncItem> calllogs = null;
    /**
     * Count of call logs on the device before the restore. When it is 0, reportResult also records
     * stat 30017.
     */
    private int dbCount = 0;
    /**
     * Expected number of backup records. It is the divisor for progress while reading.
     */
    int recordCount = 0;

    public CalllogRestoreOperator(ILocalRestoreObserver restoreObserver) {
        this.restoreObserver = restoreObserver;
    }

    @Override
    public int restore(int recordCount) {
        if (restoreObserver != null) {
            restoreObserver.onRestoreProcessBegin();
        }
        // Zero is rejected because it would divide by zero in the progress formula.
        // onRestoreProcessBegin has already fired, but no result stat is recorded.
        if (recordCount == 0) {
            return -1;
        }
        this.recordCount = recordCount;
        startRestoreProgress(16, restoreObserver, 0, 30, 250,
                ++sessionId);
        // Must run before the file is read, or no record would be filtered as already present.
        loadExistingKeys();
        cancel();
        if (cancelled) {
            reportResult(2);
            return -2;
        }
        reportProgress(30);

        // -1 means neither backup file exists or the binary file is empty. -2 means cancelled.
        int res = readBackupFile();
        if (res == -1) {
            reportResult(0);
            return -1;
        } else if (res == -2) {
            reportResult(2);
            return -2;
        }

        // The return value is always 0. A cancel during the writes is caught by the check that
        // follows.
        flushPending();
        if (cancelled) {
            reportResult(2);
            return -2;
        }

        reportResult(1);
        reportProgress(100);
        return 0;
    }

    private int flushPending() {
        if (calllogs == null || calllogs.size() == 0) {
            return 0;
        }
        writeToDatabase();
        return 0;
    }

    private void reportProgress(int current) {
        restoreObserver.onRestoreProgressChange(16, current);
    }

    private void reportResult(int result) {
        PerfStatsDelegate.recordPair(30013, result);
        PerfStatsDelegate.recordCount(30184);
        PerfStatsDelegate.recordCount(30143);
        // Recorded only when the device had no call logs before this restore.
        if (dbCount == 0) {
            PerfStatsDelegate.recordPair(30017, result);
        }
    }

    private int readBackupFile() {
        // The binary "calllog2.bak" wins. The text "calllog.bak" is read only when the binary file
        // is absent.
        File file = new File(workDir + "/calllog2.bak");
        if (file.exists()) {
            return readBinaryFile(file);
        }
        file = new File(workDir + "/calllog.bak");
        if (file.exists()) {
            return readTextFile(file);
        }
        return -1;
    }

    /**
     * Each line is CipherUtil-encoded. Only records that start with BEGIN:VCALLLOG and end with
     * END:VCALLLOG are counted. Lines that fail to parse are logged and skipped.
     */
    private int readTextFile(File file) {
        // This local counter shadows the field; the field stays the expected total used for
        // progress.
        int recordCount = 0;
        BufferedReader reader = FileUtils.openReader(file);
        if (reader == null)
            return -1;

        calllogs = new ArrayList<SyncItem>();
        RecordParser parser = RecordParser.getParser(16);
        String line = null;
        byte[] recordData = null;
        String record = null;
        try {
            while ((line = reader.readLine()) != null) {
                if ((recordData = CipherUtil.encodeToBytes(line)) != null && (record = bytesToString(recordData)) != null) {
                    record = record.trim();
                    if (record.startsWith("BEGIN:VCALLLOG") && record.endsWith("END:VCALLLOG")) {
                        recordCount++;
                        SyncItem call = null;
                        try {
                            call = parser.parse(record.getBytes("UTF-8"));
                        } catch (Exception e) {
                            Logger.e("CalllogRestoreOperator", "readFileAndUpdateDB()," + "parseVcard" + e.getMessage());
                            e.printStackTrace();
                            continue;
                        }

                        if (call != null) {
                            // An empty set means the device has none, so every record is kept.
                            // Records are checked only against the device, so repeats within the
                            // file are all kept.
                            if (existingKeys.size() == 0
                                    || !existingKeys.contains(Md5Utils.md5HexOfBytes(parser.toBytes(call)))) {
                                calllogs.add(call);
                            }
                        }
                        // With 200 expected records, the 50th gives 30 + 50*40/200 = 40.
                        reportProgress(30 + (recordCount * 40 / this.recordCount));
                    }
                    if (cancelled)
                        return -2;
                }
            }
            reportProgress(70);
        } catch (IOException e) {
            Logger.e("CalllogRestoreOperator", "readFileAndUpdateDB()," + "read file" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.e("CalllogRestoreOperator", "readFileGenerateInsertList():" + e.toString());
                }
            }
        }
        return 0;
    }

    /**
     * The file is a sequence of records, each a 4-byte length followed by that many record bytes.
     */
    private int readBinaryFile(File file) {

        calllogs = new ArrayList<SyncItem>();
        RecordParser parser = RecordParser.getParser(16);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            long fileLength = file.length();
            byte[] lenBytes = new byte[4];

            if (fis.read(lenBytes) == -1) {
                return -1;
            }
            int len = StringUtil.bytesToInt(lenBytes);
            // A negative length, or one longer than the file, throws. The catch below then ends
            // reading and keeps the records parsed so far.
            byte[] contentBytes = allocateRecord(len, fileLength);
            int recordCount = 0;
            while (fis.read(contentBytes, 0, len) != -1) {
                String record = bytesToString(contentBytes);
                if (record == null) {
                    continue;
                }
                recordCount++;
                SyncItem contact = parser.parse(record);
                if (contact != null) {
                    // Digests here must use the same bytes as serialize in loadExistingKeys, or no
                    // record will ever match.
                    if (existingKeys.size() == 0
                            || !existingKeys.contains(Md5Utils.md5HexOfBytes(parser.toBytes(contact)))) {
                        calllogs.add(contact);
                    }
                }
                // The next length is read after the current record is handled. End of file ends
                // the loop.
                if (fis.read(lenBytes) != -1) {
                    len = StringUtil.bytesToInt(lenBytes);
                    contentBytes = allocateRecord(len, fileLength);
                } else {
                    break;
                }
                reportProgress(30 + (recordCount * 40 / this.recordCount));
                if (cancelled)
                    return -2;
            }
            reportProgress(70);
        } catch (Exception e) {
            Logger.e("CalllogRestoreOperator", "readFileAndUpdateDB()," + "read file" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.e("CalllogRestoreOperator", "readFileGenerateInsertList():" + e.toString());
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    private static byte[] allocateRecord(int len, long fileLength) throws IOException {
        if (len < 0 || len > fileLength) {
            throw new IOException("Invalid record length: " + len);
        }
        return new byte[len];
    }

    private void writeToDatabase() {
        IDao dao = DaoFactory.getDaoByType(16, ContextHolder.context);
        int total = calllogs.size();
        // Writes in batches of 100. For example, 250 records give 3 batches of 100, 100 and 50.
        int n = 100;
        int batchCount = total / n + (total % n == 0 ? 0 : 1);
        int lastProgress = 70;
        for (int i = 1; i <= batchCount; i++) {
            ArrayList<String> data = new ArrayList<String>();
            // The last batch holds total % n records, or a full n when total divides evenly.
            int[] result = i != batchCount ? new int[n] : new int[total % n == 0 ? n : total % n];
            ArrayList<SyncItem> slice = sliceCalllogs(calllogs, (i - 1) * n, (i - 1) * n
                    + result.length);
            if (slice != null) {

                // Animates toward the end of this batch. With 250 records, batch 1 ends at 70 +
                // 100*30/250 = 82.
                startRestoreProgress(16, restoreObserver, lastProgress, 70
                        + ((i - 1) * n + result.length) * 30 / total, 1000, ++sessionId);
                dao.add(slice, data, result);
                // Checked after each batch, so batches already added stay in the database.
                cancel();
                if (cancelled) {
                    return;
                }
                lastProgress = 70 + ((i - 1) * n + result.length) * 30 / total;
                reportProgress(lastProgress);
            }
        }
    }

    private ArrayList<SyncItem> sliceCalllogs(List<SyncItem> calllogs, int start, int end) {
        ArrayList<SyncItem> slice = null;
        // Returns null for an empty list or an out-of-range slice, and the caller then skips that
        // batch.
        if (calllogs != null && calllogs.size() != 0 && start >= 0 && end <= calllogs.size()) {
            slice = new ArrayList<SyncItem>();
            for (int i = start; i < end; i++) {
                slice.add(calllogs.get(i));
            }
        }
        return slice;
    }

    private void loadExistingKeys() {
        long start = System.currentTimeMillis();
        SyncItem[] calllogs = CallLogUtil.queryCallLogs();
        Logger.i("CalllogRestoreOperator", "getAllCalllogsFromDB time:"
                + (System.currentTimeMillis() - start));
        // With no device call logs, the key set stays empty and dbCount stays 0, so every backup
        // record is added.
        if (calllogs == null || calllogs.length == 0) {
            return;
        }

        dbCount = calllogs.length;
        List<byte[]> data = serialize(calllogs, 16);
        addExistingKeys(data);
    }

    private void addExistingKeys(List<byte[]> data) {
        if (data == null || data.size() == 0) {
            return;
        }

        for (byte[] bs : data) {
            // Null entries are skipped and add no key.
            if (bs != null) {
                existingKeys.add(Md5Utils.md5HexOfBytes(bs));
            }
        }
    }
}
