/*
 * Keeps a persisted list of "key;name;md5" strings under one shared-preferences key, so an md5 can
 * be recorded, dropped and listed for each key and file name pair. Each method reads the whole
 * list, edits it in memory and writes all of it back. Key and name are compared ignoring case.
 * Entries that split into too few fields are skipped and left in place.
 */
package com.tencent.belnonor.apps.goldscore;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import prefs.SharedPrefsSettings;

public class GoldFileMd5Store {

    private static final String TAG = "c";

    /**
     * Plain holder for one parsed entry; getFileMd5List fills all three fields from the first
     * three fields of the stored string.
     */
    public static class FileMd5Entry {
        public String fileKey;
        public String fileName;
        public String fileMd5;
    }

    /**
     * Stores or replaces the md5 for a key and name pair. If the first entry matching the pair
     * already holds an equal md5, nothing is written. Otherwise that entry is removed and the new
     * string is appended, so the list order follows the latest change. Example: with "a;b;X1"
     * stored, saveFileMd5("A", "B", "x1") matches ignoring case and returns early.
     */
    public static void saveFileMd5(String fileKey, String fileName, String fileMd5) {
        FileLog.logInfo(TAG, "saveFileMd5:" + fileKey + ":" + fileName + ":" + fileMd5);
        ArrayList<String> list = SharedPrefsSettings.getInstance().getStringList
                ("GOLD_ITEM_FiLE_MD5");
        if (null == list) {
            list = new ArrayList<String>();
        }
        String old = null;
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String value = iterator.next();
            // nullToEmpty lets split run on a null element. An entry needs at least a key and a
            // name to be compared; for a two-field entry the md5 is compared as empty.
            String[] valueArray = StringUtil.nullToEmpty(value).split(";");
            if (null == valueArray || valueArray.length < 2) {
                continue;
            }
            if (StringUtil.nullToEmpty(fileKey).equalsIgnoreCase(valueArray[0]) &&
                    StringUtil.nullToEmpty(fileName).equalsIgnoreCase(valueArray[1])) {
                if (StringUtil.nullToEmpty(fileMd5).equalsIgnoreCase(valueArray.length > 2 ? valueArray[2] : ""))
                    return;
                old = value;
                break;
            }
        }
        // TextUtils.isEmpty also covers the case where no match was found and old is still null.
        // list.remove drops the first element equal to old.
        if (!TextUtils.isEmpty(old)) {
            list.remove(old);
        }
        // Null arguments are appended as the text "null". Values must not contain ';', since that
        // is the field separator and would shift the fields when they are read back.
        StringBuilder info = new
                StringBuilder("").
                append(fileKey).
                append(";").
                append(fileName).
                append(";").
                append(fileMd5);
        list.add(info.toString());
        for (String value : list) {
            FileLog.logInfo(TAG, value);
        }
        SharedPrefsSettings.getInstance().putStringList("GOLD_ITEM_FiLE_MD5", list);
    }

    /**
     * Matches on key and name only, not on md5. Entries with fewer than three fields are never
     * matched here, although saveFileMd5 compares two-field entries. The loop does not break, so
     * with several matches old holds the last one, and only the first string equal to it is
     * removed.
     */
    public static void removeFileMd5(String fileKey, String fileName, String fileMd5) {

        FileLog.logInfo(TAG, "removeFileMd5:" + fileKey + ":" + fileName + ":" + fileMd5);
        ArrayList<String> list = SharedPrefsSettings.getInstance().getStringList
                ("GOLD_ITEM_FiLE_MD5");
        if (null == list) {
            list = new ArrayList<String>();
        }
        String old = null;
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String value = iterator.next();
            String[] valueArray = StringUtil.nullToEmpty(value).split(";");
            if (null == valueArray || valueArray.length < 3) {
                continue;
            }
            if (StringUtil.nullToEmpty(fileKey).equalsIgnoreCase(valueArray[0]) &&
                    StringUtil.nullToEmpty(fileName).equalsIgnoreCase(valueArray[1])) {
                old = value;
            }
        }
        if (!TextUtils.isEmpty(old)) {
            list.remove(old);
        }
        for (String value : list) {
            FileLog.logInfo(TAG, value);
        }
        // The list is written back even when no entry matched.
        SharedPrefsSettings.getInstance().putStringList("GOLD_ITEM_FiLE_MD5", list);
    }


    /**
     * Parses every stored entry that has at least three fields into a FileMd5Entry, in stored
     * order. Extra fields are ignored. A missing or empty store yields an empty list, never null.
     */
    public static List<FileMd5Entry> getFileMd5List() {
        FileLog.logInfo(TAG, "getFileMd5List");
        ArrayList<String> list = SharedPrefsSettings.getInstance().getStringList
                ("GOLD_ITEM_FiLE_MD5");
        if (null == list) {
            list = new ArrayList<String>();
        }
        List<FileMd5Entry> md5Entries = new ArrayList<FileMd5Entry>();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String value = iterator.next();
            FileLog.logInfo(TAG, value);
            String[] valueArray = StringUtil.nullToEmpty(value).split(";");
            if (null == valueArray || valueArray.length < 3) {
                continue;
            }
            FileMd5Entry entry = new FileMd5Entry();
            entry.fileKey = valueArray[0];
            entry.fileName = valueArray[1];
            entry.fileMd5 = valueArray[2];
            md5Entries.add(entry);
        }
        return md5Entries;
    }
}
