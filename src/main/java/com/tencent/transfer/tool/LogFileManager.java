/*
 * Moves encrypted debug logs off the device. The current log in the a directory is decrypted,
 * zipped, re-encrypted into a .logz file and posted to the upload service. A .logz file that fails
 * to upload is kept in the b directory for later retries. failThenUploadAndDel handles the current
 * log, handleLogFileAndUpload retries everything kept in b, and successThenDel and delAllLogFile
 * clear logs instead. Encrypted files on both sides share one record layout: a 4-byte
 * little-endian length followed by that many encrypted bytes, written by encryptFile with
 * intToByte and read back by decryption with fourReversedByteToInt.
 */
package com.tencent.transfer.tool;

import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import com.tencent.wscl.common.util.CryptoUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.http.HttpService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import com.tencent.wscl.common.util.DebugLogUtil;

public class LogFileManager {
    private static final String TAG = "LogFileManager";
    private static final int BUFF_SIZE = 30720;
    /**
     * Result codes of the two upload methods: NONE when nothing was sent, SUCC when at least one
     * upload was accepted, FAIL when uploads were tried and none was accepted.
     */
    public static final int UPLOAD_NONE = 0;
    public static final int UPLOAD_SUCC = 1;
    public static final int UPLOAD_FAIL = 2;
    /**
     * Cap used by delExtraFile: the b directory is pruned down to this many .logz files before
     * another one is moved in.
     */
    private static final int MAXLOGFILE = 10;
    private static final String LOGSUFFIX = ".log";
    private static final String LOGZSUFFIX = ".logz";
    /**
     * Static, so it is shared by all instances; initLogFile sets it lazily to a timestamped name
     * under the b directory, and only its parent directory is ever used, to find .logz files for
     * retry.
     */
    private static String logFileName = null;
    /**
     * Size limit for a finished .logz file, 51200 bytes; a larger file is deleted instead of
     * uploaded.
     */
    private static final int FILE_MAX_SIZE = 50 * 1024;
    private static final String TRANSFERDIRECTORY = "/data/data/com.tencent.transfer/files/log/b/";

    private static HttpService httpService = null;

    /**
     * The HTTP service is looked up once by name and kept in a static field, so every later
     * instance reuses the first lookup.
     */
    public LogFileManager() {
        if (null == httpService) {
            httpService = (HttpService) WsServiceContext
                    .getService("WsHTTP");
        }
    }

    /**
     * Retries every .logz file in the b directory and deletes each one the server accepts. One
     * success is enough for UPLOAD_SUCC: with three files where only the second is accepted, the
     * result is SUCC and the other two stay for next time. FAIL comes back only when every attempt
     * is rejected.
     */
    public int handleLogFileAndUpload() {
        if (null == logFileName) {
            // Must run before first use so that the parent directory below resolves to the b
            // directory and exists.
            initLogFile();
        }
        File logFile = new File(logFileName);
        File parentFile = logFile.getParentFile();
        if (null != parentFile) {
            File[] uploadFiles = parentFile.listFiles(new LogzSuffixFilter());
            if (null != uploadFiles && uploadFiles.length != 0) {
                int result = UPLOAD_FAIL;
                for (File uploadLogFile : uploadFiles) {
                    boolean isSucc = uploadLogFile(uploadLogFile);
                    if (isSucc) {
                        result = UPLOAD_SUCC;
                        delLogFile(uploadLogFile);
                    }
                }
                return result;
            } else {
                LogUtil.i(TAG, "handleLogFile() no file to upload");
                return UPLOAD_NONE;
            }
        }
        return UPLOAD_NONE;
    }

    /**
     * Builds a name from the current local time as yyyyMMddkkmmss plus .log and creates the b
     * directory; the file itself is not created here.
     */
    private static void initLogFile() {
        logFileName = TRANSFERDIRECTORY
                + DateFormat.format("yyyyMMddkkmmss", new Date()) + LOGSUFFIX;
        File logFile = new File(logFileName);
        File parentFile = logFile.getParentFile();
        if (null != parentFile) {
            parentFile.mkdirs();
        }
    }

    /**
     * 先解密文件，再压缩，最后重新加密写入输出文件
     * 
     * @param inputFile
     *            加密的文件
     * @param outputFile
     *            解密压缩之后重新加密的文件
     * @return 是否成功
     * */
    private boolean unEncryptZipEncrypt(File inputFile, File outputFile) {
        // "une"解密
        File logTemp = new File(inputFile + "une");
        // Temporary files sit beside the input: for x.log they are x.logune (plain text) and
        // x.logunez (zip), and both are deleted on every path, whether the steps succeed or fail.
        if (decryption(inputFile, logTemp)) {
            File logTempZip = new File(inputFile + "unez");
            if (zipFile(logTemp, logTempZip)) {
                boolean isSuccess = encryptFile(logTempZip, outputFile);
                logTemp.delete();
                logTempZip.delete();
                return isSuccess;
            }
            logTempZip.delete();
        }
        logTemp.delete();
        return false;
    }

