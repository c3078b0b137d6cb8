/*
 * Restores SMS from a backup in workDir and inserts only messages not already on the device. While
 * it hashes every existing SMS into existingKeys, it first shows timed progress up to 20. It then
 * reads sms2.bak as length-prefixed records, or falls back to sms.bak as text lines holding
 * vMessage entries, and inserts the new ones in batches of 50. Progress in the file phase runs
 * from 20 to 95 by entities read over the expected count, then 100 at the end. Drafts are deleted
 * afterwards when anything was inserted.
 */
package com.tencent.belnonor.sdk.apps.backup;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.belnonor.sdk.apps.localutil.SmsUtil;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.defines.EntityConverter;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.sync.sms.SYSSmsDao;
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

public class SmsRestoreOperator extends LocalSyncOperator {

    /**
     * Pending batch: it is reset at the start of each file read and flushed by executeInsert at 50
     * entries or at end of file.
     */
    private List<SyncItem> toBeInserted = null;

    /**
     * MD5 hex digests of the serialized form of every SMS already on the device. Duplicates can be
     * found only because both sides are serialized through the same type 4 converter toBytes.
     */
    private final Set<String> existingKeys = new HashSet<String>();

    /**
     * Counts every entity passed to the dao's add, whatever the per-item results say.
     */
    int insertedCount = 0;
    
    /**
     * Number of SMS on the device before restore; zero adds an extra stat pair in reportStat.
     */
    int totalCount = 0;
    
    /**
     * Expected number of backup entities, used as the divisor for file-phase progress.
     */
    int restoreCount = 0;

    public SmsRestoreOperator(ILocalRestoreObserver restoreObserver) {
        this.restoreObserver = restoreObserver;
    }

    /**
     * Returns -1 for a zero backupCount or a failed read, -2 on cancel, and otherwise the reader's
     * result, which is 0 on a normal finish.
     */
    @Override
    public int restore(int backupCount) {
        if (restoreObserver != null) {
            restoreObserver.onRestoreProcessBegin();
        }
        int result = 0;
        // A zero count returns before progress, hashing or any stat, which also keeps restoreCount
        // from being zero as a divisor.
        if (backupCount == 0) {
            result = -1;
        } else {
            
            restoreCount = backupCount;
            startRestoreProgress(4, restoreObserver, 0, 20, 1000L, ++sessionId);
            // Must finish before reading, so every duplicate check sees the whole device set.
            loadExistingKeys();
            cancel();

            if (cancelled) {
                reportStat(2);
                return -2;
            } else {
                reportProgress(20);
            }
            result = restoreFromBackup();
            // Runs before the cancel check, so a cancelled restore that already inserted messages
            // still gets this step.
            if(insertedCount > 0){
               updateThreadTime();
            }
            if (cancelled) {
                reportStat(2);
                return -2;
            }
            if (result == -1) {
                reportStat(0);
                return -1;
            } else {
                reportStat(1);
            }
            reportProgress(100);
        }
        return result;
    }

    /**
     * 更新短信会话时间
     */
    private void updateThreadTime(){
      long startTime = System.currentTimeMillis();
      // The cast requires the factory to return a SYSSmsDao for type 4, or a ClassCastException is
      // thrown.
      SYSSmsDao dao = (SYSSmsDao)DaoFactory.getDaoByType(4, ContextHolder.context);
      // This is the only dao work here; the elapsed time is only logged.
      dao.deleteDrafts();
      Logger.i("SMSRestoreOperator", "updateSMSThreadTime "+(System.currentTimeMillis()-startTime));
    }
    
    private void reportProgress(int allData) {
        restoreObserver.onRestoreProgressChange(4, allData);
    }
    
    private void reportStat(int stat) {
        PerfStatsDelegate.recordPair(30014, stat);
        PerfStatsDelegate.recordCount(30184);
        PerfStatsDelegate.recordCount(30143);
        // Recorded only when loadExistingKeys found no SMS on the device.
        if(totalCount == 0){
            PerfStatsDelegate.recordPair(30018, stat);
        }
    }

