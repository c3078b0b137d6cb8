/*
 * Shared base for the local backup and restore operators. It turns BackupItem records into encoded
 * vCard byte arrays, encrypts each one and appends it to a file under workDir as a 4-byte length
 * prefix followed by the bytes, and it decrypts such records when they are read back. Subclasses
 * override execute, restore or backupSoftware; the base versions only return fixed codes. While a
 * slow step runs, a subclass starts a timer thread that sends fake progress, then stops it with
 * cancelTask, which bumps generation so the thread sees a stale start value and exits. The static
 * cancelled flag and the encryption key are shared by every operator instance.
 */
package app.backup2;

import android.os.Environment;

import app.transfer.BackupItem;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * <pre>
 * backupToFile：负责将从手机导出的vcard二进制数据转移到文件的 vcard vmessage节点中，由于有回调进度的需求，因此在这里会执行回调操作
 * </pre>
 */
abstract public class LocalSyncBaseOperator {

    public static String backupDir = Environment.getExternalStorageDirectory().getPath() + "/belnonor/backup";
    public static final String belnonorDir = Environment.getExternalStorageDirectory().getPath() + "/belnonor";
    /**
     * Directory that all backup and restore file paths are built on (workDir + "/" + name); it has
     * to be set before any operator reads or writes files.
     */
    public static String workDir;
    public static long lastTime = -1;
    /**
     * Global cancel switch shared by every operator. Loops check it after each record, page or app
     * and return -2, and the fake progress threads stop on it; volatile, so a value set from
     * another thread is seen.
     */
    public static volatile boolean cancelled = false;
    /**
     * Fake progress thread most recently started; cancelTask interrupts it.
     */
    protected Thread workThread = null;
    /**
     * 防止重复执行之用
     */
    protected int generation = 0;

    protected ILocalBackupObserver backupObserver;
    protected ILocalRestoreObserver restoreObserver;

    /**
     * Static, so a key set through any operator applies to all of them; a null or empty key means
     * the default key is used.
     */
    private static byte[] encryptKey;

    public void setEncryptKey(byte[] encryptKey) {
        LocalSyncBaseOperator.encryptKey = encryptKey;
    }

    /**
     * Encodes each item as vCard bytes of the given type, in array order, keeping one list element
     * per item. Each slot of the caller's array is set to null once it is encoded, so the array is
     * emptied as a side effect. Returns null for a null or empty array.
     */
    protected final LinkedList<byte[]> composeVcards(BackupItem[] bak, int type) {
        if (bak == null || bak.length == 0) {
            return null;
        }

        VCardCodec vcbCard = VCardCodec.getVCard(type);
        int size = bak.length;
        LinkedList<byte[]> elements = new LinkedList<byte[]>();
        for (int i = 0; i < size; i++) {
            byte[] vcard_element = vcbCard.composeVcard4LocalSync(bak[i]);
            elements.add(vcard_element);
            bak[i] = null;
        }
        return elements;
    }

    /**
     * List form of composeVcards. The size is read once, then each pass encodes and removes the
     * head, so a list of 3 yields 3 encodings and is left empty.
     */
    public static final LinkedList<byte[]> composeVcardList(List<BackupItem> bak, int type) {
        if (bak == null || bak.size() == 0) {
            return null;
        }
        VCardCodec vcbCard = VCardCodec.getVCard(type);
        int size = bak.size();
        LinkedList<byte[]> elements = new LinkedList<byte[]>();
        for (int i = 0; i < size; i++) {
            byte[] vcard_element = vcbCard.composeVcard4LocalSync(bak.get(0));
            elements.add(vcard_element);
            bak.remove(0);
        }
        return elements;
    }

