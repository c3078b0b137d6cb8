/*
 * Static file helpers that catch every Throwable and report failure through the return value:
 * false, null, an empty array or the initial string. readFileBytes differs, closing its streams
 * and rethrowing. Each helper closes what it opened through closeQuietly, which ignores null and
 * any error on close.
 */
package com.tencent.turingfd.sdk.qps;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Dorado  {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {

            }
        }
    }

    public static String readFirstLine(File file) {
        String str = "";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            // On an empty file readLine returns null, so the result is null rather than ""; ""
            // comes back only when opening or reading fails.
            str = bufferedReader.readLine();
            closeQuietly(bufferedReader);
        } catch (Throwable e) {
            if (bufferedReader == null) {
                return str;
            }
            closeQuietly(bufferedReader);
            return str;
        }
        return str;
    }

    public static boolean writeBytes(String filePath, byte[] data) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // FileOutputStream truncates an existing file, so the data replaces old contents; true
            // is returned once flush succeeds, even if the later close fails.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(filePath));
            bufferedOutputStream.write(data);
            bufferedOutputStream.flush();
        } catch (Throwable e) {
            closeQuietly(bufferedOutputStream);
            return false;
        }
        closeQuietly(bufferedOutputStream);
        return true;
    }

    public static byte[] readFileFully(String filePath) {
        byte[] bytes;
        RandomAccessFile randomAccessFile = null;
        File file = new File(filePath);
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            long length = randomAccessFile.length();
            // The cast catches files too long for an array: a length of 2147483648 becomes
            // -2147483648, the comparison fails and the thrown IOException turns into an empty
            // array, as does a missing file.
            int size = (int) length;
            if (size == length) {
                bytes = new byte[size];
                randomAccessFile.readFully(bytes);
            } else {
                throw new IOException("");
            }
        } catch (Throwable e) {
            bytes = new byte[0];
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Returns at most maxLength bytes from the start of the file, or null when the file is
     * missing, empty or unreadable.
     */
    public static byte[] readFileBytesLimit(String str, int maxLength) {
        File file = new File(str);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        byte[] result;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[maxLength];
            int total = 0;
            // read may return fewer bytes than asked, so the loop fills until the buffer is full
            // or the stream ends; with maxLength 8 a 5-byte file gives a 5-byte copy and a 20-byte
            // file its first 8 bytes.
            do {
                int read = fileInputStream.read(buffer, total, maxLength - total);
                if (read == -1) {
                    break;
                }
                total += read;
            } while (total < maxLength);
            // maxLength 0 asks read for zero bytes, so total stays 0 and null is returned; a
            // negative maxLength fails at allocation and also yields null.
            if (total == 0) {
                closeQuietly(fileInputStream);
                return null;
            }
            if (total < maxLength) {
                result = new byte[total];
                System.arraycopy(buffer, 0, result, 0, total);
            } else {
                result = buffer;
            }
        } catch (Throwable e) {
            closeQuietly(fileInputStream);
            return null;
        }
        closeQuietly(fileInputStream);
        return result;
    }

    public static byte[] readFileBytes(String str) throws Throwable {
        byte[] bytes;
        ByteArrayOutputStream byteArrayOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(str);
            // available() only sizes the initial buffer; the loop reads 4096-byte chunks until end
            // of stream, so the result holds the whole file.
            byteArrayOutputStream = new ByteArrayOutputStream(fileInputStream.available());
            byte[] buffer = new byte[4096];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (-1 == read) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byte[] toByteArray = byteArrayOutputStream.toByteArray();
            if (toByteArray == null) {
                toByteArray = "".getBytes();
            }
            bytes = toByteArray;
        } catch (Throwable e) {
            closeQuietly(fileInputStream);
            closeQuietly(byteArrayOutputStream);
            throw e;
        }
        closeQuietly(fileInputStream);
        closeQuietly(byteArrayOutputStream);
        return bytes;
    }

    /**
     * A missing file counts as deleted. Children are deleted first and their results ignored; if
     * any child remains, the directory's own delete returns false. If listFiles returns null, only
     * the directory itself is tried.
     */
    public static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    deleteRecursively(child);
                }
            }
            try {
                return file.delete();
            } catch (Throwable e) {
                return false;
            }
        } else {
            try {
                return file.delete();
            } catch (Throwable e) {
                return false;
            }
        }
    }
}