    /**
     * Writes a single zip entry, named after the input file, at maximum compression; closing the
     * stream in finally finishes the archive, so the output is complete only once the method has
     * returned.
     */
    private boolean zipFile(File inputFile, File outputFile) {
        ZipOutputStream zipOutputStream = null;
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(
                    new FileInputStream(inputFile), BUFF_SIZE);
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(outputFile), BUFF_SIZE));
            zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
            ZipEntry entry = new ZipEntry(inputFile.getName());
            zipOutputStream.putNextEntry(entry);
            int count;
            byte data[] = new byte[BUFF_SIZE];
            while ((count = inputStream.read(data)) != -1) {
                zipOutputStream.write(data, 0, count);
            }
            zipOutputStream.flush();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "zipFile(File inputFile):" + e.toString());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (zipOutputStream != null) {
                    zipOutputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "zipFile(File inputFile):" + e.toString());
            }
        }
        return false;
    }

    /**
     * Encrypts the input in chunks of up to 10240 bytes, each encrypted separately and written as
     * a 4-byte little-endian length followed by the ciphertext. For example, a 25000-byte zip
     * becomes three records from chunks of 10240, 10240 and 4520 bytes; decryption reverses this
     * one record at a time.
     */
    private boolean encryptFile(File inputFile, File outputFile) {
        byte[] buffer = new byte[1024 * 10];
        int count;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(inputFile);
            outputStream = new FileOutputStream(outputFile);
            while (true) {
                if (-1 == (count = inputStream.read(buffer))) {
                    break;
                }
                byte[] result;
                // A full buffer is encrypted directly; a short final read is copied into an
                // exact-size array so that leftover bytes from the previous chunk are not
                // encrypted with it.
                if (count == buffer.length) {
                    result = EncryptTool.encryptBytes(buffer,
                            CryptoUtil.getKey());
                } else {
                    byte[] leave_data = new byte[count];
                    System.arraycopy(buffer, 0, leave_data, 0, count);
                    result = EncryptTool.encryptBytes(leave_data,
                            CryptoUtil.getKey());
                }
                // A null result writes nothing, so that chunk is left out of the output without an
                // error.
                if (result != null) {
                    outputStream.write(intToByte(result.length));
                    outputStream.write(result);
                }
            }
            return true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "encryptFile() " + e.toString());
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads records in the encryptFile layout: 4 length bytes, then that many encrypted bytes.
     * Each record is decrypted and its plain bytes are appended to out. Returns true at end of
     * file and false when any step throws.
     */
    private static boolean decryption(File in, File out) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        byte[] temp = new byte[4];
        try {
            fis = new FileInputStream(in);
            fos = new FileOutputStream(out);
            while ((fis.read(temp)) != -1) {
                byte[] content = new byte[fourReversedByteToInt(temp)];
                fis.read(content);
                byte[] result = EncryptTool.decryptBytes(content,
                        CryptoUtil.getKey());
                if (result != null) {
                    fos.write(result);
                }
            }
            return true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "" + e.toString());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // 小端字节序的4个字节转为int
    private static int fourReversedByteToInt(byte[] data) {
        // Fewer than 4 bytes gives a length of 0.
        if (data.length < 4) {
            return 0;
        }
        // Byte 0 is the lowest, so 2C 01 00 00 gives 0x2C + (0x01 << 8) = 300; masking with 0xff
        // stops sign extension, so a byte of -1 contributes 255.
        return (((data[3] & 0xff) << 24) | ((data[2] & 0xff) << 16)
                | ((data[1] & 0xff) << 8) | ((data[0] & 0xff)));
    }

    /**
     * Inverse of fourReversedByteToInt: 300 becomes 2C 01 00 00, lowest byte first, which is the
     * order decryption expects.
     */
    private byte[] intToByte(int res) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (res & 0xff);// 最低位
        targets[1] = (byte) ((res & 0xff00) >> 8);
        targets[2] = (byte) ((res & 0xff0000) >> 16);
        targets[3] = (byte) ((res & 0xff000000) >> 24);// 最高位
        return targets;
    }

    /**
     * Reads the whole file into an array sized from its length and posts it with the device id in
     * the path. The reply counts as success only when its what field is 1; a null file returns
     * false without posting.
     */
    private boolean uploadLogFile(File file) {
        if (file != null) {
            byte[] data = new byte[(int) file.length()];
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                inputStream.read(data);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "uploadLogFile():" + e.toString());
            } catch (IOException e) {
                Log.e(TAG, "uploadLogFile():" + e.toString());
            } finally {
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "uploadLogFile():" + e.toString());
                    }
                }
            }
            Message msgFromServer = httpService
                    .post("http://logs.example/uploadlogs/"
                            + PlatformInfo.getDeviceId()
                            + "_10000/android/",
                            data);

            if (msgFromServer.what == 1) {
                Log.i(TAG, "uploadLogFile(File file):true");
                return true;
            } else {
                Log.i(TAG, "uploadLogFile(File file):false");
            }
        }
        return false;
    }

    private boolean delLogFile(File file) {
        return file.delete();
    }

    /**
     * Deletes every .log and .logz file from both the a and b directories.
     */
    public final void delAllLogFile() {
        delAllLogFile("/data/data/com.tencent.transfer/files/log/a/");
        delAllLogFile(TRANSFERDIRECTORY);
    }

    // 删除指定路径下的所有符合条件的日志文件
    private void delAllLogFile(String logPath) {
        // A missing path or a non-directory is ignored; only names ending in .log or .logz are
        // removed, and any other files stay.
        File dirFile = new File(logPath);
        if (dirFile.exists()) {
            if (dirFile.isDirectory()) {
                File[] files = dirFile.listFiles(new LogzLogFilter());
                if (null != files) {
                    for (File file : files) {
                        if (null != file) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * After a successful transfer only the a directory is cleared, so .logz files waiting in b
     * stay for retry.
     */
    public final void successThenDel() {
        delAllLogFile("/data/data/com.tencent.transfer/files/log/a/");
    }

    /**
     * 将a目录下的当前日志文件解密、压缩、再加密为.logz后上传，上传成功则删除，失败则移到b目录下
     * 
     * @return UPLOAD_NONE、UPLOAD_SUCC 或 UPLOAD_FAIL
     * */
    public final int failThenUploadAndDel() {
        File sourceFile;
        int result = UPLOAD_NONE;
        // Without a current log name there is nothing to process.
        String curLogFileName = DebugLogUtil.getLogFileName();
        if (null == curLogFileName) {
            return UPLOAD_NONE;
        }
        sourceFile = new File("/data/data/com.tencent.transfer/files/log/a/" + curLogFileName);
        // 当前日志文件加密，变为.logz
        File destFile = new File(sourceFile + "z");
        if (unEncryptZipEncrypt(sourceFile, destFile)) {
            // The source is deleted once its .logz copy exists, and also in the else branch when
            // processing fails, so it is not processed a second time.
            sourceFile.delete();
            boolean isSucc = false;
            // 超过文件容量上限则直接删除，不上传
            if (destFile.length() > FILE_MAX_SIZE) {
                delLogFile(destFile);
            } else {
                isSucc = uploadLogFile(destFile);
                LogUtil.i(TAG, "failThenUploadAndDel() isSucc = " + isSucc);
                if (isSucc) {
                    delLogFile(destFile);
                    result = UPLOAD_SUCC;
                } else {
                    // 删除b目录下多余的旧文件
                    delExtraFile();
                    // 移动此文件到b目录下
                    if (null != destFile) {
                        // mkdirs makes sure b exists before the rename moves the file there for
                        // handleLogFileAndUpload to retry.
                        new File(TRANSFERDIRECTORY).mkdirs();
                        destFile.renameTo(new File(
                                TRANSFERDIRECTORY
                                        + destFile.getName()));
                    }
                    result = UPLOAD_FAIL;
                }
            }
        } else {
            sourceFile.delete();
        }
        return result;
    }

    /**
     * Acts only once b holds at least MAXLOGFILE .logz files. The files are then sorted by the
     * decimal text of their modification times, and the first length minus MAXLOGFILE of them are
     * deleted. With 12 files, 2 are deleted and 10 remain before the new file is moved in; with
     * exactly 10, none is deleted.
     */
    private void delExtraFile() {
        File dirFile = new File(TRANSFERDIRECTORY);
        File[] files = dirFile.listFiles(new LogzSuffixFilter());
        if (null != files && files.length != 0) {
            if (files.length >= MAXLOGFILE) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File arg0, File arg1) {
                        // 按修改时间排序，旧文件在前
                        return String.valueOf(arg0.lastModified()).compareTo(
                                String.valueOf(arg1.lastModified()));
                    }
                });
                int num = files.length - MAXLOGFILE;
                for (File file : files) {
                    if (num > 0) {
                        num--;
                        file.delete();
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Matches only .logz files, the finished uploads waiting for retry.
     */
    private class LogzSuffixFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(LOGZSUFFIX);
        }
    }

    /**
     * Matches both plain .log and .logz files; used when clearing whole directories.
     */
    private class LogzLogFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(LOGSUFFIX) || filename.endsWith(LOGZSUFFIX);
        }
    }

}
