/*
 * Keeps two boolean flags, one saying whether the SDK is running and one saying whether it has
 * processed, in files on external storage, so that separate processes can read and set the same
 * values. Each flag lives in a file named by the MD5 hex of a fixed string plus ".dat" under the
 * storage root. Writes encrypt "true" or "false" with EncryptTool's default key, prefix it with a
 * 4-byte length, and replace the file contents under an exclusive lock. Reads take a shared lock,
 * parse the length, decrypt and compare with "true". No storage path, a missing file or any
 * exception reads as false, and a failed write does nothing.
 */
package com.tencent.transfer.apps.newphone.multiHostcoorprate;

import android.text.TextUtils;

import app.util.Md5Utils;
import com.tencent.transfer.services.dataprovider.media.dao.FileUtil;
import com.tencent.transferqqpim.sdk.utils.log.Plog;
import com.tencent.wscl.wslib.platform.EncryptTool;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Implementation of multi host exclusion by using file as shared variable.
 */
public class MultiHostExclusion
{
    private static final String TAG = MultiHostExclusion.class.getSimpleName();

    // The string to indicate true value.
    private static final String TRUE = "true";

    // The string to indicate false value.
    private static final String FALSE = "false";

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private MultiHostExclusion()
    {

    }

    /**
     * Check if the running state of SDK is active.
     * 
     * @return If the running state is active, return true, otherwise return false.
     */
    public static boolean checkSDKRunning()
    {
        Plog.i(TAG, "checkSDKRunning()");
        // Starts as false so that a missing storage path or a failed read both report "not
        // running".
        boolean running = false;
        String fullPath = getSDKRunningStateFilePath();
        if (TextUtils.isEmpty(fullPath))
        {
            return running;
        }
        Plog.i(TAG, "fullPath = " + fullPath);
        running = readDataFromFile(fullPath);
        return running;
    }

    /**
     * Stores the running flag for other processes to see with checkSDKRunning; it does nothing
     * when there is no storage path, and write errors are only printed.
     */
    public static void setSDKRunning(boolean running)
    {
        Plog.i(TAG, "setSDKRunning() running = " + running);
        String fullPath = getSDKRunningStateFilePath();
        if (TextUtils.isEmpty(fullPath))
        {
            return;
        }
        Plog.i(TAG, "fullPath = " + fullPath);
        writeDataToFile(fullPath, running ? TRUE : FALSE);
    }

    public static boolean checkSDKHasProcessed()
    {
        Plog.i(TAG, "checkSDKHasProcessed()");
        // Same pattern as checkSDKRunning, but on the separate process-state file, so the two
        // flags never overwrite each other.
        boolean processed = false;
        String fullPath = getSDKProcessStateFilePath();
        if (TextUtils.isEmpty(fullPath))
        {
            return processed;
        }
        Plog.i(TAG, "fullPath = " + fullPath);
        processed = readDataFromFile(fullPath);
        return processed;
    }

    /**
     * Counterpart of checkSDKHasProcessed; errors are swallowed the same way as in setSDKRunning.
     */
    public static void setSDKHasProcessed(boolean processed)
    {
        Plog.i(TAG, "setSDKProcessRunning() processed = " + processed);
        String fullPath = getSDKProcessStateFilePath();
        if (TextUtils.isEmpty(fullPath))
        {
            return;
        }
        Plog.i(TAG, "fullPath = " + fullPath);
        writeDataToFile(fullPath, processed ? TRUE : FALSE);
    }

