/*
 * Shared base for local backup and restore operators that write or read record files under workDir
 * on external storage. Subclasses override restore, backup or backupSoftware, where the defaults
 * return -1 or 0. They turn entities into byte records with serialize and append them to a backup
 * file with writeRecords, which reports progress to the backup observer. While a slow query runs,
 * startBackupProgress or startRestoreProgress runs a timed progress thread that stops once cancel
 * bumps sessionId. The static cancelled flag ends both the progress threads and the write loop,
 * and the results use -1 for failure and -2 for cancel.
 */
package com.tencent.belnonor.sdk.apps.backup;

import android.os.Environment;

import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.belnonor.sdk.defines.EntityConverter;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class LocalSyncOperator {

    /**
     * Default backup location; the file paths built in these operators start from workDir instead.
     */
    public static String backupDir = Environment.getExternalStorageDirectory().getPath()
            + "/belnonor/backup";

    /**
     * Every file path in these operators is built from this value, and it has no initial value
     * here, so it must be assigned before any operator runs.
     */
    public static String workDir;

    public static final String rootDir = Environment.getExternalStorageDirectory()
            .getPath() + "/belnonor";

    public static long lastTime = -1L;

    /**
     * Static and volatile, so a flag set from another thread is seen by every running loop; it is
     * checked after each written record, each restored record, each copied app and each progress
     * tick.
     */
    public static volatile boolean cancelled = false;

    protected ILocalBackupObserver backupObserver;

    protected ILocalRestoreObserver restoreObserver;

    /**
     * Latest thread started by startBackupProgress or startRestoreProgress; cancel interrupts it.
     */
    protected Thread progressThread = null;

    /**
     * Generation counter: each progress thread captures the value it was started with and keeps
     * running only while it still matches, so an increment stops that thread at its next check.
     */
    protected int sessionId = 0;

    /**
     * Default for operators that do not restore: -1, the failure code.
     */
    public int restore(int restoreCount) {
        return -1;
    }

    public int backupSoftware(List<SoftwareItem> softwareInfos) {
        return 0;
    }

    public int backup() {
        return 0;
    }

    /**
     * Converts each entity with the converter for syncType and nulls the array slot afterwards, so
     * the caller's array no longer holds the entities. Null or empty input gives null rather than
     * an empty list, so callers test for both.
     */
    protected final LinkedList<byte[]> serialize(SyncItem[] entities, int syncType) {
        LinkedList<byte[]> bytes = null;
        if (entities == null || entities.length == 0) {
            return bytes;
        } else {
            EntityConverter converter = EntityConverter.getInstance(syncType);
            int len = entities.length;
            bytes = new LinkedList<byte[]>();
            for (int i = 0; i < len; i++) {
                bytes.add(converter.toBytes(entities[i]));
                entities[i] = null;
            }
        }
        return bytes;
    }

    /**
     * Always reads and removes index 0, so records keep the original order and the caller's list
     * is left empty; for example, [a, b, c] gives the bytes of a, b and c in that order.
     */
    protected final LinkedList<byte[]> serialize(List<SyncItem> entities, int syncType) {
        LinkedList<byte[]> bytes = null;
        if (entities == null || entities.size() == 0) {
            return bytes;
        } else {
            EntityConverter converter = EntityConverter.getInstance(syncType);
            int len = entities.size();
            bytes = new LinkedList<byte[]>();
            for (int i = 0; i < len; i++) {
                bytes.add(converter.toBytes(entities.get(0)));
                entities.remove(0);
            }
        }
        return bytes;
    }

    /**
     * Progress total here is the batch size plus alreadyBackupCount, so each call reports against
     * its own batch.
     */
    protected final int writeRecords(LinkedList<byte[]> records,
            int syncType,
            String bakFileName,
            ILocalBackupObserver backupObserver,
            int alreadyBackupCount) {
        return writeRecords(records, syncType, bakFileName, backupObserver,
                alreadyBackupCount, 100, false);
    }

    /**
     * Progress is reported against the fixed totalCount supplied by the caller.
     */
    protected final int writeRecords(LinkedList<byte[]> records,
            int syncType,
            String bakFileName,
            ILocalBackupObserver backupObserver,
            int alreadyBackupCount,
            int totalCount) {
        return writeRecords(records, syncType, bakFileName, backupObserver, alreadyBackupCount,
                totalCount, true);
    }

    /**
     * Appends each record as a length prefix from StringUtil.intToBytes followed by the
     * transformed bytes. The file is opened in append mode, so successive batches accumulate in
     * one file. Returns the number written, -1 for empty input or any exception, and -2 if
     * cancelled mid-batch.
     */
    private final int writeRecords(LinkedList<byte[]> records,
            int syncType,
            String bakFileName,
            ILocalBackupObserver backupObserver,
            int alreadyBackupCount,
            int totalCount,
            boolean reportFixedData) {
        if (records == null || records.size() == 0) {
            return -1;
        }
        FileOutputStream fos = null;
        int result = 0;
        try {
            File bakFile = new File(LocalSyncOperator.workDir + "/" + bakFileName);
            fos = new FileOutputStream(bakFile, true);
            int len = records.size();
            for (int i = 0; i < len; i++) {
                // poll removes the head, so the passed list is drained as it is written.
                byte[] entity = records.poll();
                entity = transformBytes(entity);
                // Records that the transform turns into null are skipped and not counted, so the
                // result can be below the list size.
                if (entity == null) {
                    continue;
                }
                // The prefix holds the transformed length, so a reader takes four bytes and then
                // exactly that many bytes.
                fos.write(StringUtil.intToBytes(entity.length));
                fos.write(entity);
                result++;
                // Type 4, which the SMS operators pass, gets no per-record progress here.
                if (syncType != 4) {
                    if (reportFixedData) {
                        backupObserver.onBackupProgressChange(syncType, result
                                + alreadyBackupCount, totalCount);
                    } else {
                        // Example: alreadyBackupCount 10 and a batch of 50 report 11 of 60 up to
                        // 60 of 60.
                        backupObserver.onBackupProgressChange(syncType, result
                                + alreadyBackupCount, len + alreadyBackupCount);
                    }
                }
                if (cancelled) {
                    return -2;
                }
            }
            // Sent after every completed batch for every sync type, including 4.
            backupObserver.onBackupProgressChange(syncType, 100, 100);

        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException iooe) {
                    iooe.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Applied to every record before it is written; the restore side reads records back through
     * bytesToString.
     */
    public static final byte[] transformBytes(byte[] originalBytes) {
        return Base64Util.transform(originalBytes);
    }

    public static String bytesToString(byte[] originalBytes) {
        return Base64Util.bytesToString(originalBytes);
    }

    /**
     * @param syncType 数据类型
     * @param restoreObserver 恢复观察者
     * @param current 起始进度
     * @param totalTime 结束进度（不含）
     * @param factor 每步间隔（毫秒）
     * @param sessionId 会话编号，变化后停止
     */
    protected void startRestoreProgress(final int syncType,
            final ILocalRestoreObserver restoreObserver,
            final int current, final int totalTime, final long factor,
            final int sessionId) {
        progressThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Counts up from current + 1, one step per factor milliseconds, stopping before
                // totalTime; for example, current 0, totalTime 20 and factor 1000 send 1 to 19
                // about once a second. With a null observer i does not advance, so the loop ends
                // only through sessionId or cancelled.
                int i = current + 1;
                while (i < totalTime && sessionId == LocalSyncOperator.this.sessionId
                        && !cancelled) {
                    if (restoreObserver != null) {
                        restoreObserver.onRestoreProgressChange(syncType, i);
                        i++;
                    }
                    try {
                        // An interrupt from cancel only cuts the current sleep short; the loop
                        // then exits on the sessionId check, because cancel bumps the id before
                        // interrupting.
                        Thread.sleep(factor);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        progressThread.start();
    }

    // 在后台线程中推进备份进度，直到会话编号变化或取消
    protected void startBackupProgress(final int syncType, final ILocalBackupObserver backupObserver,
            final int current, final int totalTime, final long factor,
            final int sessionId) {
        progressThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Reports i out of 100, so totalTime acts as a percentage ceiling; 20 lets the bar
                // reach 19 before real data arrives.
                int i = current + 1;
                while (i < totalTime && sessionId == LocalSyncOperator.this.sessionId
                        && !cancelled) {
                    if (backupObserver != null) {
                        backupObserver.onBackupProgressChange(syncType, i, 100);
                        i++;
                    }
                    try {
                        Thread.sleep(factor);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        progressThread.start();
    }

    protected void cancel() {
        // Bumping sessionId first makes the progress loop condition false, and the interrupt wakes
        // the thread from its sleep. This method does not touch the cancelled flag; subclasses
        // call it to end the placeholder progress once their slow query returns.
        sessionId++;
        if (progressThread != null && progressThread.isAlive()) {
            progressThread.interrupt();
        }
    }
}
