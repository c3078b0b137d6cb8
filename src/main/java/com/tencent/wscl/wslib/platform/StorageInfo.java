package com.tencent.wscl.wslib.platform;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The phone's storage and processor speed as the download reports describe them.
 */
public final class StorageInfo {

    private StorageInfo() {
    }

    /** Free space of the external storage. */
    public static class Stats {
        public long availableBytes;
    }

    /** A storage's size: first the total, second the available bytes. */
    public static class SizeInfo {
        public long first;
        public long second;
    }

    public static void fill(Stats stats) {
        SizeInfo info = new SizeInfo();
        fillExternalStorage(info);
        stats.availableBytes = info.second;
    }

    public static void fillInternalStorage(SizeInfo info) {
        fillFrom(Environment.getDataDirectory(), info);
    }

    public static void fillExternalStorage(SizeInfo info) {
        fillFrom(Environment.getExternalStorageDirectory(), info);
    }

    private static void fillFrom(File dir, SizeInfo info) {
        try {
            StatFs fs = new StatFs(dir.getPath());
            info.first = fs.getBlockCountLong() * fs.getBlockSizeLong();
            info.second = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            // the storage is not mounted
            info.first = 0;
            info.second = 0;
        }
    }

    /** The highest frequency of the first core in kHz, or "". */
    public static String getCpuFrequency() {
        return readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line != null ? line.trim() : "";
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(reader);
        }
    }

    private static void closeQuietly(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