    /**
     * Read the data stored in the specific file path.
     * 
     * @param fileFullPath The file full path.
     * @return True if the data stored in the specific file path is the true value, otherwise false.
     */
    private static boolean readDataFromFile(String fileFullPath)
    {
        boolean dataValue = false;
        if (TextUtils.isEmpty(fileFullPath))
        {
            return dataValue;
        }
        Plog.i(TAG, "readDataFromFile() fileFullPath = " + fileFullPath);
        RandomAccessFile file = null;
        FileChannel fileChannel = null;
        FileLock lock = null;
        try
        {
            File sharedFile = new File(fileFullPath);
            // Mode "r" throws if the file does not exist yet; the catch turns that into false, so
            // a flag that was never written reads as false.
            file = new RandomAccessFile(sharedFile, "r");
            fileChannel = file.getChannel();
            if (null == fileChannel)
            {
                return dataValue;
            }
            // Takes a shared lock over the whole file, so several readers may hold it at once; it
            // blocks while a writer holds the exclusive lock from writeDataToFile, so a
            // half-written record is never read.
            lock = fileChannel.lock(0L, Long.MAX_VALUE, true);
            if (lock != null)
            {
                // The whole file is read into one buffer sized to the file; the cast to int relies
                // on the record being small.
                int channelSize = (int) fileChannel.size();
                Plog.i(TAG, "fileChannel size = " + channelSize);
                ByteBuffer buffer = ByteBuffer.allocate(channelSize);
                fileChannel.read(buffer);
                buffer.flip();
                // Judge the length of data.
                int dataSize = buffer.getInt();
                Plog.i(TAG, "dataSize = " + dataSize);
                byte[] dataSizeBytes = new byte[dataSize];
                buffer.get(dataSizeBytes);
                String data = EncryptTool.decryptBytesToStringWithDefaultKey(dataSizeBytes);
                if (!TextUtils.isEmpty(data))
                {
                    // Only an exact decrypted "true" counts; any other text, including "false",
                    // leaves the result false.
                    dataValue = data.equals(TRUE);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Lock, channel and file are each released in their own try block, so a failure
            // closing one still lets the others close.
            if (lock != null)
            {
                try
                {
                    lock.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (fileChannel != null)
            {
                try
                {
                    fileChannel.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (file != null)
            {
                try
                {
                    file.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return dataValue;
    }

    /**
     * Write data to a specific file path.
     * 
     * @param fileFullPath The full file path to write in.
     * @param data The data that will be written to the file.
     */
    private static void writeDataToFile(String fileFullPath, String data)
    {
        // Empty data is ignored; both callers always pass TRUE or FALSE.
        if (TextUtils.isEmpty(fileFullPath) || TextUtils.isEmpty(data))
        {
            return;
        }
        Plog.i(TAG, "writeDataToFile() fileFullPath / data = " + fileFullPath + " / " + data);
        RandomAccessFile file = null;
        FileChannel fileChannel = null;
        FileLock lock = null;
        try
        {
            byte[] dataBytes = EncryptTool.encryptStringWithDefaultKey(data);
            // Integer.SIZE / 8 is 4 bytes; ByteBuffer's default big-endian order matches
            // buffer.getInt() in readDataFromFile.
            byte[] dataSizeBytes = ByteBuffer.allocate(Integer.SIZE / 8).putInt(dataBytes.length).array();
            // Prefix the data with its size.
            byte[] transferBytes = new byte[dataSizeBytes.length + dataBytes.length];
            System.arraycopy(dataSizeBytes, 0, transferBytes, 0, dataSizeBytes.length);
            System.arraycopy(dataBytes, 0, transferBytes, dataSizeBytes.length, dataBytes.length);

            File sharedFile = new File(fileFullPath);
            // Mode "rws" creates the file if it is absent and writes each update, content and
            // metadata, synchronously to storage.
            file = new RandomAccessFile(sharedFile, "rws");
            fileChannel = file.getChannel();
            if (null == fileChannel)
            {
                return;
            }
            // An exclusive lock over the whole file, which waits until readers and any other
            // writer are done; this needs a writable channel, which "rws" gives.
            lock = fileChannel.lock();
            if (lock != null)
            {
                // The old size is only logged; the record is rebuilt from scratch below.
                int channelSize = (int) fileChannel.size();
                Plog.i(TAG, "fileChannel size = " + channelSize);
                // Truncating first stops trailing bytes from an older, longer record from staying
                // after the new one.
                fileChannel.truncate(0);
                fileChannel.write(ByteBuffer.wrap(transferBytes), 0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (lock != null)
            {
                try
                {
                    lock.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (fileChannel != null)
            {
                try
                {
                    fileChannel.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (file != null)
            {
                try
                {
                    file.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get the full path of SDK running state file.
     *
     * @return Full path.
     */
    private static String getSDKRunningStateFilePath()
    {
        String fullPath = null;
        String rootSdcardPath = FileUtil.getSDPath();
        if (!TextUtils.isEmpty(rootSdcardPath))
        {
            try
            {
                // Hashing a fixed string gives the same file name in every process, so all of them
                // meet on one file. getBytes("utf-8") declares a checked exception; if anything
                // throws, null is returned and callers treat it as no storage.
                String md5Name = Md5Utils.md5HexOfBytes("transfer_sdk_running_state".getBytes("utf-8"));
                fullPath = rootSdcardPath + File.separator + md5Name + ".dat";
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
        return fullPath;
    }

    /**
     * Get the full path of SDK process state file.
     *
     * @return Full path.
     */
    private static String getSDKProcessStateFilePath()
    {
        String fullPath = null;
        String rootSdcardPath = FileUtil.getSDPath();
        if (!TextUtils.isEmpty(rootSdcardPath))
        {
            try
            {
                // A different fixed string, so the process-state flag is stored in a file separate
                // from the running-state flag.
                String md5Name = Md5Utils.md5HexOfBytes("transfer_sdk_tips_state".getBytes("utf-8"));
                fullPath = rootSdcardPath + File.separator + md5Name + ".dat";
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
        return fullPath;
    }
}
