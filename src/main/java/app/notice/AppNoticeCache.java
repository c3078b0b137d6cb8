/*
 * Persists a list of notices as one text file on external storage and reads it back. Records end
 * with "@@", and fields are joined by "##" in a fixed order: package, title, description, button
 * text, extra info, label, jump type, jump URL. Empty fields are written as a single space so
 * splitting keeps every position, and loading turns that space back into an empty string. The icon
 * is not stored.
 */
package app.notice;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppNoticeCache {

    /**
     * Fixed location under the external storage root; saveNotices creates the parent directory
     * when needed.
     */
    private static String cacheFilePath = Environment.getExternalStorageDirectory().getPath() + "/belnonor/appnotic/app.cache";

    /**
     * Overwrites the whole file with the given list. For example, package p with only title t and
     * jump type 0 becomes "p##t## ## ## ## ##0## @@". A null packageName is written as the text
     * null, since it skips emptyToSpace.
     */
    public static void saveNotices(List<AppNoticeInfo> appNoticeInfolist) {
        File file = new File(cacheFilePath);
        if (file.exists()) {
            file.delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            // A creation failure is only logged; the FileWriter below still tries to open the
            // file.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (AppNoticeInfo item : appNoticeInfolist) {
            String value = item.packageName + "##"
                    + emptyToSpace(item.title) + "##" + emptyToSpace(item.description) + "##" + emptyToSpace(item.buttonText)
                    + "##" + emptyToSpace(item.extraInfo) + "##" + emptyToSpace(item.label)
                    + "##" + emptyToSpace(String.valueOf(item.jumpType)) + "##" + emptyToSpace(item.jumpUrl);
            stringBuilder.append(value + "@@");
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(stringBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the file written by saveNotices; a missing or unreadable file gives an empty list.
     */
    public static List<AppNoticeInfo> loadNotices() {
        File file = new File(cacheFilePath);
        String content = readFirstLine(file);
        List<AppNoticeInfo> appNoticeInfolist = new ArrayList<AppNoticeInfo>();
        if (TextUtils.isEmpty(content)) {
            return appNoticeInfolist;
        }

        // split drops trailing empty strings, so the final "@@" adds no extra record.
        String[] kvs = content.split("@@");

        for (String kvs1 : kvs) {
            String kvsItem = kvs1;
            if (StringUtil.isBlank(kvsItem)) {
                continue;
            }
            String[] items = kvsItem.split("##");
            // Records with fewer than six fields are skipped. A record with exactly six fields
            // loads without jump data, leaving jumpType 0 and jumpUrl null.
            if (items == null || items.length <= 5) {
                continue;
            }
            AppNoticeInfo appNoticeInfo = new AppNoticeInfo();
            appNoticeInfo.packageName = spaceToEmpty(items[0]);
            appNoticeInfo.title = spaceToEmpty(items[1]);
            appNoticeInfo.description = spaceToEmpty(items[2]);
            appNoticeInfo.buttonText = spaceToEmpty(items[3]);
            appNoticeInfo.extraInfo = spaceToEmpty(items[4]);
            appNoticeInfo.label = spaceToEmpty(items[5]);
            if (items.length > 6) {
                try {
                    // A jump type that is not an integer drops the whole record; a stored space
                    // becomes "" and fails the same way.
                    appNoticeInfo.jumpType = Integer.valueOf(spaceToEmpty(items[6]));
                } catch (NumberFormatException e) {
                    continue;
                }
                appNoticeInfo.jumpUrl = spaceToEmpty(items[7]);
            }
            appNoticeInfolist.add(appNoticeInfo);
        }

        return appNoticeInfolist;
    }

    /**
     * Despite its name, reads the entire file, not just the first line. Any exception, including a
     * missing file, yields an empty string.
     */
    private static String readFirstLine(File file) {
        String result = "";
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];
            int count;
            while ((count = bufferedReader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
            result = builder.toString();
            bufferedReader.close();
            inputStream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Writing a space instead of nothing keeps trailing empty fields from being dropped by split
     * on load.
     */
    private static String emptyToSpace(String value) {
        if (TextUtils.isEmpty(value)) {
            value = " ";
        }
        return value;
    }

    /**
     * Inverse of emptyToSpace; a real value of exactly one space also comes back empty.
     */
    private static String spaceToEmpty(String value) {
        if (value.equals(" ")) {
            value = "";
        }
        return value;
    }
}
