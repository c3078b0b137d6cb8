/*
 * Keeps a set of package names in one file on external storage, each name followed by "@@" on a
 * single line. appendNew writes only names not already stored, removeEntries rewrites the file
 * without the given names, and loadEntries reads them back. Every method synchronizes on the
 * class, so the read-modify-write inside each public method is not interleaved with other calls to
 * this class.
 */
package game.cache;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 游戏包名缓存，以单行文本保存在外部存储中
 */
public class NormeRiaCache {

    /**
     * Same directory as the notice cache, different file name.
     */
    private static String cacheFilePath = Environment.getExternalStorageDirectory().getPath() + "/belnonor/appnotic/game.cache";

    /**
     * Null or empty input does nothing. Each incoming name is compared only with names already on
     * file, not with other names in the same call. If none are new, the file is left untouched.
     */
    public synchronized static void appendNew(List<NormeRiaEntry> noticeEntries) {
        if (noticeEntries == null || noticeEntries.size() == 0) {
            return;
        }
        List<NormeRiaEntry> toApend = new ArrayList<NormeRiaEntry>();
        List<NormeRiaEntry> exists = loadEntries();
        for (NormeRiaEntry item : noticeEntries) {
            if (exists.size() == 0) {
                toApend.add(item);
                continue;
            }
            boolean found = false;
            for (NormeRiaEntry item2 : exists) {
                if (item2.packageName.equals(item.packageName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                toApend.add(item);
            }
        }
        if (toApend.size() == 0) {
            return;
        }

        File file = new File(cacheFilePath);
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        // 拼接
        for (NormeRiaEntry item : toApend) {
            String value = item.packageName + "@@";
            stringBuilder.append(value);
        }

        FileWriter writer = null;
        try {
            // Append mode extends the existing line instead of overwriting it.
            writer = new FileWriter(file, true);
            writer.write(stringBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes every stored entry whose package matches one in the list, then deletes the file and
     * writes the survivors back through appendNew. With the file gone, appendNew finds no existing
     * names and writes all of them; if none survive, no file is left.
     */
    public synchronized static void removeEntries(List<NormeRiaEntry> noticeEntries) {
        List<NormeRiaEntry> exists = loadEntries();
        for (NormeRiaEntry item : noticeEntries) {
            Iterator<NormeRiaEntry> iterator = exists.iterator();
            while (iterator.hasNext()) {
                NormeRiaEntry item3 = iterator.next();
                if (item3.packageName.equals(item.packageName)) {
                    iterator.remove();
                }
            }
        }

        File file = new File(cacheFilePath);
        if (file.exists()) {
            file.delete();
        }

        appendNew(exists);
    }

    public synchronized static List<NormeRiaEntry> loadEntries() {
        File file = new File(cacheFilePath);
        String content = readFirstLine(file);
        List<NormeRiaEntry> normeRiaEntries = new ArrayList<NormeRiaEntry>();
        if (TextUtils.isEmpty(content)) {
            return normeRiaEntries;
        }
        String[] kvs = content.split("@@");
        for (String kvs1 : kvs) {
            String kvsItem = kvs1;
            if (StringUtil.isBlank(kvsItem)) {
                continue;
            }
            NormeRiaEntry appNoticeInfo = new NormeRiaEntry();
            appNoticeInfo.packageName = decodeValue(kvsItem);
            normeRiaEntries.add(appNoticeInfo);
        }

        return normeRiaEntries;
    }

    private synchronized static String readFirstLine(File file) {
        String result = "";
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream));
            // Only the first line is read. For an empty file readLine returns null, which
            // loadEntries treats as empty.
            result = bufferedReader.readLine();
            bufferedReader.close();
            inputStream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Turns a lone space into an empty string; any other value is returned unchanged.
     */
    private synchronized static String decodeValue(String value) {
        if (value.equals(" ")) {
            value = "";
        }
        return value;
    }
}