    /**
     * 备份文件格式：一个VMessage结构通过VCARD编码并加密后，变成一个二进制byte[]流，然后使用流的长度4个字节作为前缀，写到文件中。
     */
    public static int writeBackupFile(LinkedList<byte[]> vcards, int recordType, File backupFile, @SuppressWarnings("rawtypes") ILocalBackupObserver observer,
                                      int beginWeight, int totalNumber, boolean fixTotalNumberFlag) {
        // -1 means nothing was written: either the input was empty or the write failed.
        if (vcards == null || vcards.size() == 0) {
            return -1;
        }

        FileOutputStream out = null;
        // Length before appending, so a failed batch can be cut back off the file.
        long origLength = backupFile.length();
        try {
            out = new FileOutputStream(backupFile, true);// 追加写入

            int count = 0;
            int size = vcards.size();
            for (int i = 0; i < size; i++) {
                // poll consumes the list, so the caller's list is empty after a full run.
                byte[] vcard_element = vcards.poll();
                vcard_element = encrypt2(vcard_element);
                if (vcard_element != null) {
                    // Record layout is a 4-byte length from StringUtil.intToBytes, then the
                    // encrypted bytes; restoreFromLengthPrefixedFile reads records back in the
                    // same order.
                    out.write(StringUtil.intToBytes(vcard_element.length));
                    out.write(vcard_element);
                    count++;
                    // Type 4 gets no per-record updates, because its caller reports per page. With
                    // fixTotalNumberFlag the maximum is totalNumber, otherwise size + beginWeight:
                    // with beginWeight 10 and 5 records, the report after the third record is 13
                    // of 15.
                    if (recordType != 4) {
                        if (fixTotalNumberFlag) {
                            observer.onBackupProgressChange(recordType, count + beginWeight, totalNumber);
                        } else {
                            observer.onBackupProgressChange(recordType, count + beginWeight, size + beginWeight);
                        }
                    }

                    // Checked after each written record; returning here skips the final 100 of 100
                    // update.
                    if (cancelled) {
                        return -2;
                    }
                }
            }
            // Success ends with 100 of 100 whichever way the flag is set; the observer is called
            // without a null check, so callers must pass one.
            if (fixTotalNumberFlag) {
                observer.onBackupProgressChange(recordType, 100, 100);
            } else {
                observer.onBackupProgressChange(recordType, 100, 100);
            }
            // count leaves out records that encrypted to null.
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            if (null != out) {
                try {
                    // Cuts the file back to origLength so a half-written batch does not leave a
                    // broken length prefix for the reader.
                    out.getChannel().truncate(origLength);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected final int backupToFile(LinkedList<byte[]> vcards, int recordType, String fileFilter, ILocalBackupObserver observer, int weight) {
        // Appends to workDir/fileFilter. totalNumber 100 is ignored because the flag is false, so
        // the maximum becomes record count + weight.
        return writeBackupFile(vcards, recordType, new File(workDir + "/" + fileFilter), observer, weight, 100, false);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public final int backupToFileWithProgress(LinkedList<byte[]> vcards, int recordType, String fileFilter, ILocalBackupObserver observer, int weight, int totalNumber) {
        // Same append, but progress is measured against the caller's fixed totalNumber.
        return writeBackupFile(vcards, recordType, new File(workDir + "/" + fileFilter), observer, weight, totalNumber, true);
    }

    //encrypt 主要用于备份
    public static byte[] encrypt2(byte[] origByte) {
        FileLog.logInfo("LocalSyncBaseOperator", "encrypt() " + ((encryptKey == null) ? "null" : encryptKey.toString()));

        // A null or empty key falls back to EncryptTool's default key. decrypt2 makes the same
        // choice, so a file only decrypts while the same key is set as when it was written.
        if (encryptKey == null || encryptKey.length == 0)
            return encryptWithDefaultKey(origByte);
        else
            return EncryptTool.encryptBytes(origByte, encryptKey);
    }

    public static String decrypt2(byte[] data) {
        FileLog.logInfo("LocalSyncBaseOperator", "decrypt() " + ((encryptKey == null) ? "null" : encryptKey.toString()));

        if (encryptKey == null || encryptKey.length == 0)
            return decryptWithDefaultKey(data);
        else
            return EncryptTool.decryptBytesToString(data, encryptKey);
    }

    //使用默认密钥进行加解密
    public static byte[] encryptWithDefaultKey(byte[] origByte) {
        return EncryptTool.encryptBytesWithDefaultKey(origByte);
    }

    public static String decryptWithDefaultKey(byte[] data) {
        return EncryptTool.decryptBytesToStringWithDefaultKey(data);
    }

    /**
     * Starts a thread that fakes restore progress from begin+1 up to end-1, one step every sleep
     * milliseconds; begin 0, end 20 and sleep 1000 send 1 to 19 over about 19 seconds. It stops
     * early when generation no longer equals startGeneration (cancelTask ran) or when cancelled is
     * set.
     */
    protected void startRestoreProgress(final int dataType, final ILocalRestoreObserver observer, final int begin, final int end, final long sleep, final int startGeneration) {
        workThread = new Thread(new Runnable() {
            public void run() {
                for (int i = begin + 1; i < end; ) {
                    if (startGeneration != generation)// 已经有了新的进度开始
                        break;
                    if (cancelled) {
                        break;
                    }
                    if (observer != null) {
                        observer.onRestoreProgressChange(dataType, i);
                    }
                    i++;
                    // An interrupt from cancelTask lands in the catch below; the loop then sees
                    // the new generation and exits.
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        workThread.start();
    }

    /**
     * Backup twin of startRestoreProgress; its updates use a fixed maximum of 100.
     */
    protected void startBackupProgress(final int dataType, final ILocalBackupObserver observer, final int begin, final int end, final long sleep, final int startGeneration) {
        workThread = new Thread(new Runnable() {
            public void run() {
                for (int i = begin + 1; i < end; ) {
                    if (startGeneration != generation)// 已经有了新的进度开始
                        break;
                    if (cancelled) {
                        break;
                    }
                    if (observer != null) {
                        observer.onBackupProgressChange(dataType, i, 100);
                    }
                    i++;
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        workThread.start();
    }

    protected void cancelTask() {
        // Incremented first so that the thread, once woken by the interrupt, sees a stale
        // generation and stops instead of sending more steps.
        generation++;
        if (workThread != null && workThread.isAlive())
            workThread.interrupt();
    }

    /**
     * Base backup entry point; returns 0 unless a subclass overrides it.
     */
    public int execute() {
        return 0;
    }

    /**
     * Base restore; returns -1 unless a subclass overrides it.
     */
    public int restore(int totalRecord) {
        return -1;
    }

    public int backupSoftware(List<LocalAppInfo> appInfos) {
        return 0;
    }
}
