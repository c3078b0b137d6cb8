/*
 * Restores SMS from a backup file into the device while skipping messages already present. restore
 * fakes progress from 0 to 20 while it hashes every SMS on the device into smsMd5Set, each encoded
 * the same way as a backup record. It then reads sms2.bak (length-prefixed encrypted records) or,
 * failing that, sms.bak (one encoded, encrypted message per line). Each parsed message is
 * re-encoded and queued when its MD5 is not in the set. Queued messages are inserted 50 at a time,
 * progress runs from 20 up to at most 95, and thread times are refreshed if anything was inserted.
 */
package app.backup2;

import com.tencent.belnonor.sdk.apps.localutil.SmsUtil;
import app.report2.SoftUseUploadController;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.util.Md5Utils;
import app.util.TextCodec;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.dao.sms.SYSSmsDao;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;
import dao.DaoFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 短信恢复 <br>
 */
public class SmsRestoreOperator extends LocalSyncBaseOperator {

    /**
     * Sms MD5 Set
     */
    private final Set<String> smsMd5Set = new HashSet<String>();

    /**
     * Pending batch. Each read method creates it, insertPending writes it, and the caller clears
     * it once it reaches 50.
     */
    private List<BackupItem> toBeInserted = null;

    /**
     * Grows by the size of each inserted batch; it is only checked for > 0 to decide on the thread
     * time update.
     */
    int insertedCount = 0;

    /**
     * Number of SMS on the device before restoring; stays 0 when there were none.
     */
    int totalCount = 0;

    /**
     * Expected record count from the caller, used as the divisor for progress.
     */
    int restoreCount = 0;

    public SmsRestoreOperator(ILocalRestoreObserver observer) {
        this.restoreObserver = observer;
    }

    @Override
    public int restore(int restoreCount) {
        // Begin is signalled before the zero check, so a call with 0 notifies begin and returns -1
        // without reporting a state.
        if (restoreObserver != null)
            restoreObserver.onRestoreProcessBegin();
        // 0 is refused because restoreCount is later the divisor in every progress step.
        if (restoreCount == 0) {
            return -1;
        }
        this.restoreCount = restoreCount;
        startRestoreProgress(4, restoreObserver, 0, 20, 1000, ++generation);
        loadExistingSmsMd5s();
        // Stops the fake progress thread as soon as hashing is done.
        cancelTask();
        if (cancelled) {
            setRestoreState(2);
            return -2;
        }
        reportRestoreProgress(20);
        int result = restoreSms();
        // Runs even if the restore was cancelled or failed part way, since earlier batches may
        // already have been inserted.
        if (insertedCount > 0) {
            updateSmsThreadTime();
        }

        // The reader only returns -2 when cancelled is set, so this check covers that result.
        if (cancelled) {
            setRestoreState(2);
            return -2;
        }
        if (result == -1) {
            setRestoreState(0);
            return -1;
        }
        setRestoreState(1);
        reportRestoreProgress(100);
        return 0;
    }

    private void updateSmsThreadTime() {
        long beginTime = System.currentTimeMillis();
        SYSSmsDao smsDao = (SYSSmsDao) DaoFactory.createDao(4);
        smsDao.updateAllThreadTime();
        FileLog.logInfo("SMSRestoreOperator", "updateSMSThreadTime " + (System.currentTimeMillis() - beginTime));
    }

    private void reportRestoreProgress(int progress) {
        restoreObserver.onRestoreProgressChange(4, progress);
    }

    private void setRestoreState(int result) {
        SoftUseUploadController.reportPair(30014, result);
        SoftUseUploadController.reportCount(30184, false);
        SoftUseUploadController.reportCount(30143, false);
        // An extra pair is reported when the device held no SMS before restoring.
        if (totalCount == 0) {
            SoftUseUploadController.reportPair(30018, result);
        }
    }

    private int restoreSms() {
        // sms2.bak is tried first and the sms.bak text file is the fallback; with neither file
        // present the result is -1.
        File file = new File(workDir + "/sms2.bak");
        int result;
        if (file.exists()) {
            result = restoreFromLengthPrefixedFile(file);
        } else {
            file = new File(workDir + "/sms.bak");
            if (file.exists()) {
                result = restoreFromTextFile(file);
            } else {
                return -1;
            }
        }
        return result;
    }

