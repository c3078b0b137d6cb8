package com.tencent.wscl.wslib.platform;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.AppContext;

/**
 * 文件操作辅助类
 * File helpers for paths, reads, writes, copies and deletes. None of them throws: failures are
 * logged and reported through the return value (false or null).
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    private static final int BUFFER_SIZE = 8192;

    /**
     * 外部存储是否已挂载（可读写）
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 应用内部文件目录的绝对路径，不带结尾的分隔符
     */
    public static String getInternalFilesDir() {
        return AppContext.context.getFilesDir().getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes one file. A missing file counts as deleted.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * Deletes the file or the directory with everything under it. A missing path counts as
     * deleted.
     */
    public static boolean deleteRecursively(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies the file, replacing the target. The target's parent directories are created.
     */
    public static boolean copyFile(String fromPath, String toPath) {
        if (fromPath == null || toPath == null) {
            return false;
        }
        File to = new File(toPath);
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            FileLog.logError(TAG, "copyFile " + e.toString());
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Writes the bytes to the path, replacing any content. Parent directories are created.
     */
    public static boolean writeFileBytes(String path, byte[] data) {
        if (path == null) {
            return false;
        }
        return writeFileBytes(new File(path), data, false);
    }

    /**
     * Writes the bytes to the file, appended to its content or replacing it.
     */
    public static boolean writeFileBytes(File file, byte[] data, boolean append) {
        if (file == null || data == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            FileLog.logError(TAG, "writeFileBytes " + e.toString());
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Appends the text and a line feed, in UTF-8.
     */
    public static boolean appendLine(String path, String line) {
        if (path == null || line == null) {
            return false;
        }
        return writeFileBytes(new File(path), (line + "\n").getBytes(StandardCharsets.UTF_8), true);
    }

    /**
     * Writes the bytes to a private file of the application (Context.openFileOutput), replacing
     * any content.
     */
    public static boolean writeInternalFile(Context context, String fileName, byte[] data) {
        if (context == null || fileName == null || data == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            FileLog.logError(TAG, "writeInternalFile " + e.toString());
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * The whole file, or null when it is missing or unreadable.
     */
    public static byte[] readFileBytes(String path) {
        if (path == null) {
            return null;
        }
        return readFileBytes(new File(path));
    }

    public static byte[] readFileBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (IOException e) {
            FileLog.logError(TAG, "readFileBytes " + e.toString());
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it is missing or unreadable.
     */
    public static String readFileText(String path) {
        byte[] data = readFileBytes(path);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Reads an asset of the application with a read buffer of the given size; null on failure.
     */
    public static byte[] readAssetBytes(String assetName, int bufferSize) {
        InputStream in = null;
        try {
            in = AppContext.context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[bufferSize > 0 ? bufferSize : BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            FileLog.logError(TAG, "readAssetBytes " + e.toString());
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * A UTF-8 line reader on the file, or null when it cannot be opened. The caller closes it.
     */
    public static BufferedReader openReader(File file) {
        if (file == null) {
            return null;
        }
        try {
            return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            FileLog.logError(TAG, "openReader " + e.toString());
            return null;
        }
    }

    /**
     * A reader on the file in the default charset, or null when it cannot be opened.
     */
    public static FileReader createFileReader(File file) {
        if (file == null) {
            return null;
        }
        try {
            return new FileReader(file);
        } catch (IOException e) {
            FileLog.logError(TAG, "createFileReader " + e.toString());
            return null;
        }
    }

    /**
     * A writer that replaces the file's content, or null when the file cannot be opened.
     */
    public static FileWriter createTruncatingWriter(File file) {
        if (file == null) {
            return null;
        }
        try {
            return new FileWriter(file, false);
        } catch (IOException e) {
            FileLog.logError(TAG, "createTruncatingWriter " + e.toString());
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                FileLog.logError(TAG, "close " + e.toString());
            }
        }
    }
}