    /**
     * Prefers sms2.bak and reads sms.bak only when sms2.bak is absent; with neither file it
     * returns -1.
     */
    private int restoreFromBackup() {
        int result = -1;
        File f = new File(LocalSyncOperator.workDir + "/sms2.bak");
        if (f.exists()) {
            result = readBinaryFile(f);
        } else {
            File f2 = new File(LocalSyncOperator.workDir + "/sms.bak");
            if (f2.exists()) {
                result = readVcardFile(f2);
            }
        }
        return result;
    }

    /**
     * Each line goes through CipherUtil.encodeToBytes and then bytesToString, and only trimmed
     * lines that start with BEGIN:VMESSAGE and end with END:VMESSAGE count as entities. A failure
     * to open returns -1, but an IOException while reading returns 0, the same as success.
     */
    private int readVcardFile(File f) {
        int result = 0;
        int entityCount = 0;
        String s = null;
        BufferedReader br = FileUtils.openReader(f);
        if (null == br) {
            return -1;
        }
        Logger.i("SMSRestoreOperator","readFileAndUpdateDB,SMSMD5Set size:"+existingKeys.size());
        toBeInserted = new ArrayList<SyncItem>();
        SyncItem entity = null;
        EntityConverter converter = EntityConverter
                .getInstance(4);
        try {
            while ((s = br.readLine()) != null) {
                byte[] decodeStringBase64 = CipherUtil.encodeToBytes(s);
                if (decodeStringBase64 == null) {
                    continue;
                }
                s = bytesToString(decodeStringBase64);
                if (s == null) {
                    continue;
                }
                s = s.trim();
                if (s.startsWith("BEGIN:VMESSAGE") && s.endsWith("END:VMESSAGE")) {
                    entityCount++;
                    entity = null;
                    try {
                        entity = converter.fromBytes(s.getBytes("UTF-8"));
                    } catch (Exception ioe) {
                        Logger.e("SMSRestoreOperator",
                                "readFileAndUpdateDB(),parse vcard"
                                        + ioe.getMessage());
                        ioe.printStackTrace();
                    }
                    // An empty key set skips hashing entirely, so every parsed entity is queued.
                    if (entity != null && (existingKeys.size() == 0
                            || !existingKeys.contains(Md5Utils.md5HexOfBytes(converter.toBytes(entity))))) {
                        Logger.i("SMSRestoreOperator", "add entity to insert list");
                        toBeInserted.add(entity);
                        // Flushes every 50 queued entities, then clears the list so the next
                        // insert gets a fresh batch.
                        if (toBeInserted.size() >= 50) {
                            executeInsert();
                            toBeInserted.clear();
                        }

                    }
                } else {
                    Logger.d("SMSRestoreOperator", "s is not a message");
                }
                if (cancelled) {
                    return -2;
                }
                Logger.i("SMSRestoreOperator", "count=" + entityCount + ",restoreCount=" + restoreCount);
                // Example: restoreCount 200 and 100 entities read give 100 * 75 / 200 + 20 = 57.
                // The cap at 95 keeps 100 for the final report after the restore finishes.
                int allData = entityCount * 75 / restoreCount + 20;
                if (allData > 95) {
                    allData = 95;
                }
                reportProgress(allData);
            }
            if (toBeInserted.size() > 0) {
                executeInsert();
            }
        } catch (IOException e) {
            Logger.e("SMSRestoreOperator", "readFileAndUpdateDB(),read vcard file"
                    + e.getMessage());
            e.printStackTrace();
            result = 0;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                    Logger.e("SMSRestoreOperator", "readFileAndUpdateDB():"
                            + ioe.toString());
                    ioe.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reads the layout writeRecords produces: a 4-byte length prefix, then that many bytes,
     * repeated. A file whose first prefix read hits end of file returns -1, and any exception,
     * including a bad length, returns 0.
     */
    private int readBinaryFile(File f) {
        Logger.i("SMSRestoreOperator", "readFileAndUpdateDB2,SMSMD5Set size:" + existingKeys.size());
        int result = 0;
        int entityCount = 0;
        SyncItem entity = null;
        toBeInserted = new ArrayList<SyncItem>();

        EntityConverter converter = EntityConverter.getInstance(4);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            byte[] bytesData = new byte[4];
            if (fis.read(bytesData) != -1) {
                int len = readRecordLength(bytesData, fis);
                byte[] data = new byte[len];
                // The loop ends when a body read hits end of file or when no further prefix
                // follows.
                while (fis.read(data, 0, len) != -1) {
                    String s = bytesToString(data);
                    if (s == null) {
                        continue;
                    } else {
                        entityCount++;
                        // Binary records are parsed with fromString, while the vCard path uses
                        // fromBytes.
                        entity = converter.fromString(s);
                        if (entity != null && (existingKeys.size() == 0
                                || !existingKeys.contains(Md5Utils.md5HexOfBytes(converter.toBytes(entity))))) {// 所有的进行md5校验，重复的丢弃
                            Logger.i("SMSRestoreOperator", "add entity to insert list");
                            toBeInserted.add(entity);
                            if (toBeInserted.size() >= 50) {
                                executeInsert();
                                toBeInserted.clear();
                            }
                        }
                    }

                    // The next prefix is read before the cancel and progress steps, so the
                    // progress includes the record just handled.
                    if (fis.read(bytesData) != -1) {
                        len = readRecordLength(bytesData, fis);
                        data = new byte[len];
                    } else {
                        break;
                    }

                    if (cancelled) {
                        return -2;
                    }
                    Logger.i("SMSRestoreOperator", "count=" + entityCount + ",restoreCount=" + restoreCount);
                    int allData = entityCount * 75 / restoreCount + 20;
                    if (allData > 95) {
                        allData = 95;
                    }
                    reportProgress(allData);
                }
                if (toBeInserted.size() > 0) {
                    executeInsert();
                }
            } else {
                result = -1;
            }
        } catch (Exception e) {
            Logger.e("SMSRestoreOperator", "readFileAndUpdateDB(),read vcard file" + e.getMessage());
            e.printStackTrace();
            result = 0;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    Logger.e("SMSRestoreOperator", "readFileAndUpdateDB():" + ioe.toString());
                    ioe.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Rejects a negative length or one larger than fis.available(), so a corrupt prefix raises
     * IOException before any array of that size is allocated.
     */
    private static int readRecordLength(byte[] lengthBytes, FileInputStream fis) throws IOException {
        int len = StringUtil.bytesToInt(lengthBytes);
        if (len < 0 || len > fis.available()) {
            throw new IOException("invalid record length: " + len);
        }
        return len;
    }

    /**
     * Passes the whole pending batch to the dao with a fresh id list and a results array sized to
     * the batch; neither output is read afterwards, and the caller clears the list.
     */
    private void executeInsert() {
        Logger.i("SMSRestoreOperator", "executeInsert,toBeInserted size:" + toBeInserted.size());
        IDao smsDao = DaoFactory.getDaoByType(4, ContextHolder.context);
        ArrayList<String> ids = new ArrayList<String>();
        int[] results = new int[toBeInserted.size()];
        smsDao.add(toBeInserted, ids, results);
        insertedCount+=toBeInserted.size();
    }

    /**
     * Pages the device ids 100 at a time, so 250 ids give 3 pages. With no SMS on the device,
     * totalCount stays 0 and existingKeys stays empty, which turns off duplicate checks.
     */
    private void loadExistingKeys() {
        List<String> ids = SmsUtil.getAllSmsIds();
        if(ids == null || ids.size() == 0){
           return;
        }
        totalCount = ids.size();
        int allCount = ids.size();
        Logger.i("SMSRestoreOperator", "total sms ids:" + ids.size());
        int count = allCount / 100
                + ((allCount % 100 == 0) ? 0 : 1);
        IDao smsDao = DaoFactory.getDaoByType(4, ContextHolder.context);
        for (int i = 1; i <= count; i++) {
            String[] smsIdPerTime = SmsUtil.getIdsByPage(100, i, ids);
            if (smsIdPerTime == null || smsIdPerTime.length == 0) {
                continue;
            }
            SyncItem[] sms = smsDao.queryBatch(smsIdPerTime);
            // serialize nulls out the queried array, so only the byte forms remain to be hashed.
            List<byte[]> serializeSms = serialize(sms, 4);
            if (serializeSms == null || serializeSms.size() == 0) {
                continue;
            }
            addExistingKeys(serializeSms);
        }
    }

    private void addExistingKeys(List<byte[]> smsDatas) {
        for (byte[] smsData : smsDatas) {
            if (smsData != null)
                existingKeys.add(Md5Utils.md5HexOfBytes(smsData));
        }
    }
}