    /**
     * 从文本文件中恢复
     */
    private int restoreFromTextFile(File file) {
        BufferedReader reader = null;
        reader = FileUtils.openReader(file);
        if (reader == null) {
            return -1;
        }
        FileLog.logInfo("SMSRestoreOperator", "readFileAndUpdateDB,SMSMD5Set size:" + smsMd5Set.size());
        toBeInserted = new ArrayList<BackupItem>();
        VCardCodec vcbCard = VCardCodec.getVCard(4);
        BackupItem root = null;
        int count = 0;
        try {
            String s;
            while ((s = reader.readLine()) != null) {
                // Each line is decoded by TextCodec and then decrypted; a line that fails either
                // step is skipped without being counted.
                byte[] b = TextCodec.decode(s);
                if (b == null) {
                    continue;
                }
                s = decrypt2(b);
                if (s == null) {
                    continue;
                }
                s = s.trim();
                // Only whole trimmed messages count; a message that fails to parse is counted for
                // progress but never inserted.
                if (s.startsWith("BEGIN:VMESSAGE") && s.endsWith("END:VMESSAGE")) {
                    count++;
                    root = null;
                    try {
                        root = vcbCard.parseVcard(s.getBytes("UTF-8"));
                    } catch (Exception e) {
                        FileLog.logError("SMSRestoreOperator", "readFileAndUpdateDB(),parse vcard" + e.getMessage());
                        e.printStackTrace();
                    }
                    // 对于短信的恢复，采用的是这种方式：
                    // 1. 取出手机中所有短信，找到所有短信的ID
                    // 2. 将每条短信都通过VCARD编码成为byte[]，然后转换成MD5码即MD5值
                    // 3. 将所有的md5值放在Set中，这样有较高的查找效率
                    // 4. 从备份文件中读取一DCM Entity对象，编码为BYTE[]，然后获得它的MD5值，然后
                    // 5. 在Set中看是否已经有了此MD5值
                    // 6. 如果没有则插入，否则直接continue
                    if (root != null && (smsMd5Set.size() == 0 || !smsMd5Set.contains(Md5Utils.md5HexOfBytes(vcbCard.composeVcard4LocalSync(root))))) {
                        FileLog.logInfo("SMSRestoreOperator", "add entity to insert list");
                        toBeInserted.add(root);
                        if (toBeInserted.size() >= 50) {
                            //分批进行，先insert，然后清空列表
                            insertPending();
                            toBeInserted.clear();
                        }
                    }
                } else {
                    FileLog.logDebug("SMSRestoreOperator", "s is not a message");
                }
                // A cancel returns at once, and the pending partial batch of under 50 is not
                // inserted.
                if (cancelled)// 取消
                    return -2;
                FileLog.logInfo("SMSRestoreOperator", "count=" + count + ",restoreCount=" + restoreCount);
                // Integer math: restoreCount 200 and count 100 give 20 + 37 = 57. The cap keeps
                // the last 5 points for the final 100.
                int progress = 20 + 75 * count / restoreCount;
                if (progress > 95)
                    progress = 95;
                reportRestoreProgress(progress);
            }
            // Flushes the last partial batch.
            if (toBeInserted.size() > 0) {
                insertPending();
            }
        } catch (IOException e) {
            FileLog.logError("SMSRestoreOperator", "readFileAndUpdateDB(),read vcard file" + e.getMessage());
            e.printStackTrace();
            // A read error returns -1, but batches already inserted stay in the database.
            return -1;
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                FileLog.logError("SMSRestoreOperator", "readFileAndUpdateDB():" + e.toString());
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * {@link LocalSyncBaseOperator#writeBackupFile} 与 {@link #restoreFromLengthPrefixedFile} 方法是一对，一个用于写，另一个用于读 大致的流程是 #writeBackupFile: 写入
     * 编码1的长度，编码1，编码2的长度，编码2… #restoreFromLengthPrefixedFile: 读取编码1的长度、编码1，编码2的长度，编码2…
     */
    private int restoreFromLengthPrefixedFile(File file) {
        FileLog.logInfo("SMSRestoreOperator", "readFileAndUpdateDB2,SMSMD5Set size:" + smsMd5Set.size());
        toBeInserted = new ArrayList<BackupItem>();
        VCardCodec vcbCard = VCardCodec.getVCard(4);
        FileInputStream in = null;
        BackupItem root;
        int count = 0;
        try {
            in = new FileInputStream(file);
            // remaining tracks the unread bytes, so a length prefix larger than what is left is
            // rejected.
            long remaining = file.length();
            int length = 0;
            byte[] temp = new byte[4];
            // An empty file yields -1 before any record is read.
            if (in.read(temp) == -1) {
                return -1;
            }
            remaining -= temp.length;
            length = StringUtil.bytesToInt(temp);
            // Example with a 78-byte file holding 4+30 and 4+40 bytes: remaining drops to 74 and
            // length 30 passes, after that record it is 44, the next prefix leaves 40 and length
            // 40 passes, then the third prefix read hits end of file.
            if (length < 0 || length > remaining) {
                return -1;
            }
            byte[] encodeVcard = new byte[length];
            // Each pass handles the record just read, then reads the next prefix after its body;
            // the buffer is reallocated to the new length.
            while (in.read(encodeVcard, 0, length) != -1) {
                remaining -= length;
                String decodeVcard = decrypt2(encodeVcard);
                root = null;
                if (decodeVcard != null) {
                    // count rises for each record that decrypts, even if parsing then gives null.
                    count++;
                    root = vcbCard.parseVcard(decodeVcard);
                }

                // 对于短信的恢复，采用的是这种方式：
                // 1. 取出手机中所有短信，找到所有短信的ID
                // 2. 将每条短信都通过VCARD编码成为byte[]，然后转换成MD5码即MD5值
                // 3. 将所有的md5值放在Set中，这样有较高的查找效率
                // 4. 从备份文件中读取一DCM Entity对象，编码为BYTE[]，然后获得它的MD5值，然后
                // 5. 在Set中看是否已经有了此MD5值
                // 6. 如果没有则插入，否则直接continue
                if (root != null && (smsMd5Set.size() == 0 || !smsMd5Set.contains(Md5Utils.md5HexOfBytes(vcbCard.composeVcard4LocalSync(root))))) {
                    FileLog.logInfo("SMSRestoreOperator", "add entity to insert list");
                    toBeInserted.add(root);
                    if (toBeInserted.size() >= 50) {
                        //分批进行，先insert，然后清空列表
                        insertPending();
                        toBeInserted.clear();
                    }
                }

                if (in.read(temp) == -1) {// 文件读取完毕
                    break;
                }
                remaining -= temp.length;
                length = StringUtil.bytesToInt(temp);
                // A bad prefix ends reading normally, so the records before it are kept and 0 is
                // returned.
                if (length < 0 || length > remaining) {
                    break;
                }
                // 重新分配数组，存储下一个结构的内容
                encodeVcard = new byte[length];

                // Cancel check, done once per record after the next prefix has been read.
                if (cancelled)// 已经被取消
                    return -2;

                FileLog.logInfo("SMSRestoreOperator", "count=" + count + ",restoreCount=" + restoreCount);
                // 实际恢复进度
                int progress = 20 + 75 * count / restoreCount;
                if (progress > 95)
                    progress = 95;
                reportRestoreProgress(progress);
            }
            if (toBeInserted.size() > 0) {
                insertPending();
            }
        } catch (Exception e) {
            // Any exception, including one from parsing, gives -1.
            FileLog.logError("SMSRestoreOperator", "readFileAndUpdateDB(),read vcard file" + e.getMessage());
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                FileLog.logError("SMSRestoreOperator", "readFileAndUpdateDB():" + e.toString());
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 执行数据库插入
     */
    private void insertPending() {
        FileLog.logInfo("SMSRestoreOperator", "executeInsert,toBeInserted size:" + toBeInserted.size());
        // Sends the whole pending batch to the type-4 DAO in one call; insertedCount then grows by
        // the batch size.
        ContactDao pimDao = DaoFactory.createDao(4);
        ArrayList<String> insertedResults = new ArrayList<String>();
        int[] results = new int[toBeInserted.size()];
        pimDao.add(toBeInserted, insertedResults, results);
        insertedCount += toBeInserted.size();
    }

    /**
     * 恢复也得按照DCM的方式做，首先读出来，做MD5，然后把所有MD5放在一起，再与传入的备份文件形成的md5进行比较
     */
    private void loadExistingSmsMd5s() {
        // Reads the device SMS ids here. If there are none, the set stays empty and totalCount
        // stays 0.
        final List<String> ids = SmsUtil.getAllSmsIds();
        if (ids == null || ids.size() == 0) {
            return;
        }
        totalCount = ids.size();
        int totalSms = ids.size();
        FileLog.logInfo("SMSRestoreOperator", "total sms ids:" + ids.size());
        int pageSize = 100;
        // Ceiling pages of 100: 250 SMS gives 3 pages.
        int pageCount = totalSms / pageSize + ((totalSms % pageSize == 0) ? 0 : 1);
        ContactDao df = DaoFactory.createDao(4);
        for (int currentPage = 1; currentPage <= pageCount; currentPage++) {
            final String[] smsIdsPage = SmsUtil.getIdsByPage(pageSize, currentPage, ids);
            if (smsIdsPage == null || smsIdsPage.length == 0) {
                // Unlike the backup loop, an empty page is skipped rather than ending the loop.
                continue;
            }
            BackupItem[] contactList = df.queryBatch(smsIdsPage);
            // composeVcards with type 4 is the same encoding used for backup records, so equal
            // messages give equal hashes.
            List<byte[]> vcards = composeVcards(contactList, 4);
            if (vcards == null || vcards.size() == 0) {
                continue;
            }
            addMd5s(vcards);
        }
    }

    /**
     * 将每条编码后短信的MD5值加入集合
     */
    private void addMd5s(List<byte[]> list) {
        for (byte[] b : list) {
            // Null encodings are skipped so they add no hash.
            if (b != null) {
                String md5 = Md5Utils.md5HexOfBytes(b);
                smsMd5Set.add(md5);
            }
        }
    }
}
