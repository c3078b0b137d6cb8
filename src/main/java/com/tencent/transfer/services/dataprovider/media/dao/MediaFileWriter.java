package com.tencent.transfer.services.dataprovider.media.dao;

import com.tencent.wscl.common.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads and writes the media files a transfer sends and receives, in pieces: the sender reads a
 * file range by range, the receiver appends each piece to the file it builds.
 */
public class MediaFileWriter {

    private static final String TAG = "MediaFileWriter";

    private MediaFileWriter() {
    }

    /**
     * Up to length bytes of the file from start; fewer at its end, null when it cannot be read.
     */
    public static byte[] read(String path, int start, int length) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            long available = file.length() - start;
            if (available <= 0) {
                return null;
            }
            byte[] data = new byte[(int) Math.min(length, available)];
            file.seek(start);
            file.readFully(data);
            return data;
        } catch (IOException e) {
            LogUtil.e(TAG, "read() " + e);
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    /**
     * Appends the first length bytes of data to the file, making its folders; false when it
     * cannot be written.
     */
    public static boolean write(String path, int length, byte[] data) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(data, 0, length);
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "write() " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    /**
     * Deletes the files in each of the folders (and below); the folders stay.
     */
    public static void deleteFiles(String[] paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (path != null) {
                deleteContent(new File(path));
            }
        }
    }

    private static void deleteContent(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContent(file);
            }
            file.delete();
        }
    }
}
