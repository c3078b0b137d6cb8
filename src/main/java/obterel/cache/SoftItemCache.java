/*
 * Stores app records as delimited text in files under one directory on external storage, passing
 * each file's UTF-8 bytes through EncryptTool's default-key encrypt on write and decrypt on read.
 * Two record formats share the private readFile/writeFile pair: SoftItem records kept in the
 * apk_md5 file, and LocalAppInfo records at a path the caller chooses. Each record is a run of
 * fields that each end in ';', and records are joined by ','. Readers split on ',' and then on
 * ';', and drop records whose field count is wrong. The public methods are synchronized on the
 * instance, so they only serialize callers that share one object.
 */
package obterel.cache;

import app.util.Md5Utils;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SoftItemCache {
    /**
     * storage dir of SOFT_CONFIG
     */
    private static final String storageDir = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator
            + "belnonor" + File.separator + "softconfig";

    /**
     * 软件部分缓存文件名 <br>
     * 1. updates | recommend | recycle | apk_md5<br>
     * 2. ignore_recommend | ignore_recommend_index<br>
     */
    private static final String softName = "updates.dat";

    private static final String recommendName = "recommend.dat";

    private static final String recycleName = "recycle.dat";

    private static final String ignoreRecommendName = "ignore_recommend.dat";

    private static final String ignoreRecommendIndexName = "ignore_recommend_index.dat";

    /**
     * Each path joins storageDir with the md5HexUtf8 of a plain name, so the file on disk carries
     * the hash and not the readable name. Within this class only apkMd5Path and
     * ignoreRecommendIndexPath are written; readAppInfos and writeAppInfos take their path from
     * the caller.
     */
    public static final String updatesPath = storageDir + File.separator
            + Md5Utils.md5HexUtf8(softName);

    public static final String recommendPath = storageDir + File.separator
            + Md5Utils.md5HexUtf8(recommendName);

    public static final String recyclePath = storageDir + File.separator
            + Md5Utils.md5HexUtf8(recycleName);

    public static final String ignoreRecommendPath = storageDir
            + File.separator + Md5Utils.md5HexUtf8(ignoreRecommendName);

    public static final String ignoreRecommendIndexPath = storageDir
            + File.separator
            + Md5Utils.md5HexUtf8(ignoreRecommendIndexName);

    /**
     * The hashed name here is "apk_md5" with no ".dat" suffix; this file holds the SoftItem
     * records handled by readSoftItems and writeSoftItems.
     */
    public static final String apkMd5Path = storageDir + File.separator
            + Md5Utils.md5HexUtf8("apk_md5");

    /**
     * Makes sure storageDir exists as a directory before anything is written. If a plain file
     * occupies that path, it is deleted and the directories are created in its place. The results
     * of mkdirs and delete are ignored, so a failure here only shows up later, when writeFile
     * prints an exception.
     */
    public SoftItemCache() {
        File dir = new File(storageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        } else if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
    }

    /**
     * read the history SoftItem from file
     */
    public synchronized HashMap<String, SoftItem> readSoftItems() {
        // A missing, undecryptable or empty file yields this empty map, never null.
        HashMap<String, SoftItem> sMap = new HashMap<String, SoftItem>();
        String content = readFile(apkMd5Path);

        if (TextUtils.isEmpty(content)) {
            return sMap;
        }

        // Records are separated by ','. String.split drops trailing empty pieces, and empty pieces
        // from ",," are skipped in the loop.
        String[] items = content.split(",");
        if (items == null || items.length == 0) {
            return sMap;
        }

        // The try wraps the whole loop, so a NumberFormatException from field 2 or 3 ends parsing.
        // Records read before the bad one stay in the map.
        try {
            for (String item : items) {
                if (TextUtils.isEmpty(item)) {
                    continue;
                }

                // The -1 limit keeps the trailing empty piece, which is why a good record counts 6
                // pieces rather than 5.
                String[] properties = item.split(";", -1);
                // That record splits into exactly 6 fields, the last one the empty text after the
                // trailing ";". Any other count means a malformed record, which is skipped.
                if (properties == null || properties.length != 6) {
                    continue;
                }

                SoftItem soft = new SoftItem();
                // writeSoftItems writes a null field as the text "null", and this turns it back
                // into null. The match ignores case, so a stored "NULL" also becomes null.
                if (properties[0] != null && properties[0].equalsIgnoreCase("null")) {
                    soft.name = null;
                } else {
                    soft.name = properties[0];
                }

                if (properties[1] != null && properties[1].equalsIgnoreCase("null")) {
                    soft.iconUrl = null;
                } else {
                    soft.iconUrl = properties[1];
                }

                // Numeric fields have no "null" check and are parsed directly. Text that is not a
                // number throws and ends the loop (see the try above).
                soft.installType = Integer.parseInt(properties[2]);
                soft.sizeBytes = Long.parseLong(properties[3]);

                if (properties[4] != null && properties[4].equalsIgnoreCase("null")) {
                    soft.shortDescription = null;
                } else {
                    soft.shortDescription = properties[4];
                }

                // The record's own name is the key, and a later record with the same name replaces
                // an earlier one. A name stored as "null" goes in under the null key, which
                // HashMap allows.
                sMap.put(soft.name, soft);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sMap;
    }

    /**
     * write the new SoftItem
     */
    public synchronized void writeSoftItems(HashMap<String, SoftItem> sMap) {
        // A null map leaves the existing file untouched.
        if (sMap == null) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        String sep1 = ";";
        String sep2 = ",";

        // The map key is not written; only p.name is, and readSoftItems rebuilds keys from it. A
        // null field is appended as the text "null". For example, name "com.a", iconUrl null,
        // installType 3, sizeBytes 1200 and description "x" give "com.a;null;3;1200;x;,".
        for (String name : sMap.keySet()) {
            SoftItem p = sMap.get(name);
            buffer.append(p.name).append(sep1);
            buffer.append(p.iconUrl).append(sep1);
            buffer.append(p.installType).append(sep1);
            buffer.append(p.sizeBytes).append(sep1);
            buffer.append(p.shortDescription).append(sep1);

            // Every record ends with ";,".
            buffer.append(sep2);
        }

        // Each call replaces the whole file with the current map.
        writeFile(apkMd5Path, buffer.toString());
    }

    /**
     * write the ignored recommend index list
     */
    public synchronized void writeIgnoreRecommendIndex(List<String> indexList) {
        // A null list leaves the file untouched. Each index is followed by ',', so ["2","5"] is
        // written as "2,5,".
        if (indexList == null) {
            return;
        }

        StringBuffer s = new StringBuffer();
        String sep = ",";
        for (String index : indexList) {
            s.append(index).append(sep);
        }

        writeFile(ignoreRecommendIndexPath, s.toString());
    }

    /**
     * write the installed appinfos
     */
    public synchronized void writeAppInfos(String comPath, List<LocalAppInfo> appInfos) {
        // A null list leaves the file untouched, and null entries are skipped in the loop.
        if (appInfos == null) {
            return;
        }

        StringBuffer content = new StringBuffer();
        String seperator = ";";
        String end = ",";

        for (LocalAppInfo appInfo : appInfos) {
            // Each permission is followed by "@@@", so [A, B] becomes "A@@@B@@@"; parseAppInfo
            // splits on the same marker.
            StringBuilder permContent = new StringBuilder();
            if (appInfo != null && appInfo.permissions != null) {
                for (String perm : appInfo.permissions) {
                    permContent.append(perm).append("@@@");
                }
            }
            if (appInfo != null) {
                // Text fields pass through encodeField so that none is empty, and numeric fields
                // are written as they are. The twelve ';'-terminated fields match the 12-field
                // check in parseAppInfo.
                content.append(encodeField(appInfo.getPackageName())).append(seperator);
                content.append(encodeField(appInfo.getAppName())).append(seperator);
                content.append(encodeField(appInfo.getInstallerPackage())).append(seperator);
                content.append(encodeField(permContent.toString())).append(seperator);
                content.append(encodeField(appInfo.getInstallSource())).append(seperator);
                content.append(appInfo.getUid()).append(seperator);
                content.append(encodeField(appInfo.getSignature())).append(seperator);
                content.append(appInfo.getRating()).append(seperator);
                content.append(appInfo.getFavorite()).append(seperator);
                content.append(appInfo.getSize()).append(seperator);
                content.append(encodeField(appInfo.getSourceDir())).append(seperator);
                content.append(encodeField(appInfo.getDataDir())).append(seperator);

                content.append(end);
            }
        }

        writeFile(comPath, content.toString());
    }

    /**
     * 打包时不能包含空域, 若域为空, 值为"null"
     */
    private String encodeField(String s) {
        // parseAppInfo uses split(";"), which drops trailing empty strings. An empty last field
        // would therefore lose its slot and fail the 12-field check, so it is written as "null" to
        // keep the slot. A real value of "null" cannot be told apart from an empty one and reads
        // back as "".
        if (TextUtils.isEmpty(s)) {
            return "null";
        } else {
            return s;
        }
    }

    /**
     * 打包时会将空域编码为"null", 若存在"null", 解码时删除
     */
    private String decodeField(String s) {
        // This turns both "" and "null" into "", so a field that was null when written reads back
        // as "" and not null.
        if (TextUtils.isEmpty(s) || s.equals("null")) {
            return "";
        } else {
            return s;
        }
    }

    /**
     * encrypt the content and write it to the file
     */
    private void writeFile(String filePath, String content) {
        byte[] binary = null;

        try {
            // If UTF-8 encoding throws, binary stays null and the check below skips the write.
            binary = EncryptTool.encryptBytesWithDefaultKey(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        // If encryption yields null, nothing is written and the previous file stays as it was.
        if (binary == null) {
            return;
        }

        FileOutputStream file = null;

        try {

            File f = new File(filePath);

            // Without append, FileOutputStream truncates the file first. Any exception is printed
            // and swallowed, so the caller is never told the write failed.
            file = new FileOutputStream(f);
            file.write(binary);
            file.flush();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released even when write or flush throws.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * read the installed appInfos from file
     */
    public synchronized ArrayList<LocalAppInfo> readAppInfos(String comPath) {
        // A missing, empty or undecryptable file yields an empty list, never null.
        ArrayList<LocalAppInfo> list = new ArrayList<LocalAppInfo>();
        String content = readFile(comPath);
        if (TextUtils.isEmpty(content)) {
            return list;
        }

        return parseAppInfos(content);
    }

    /**
     * @see this method will not throw any exception
     */
    private ArrayList<LocalAppInfo> parseAppInfos(String content) {
        ArrayList<LocalAppInfo> list = new ArrayList<LocalAppInfo>();

        String[] items = content.split(",");
        if (items == null || items.length == 0) {
            return list;
        }

        // A record that fails to parse comes back as null and is dropped alone. Unlike
        // readSoftItems, one bad record does not stop the rest.
        for (String item : items) {
            LocalAppInfo info = parseAppInfo(item);
            if (info != null) {
                list.add(info);
            }
        }

        return list;
    }

    /**
     * @see this method will not throw any exception
     */
    private LocalAppInfo parseAppInfo(String item) {
        LocalAppInfo info = null;
        try {
            if (TextUtils.isEmpty(item)) {
                return null;
            }

            // With no limit, the trailing empty piece after the last ';' is dropped.
            // "p;n;i;perm;s;10050;sig;4.5;true;2048;/src;/data;" therefore splits into exactly 12
            // elements.
            String[] properties = item.split(";");
            if (properties == null || properties.length != 12) {
                return null;
            }

            info = new LocalAppInfo();

            info.setPackageName(decodeField(properties[0]));
            info.setAppName(decodeField(properties[1]));
            info.setInstallerPackage(decodeField(properties[2]));

            String permContent = decodeField(properties[3]);
            // An empty permission field becomes an empty ArrayList rather than null.
            if (TextUtils.isEmpty(permContent)) {

                ArrayList<String> list = new ArrayList<String>();
                info.setPermissions(list);
            } else {
                String seperator = "@@@";
                // "A@@@B@@@" splits into [A, B]. Arrays.asList returns a fixed-size list, so
                // adding to or removing from these permissions throws
                // UnsupportedOperationException, unlike the ArrayList in the empty branch.
                String[] perms = permContent.split(seperator);
                List<String> perm = Arrays.asList(perms);
                info.setPermissions(perm);
            }

            info.setInstallSource(decodeField(properties[4]));
            // The numeric and boolean fields skip decodeField. Boolean.parseBoolean gives false
            // for anything other than "true" (any case) and never throws, while the other parse
            // calls throw on bad text.
            info.setUid(Integer.parseInt(properties[5]));
            info.setSignature(decodeField(properties[6]));
            info.setRating(Float.parseFloat(properties[7]));
            info.setFavorite(Boolean.parseBoolean(properties[8]));
            info.setSize(Long.parseLong(properties[9]));
            info.setSourceDir(decodeField(properties[10]));
            info.setDataDir(decodeField(properties[11]));

        } catch (Throwable e) {
            info = null;
        }

        return info;
    }

    /**
     * read the file for content
     */
    private String readFile(String filePath) {
        // A missing file gives null.
        File filter_file = new File(filePath);
        if (!filter_file.exists()) {
            return null;
        }

        FileInputStream inputStream = null;
        ByteArrayOutputStream content = null;
        String str = null;
        try {
            inputStream = new FileInputStream(filter_file);
            content = new ByteArrayOutputStream();
            // The whole file is gathered into memory in 1024-byte chunks because decryption works
            // on the complete byte array.
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                content.write(buffer, 0, length);
            }

            byte[] data = content.toByteArray();
            if (data != null) {
                byte[] algo_data = EncryptTool.decryptBytesWithDefaultKey(data);

                // If decryption yields null, the method returns null.
                if (algo_data != null) {
                    str = new String(algo_data, "UTF-8");
                }
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The two streams are closed in separate try blocks, so a failure closing one still
            // lets the other close.
            try {
                if (content != null)
                    content.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return str;
    }

}
