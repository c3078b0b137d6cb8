/*
 * Keeps one plain-text cache file of call log IDs under the app's files directory, tagged with the
 * account that wrote it. cacheCallLog2 replaces the file with the current account name on the
 * first line and one non-empty ID on each following line. getCallLogCache2 reads the IDs back only
 * when that first line equals the current account. Neither method throws: I/O errors are logged
 * and become a skipped write or a null result.
 */
package calllog;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import account.AccountInfo2;
import app.AppContext;

/**
 * 通话记录备份本地cache读写工具类
 */
public class CallLogCache {
    // ========================================================
    // TAG
    // ========================================================
    private static final String TAG = "a";

    // ========================================================
    // Constants
    // ========================================================
    private static final String CACHE_FILE_PATH = AppContext.context.getFilesDir().getAbsolutePath()
            + File.separator + "calllog" + File.separator + "calllog_backup_cache";

    // ========================================================
    // Constructors
    // ========================================================
    private CallLogCache() {
    }

    // ========================================================
    // Methods
    // ========================================================

    /**
     * 缓存callLogIDList，首行记录当前账号
     * @param callLogIDList
     */
    public static void cacheCallLog2(List<String> callLogIDList) {
        // A null or empty list writes nothing, so an older cache file stays as it was and a later
        // read can still return its IDs.
        if (callLogIDList != null && callLogIDList.size() > 0) {
            FileLog.logInfo(TAG, "cacheCallLog() callLogIDList.size = " + (callLogIDList.size()));
            BufferedWriter bufferedWriter = null;
            FileWriter fileWriter = null;

            try {
                File cacheFile = new File(CACHE_FILE_PATH);
                // A missing path, or one that exists but is not a regular file, leads to creating
                // the parent directories and an empty file. If the path is a directory, the
                // FileWriter below throws and the catch logs it.
                if (!cacheFile.exists() || (cacheFile.exists() && !cacheFile.isFile())) {
                    boolean dirRetCode = cacheFile.getAbsoluteFile().getParentFile().mkdirs();
                    boolean fileRetCode = cacheFile.createNewFile();
                    FileLog.logInfo(TAG, "cacheCallLog dirRetCode:fileRetCode = " + dirRetCode + ":" + fileRetCode);
                }
                // FileWriter without an append flag truncates the file, so each call replaces the
                // whole cache rather than adding to it.
                fileWriter = new FileWriter(cacheFile);
                bufferedWriter = new BufferedWriter(fileWriter);

                // 记录当前缓存属于哪个账号
                String curAccount = AccountInfo2.getInstance().getAccount();
                // A null account is stored as an empty first line, which getCallLogCache2 treats
                // as no usable cache.
                if (curAccount == null) {
                    curAccount = "";
                }
                FileLog.logInfo(TAG, "account = " + curAccount);
                bufferedWriter.write(curAccount);
                bufferedWriter.newLine();

                // 记录非空的callLogID
                for (String callLogID : callLogIDList) {
                    // Empty and null IDs are dropped: ["11", "", null, "12"] is written as the
                    // account line followed by 11 and 12.
                    if (!TextUtils.isEmpty(callLogID)) {
                        bufferedWriter.write(callLogID);
                        bufferedWriter.newLine();
                    }
                }
                // Truncation already happened when the writer opened, so a failure here or earlier
                // leaves an empty or partly written file.
                bufferedWriter.flush();

            } catch (Exception e) {
                e.printStackTrace();
                FileLog.logError(TAG, "cacheCallLog() e = " + e.getMessage());
            } finally {
                // Each close is guarded on its own, so a failing close does not skip the other.
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            FileLog.logInfo(TAG, "\u65e0\u65b0\u589eCallLog\uff0c\u6240\u4ee5\u65e0\u9700Cache");
        }
    }

    /**
     * 返回当前账号缓存的callLogID列表，账号不一致时返回null
     * @return callLogID列表
     */
    public static List<String> getCallLogCache2() {

        FileLog.logInfo(TAG, "getCallLogCache()");
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        List<String> callLogIDList = new ArrayList<String>();

        try {

            File cacheFile = new File(CACHE_FILE_PATH);
            // No regular file at the path means nothing was cached, reported as null rather than
            // an empty list.
            if (!cacheFile.exists() || (cacheFile.exists() && !cacheFile.isFile())) {
                return null;
            }
            fileReader = new FileReader(cacheFile);
            bufferedReader = new BufferedReader(fileReader);

            // 判断当前的账号是否曾缓存
            String preAccount = bufferedReader.readLine();

            // readLine gives null for an empty file and "" for a blank first line; both end here
            // with null.
            if (TextUtils.isEmpty(preAccount)) {
                FileLog.logInfo(TAG, "current account name == null");
                return null;
            }
            FileLog.logInfo(TAG, "current account name = " + preAccount);
            String curAccount = AccountInfo2.getInstance().getAccount();
            if (TextUtils.isEmpty(curAccount)) {
                return null;
            }
            FileLog.logInfo(TAG, "curAccount = " + curAccount);

            // Only an exact, case-sensitive match lets the IDs through; a cache from another
            // account is ignored but not deleted.
            if (preAccount.equals(curAccount)) {
                FileLog.logInfo(TAG, "save account name equals current account name");
            } else {
                FileLog.logInfo(TAG, "save account name NOT equals current account name");
                return null;
            }

            String callLogID;
            // Every remaining line becomes one entry in file order. A file of acc1, 101, 102 read
            // under account acc1 gives [101, 102]; a file holding only the account line gives an
            // empty list, not null.
            while ((callLogID = bufferedReader.readLine()) != null) {
                callLogIDList.add(callLogID);
            }

            return callLogIDList;

        } catch (Exception e) {
            e.printStackTrace();
            FileLog.logError(TAG, "cacheCallLog() e = " + e.getMessage());
            // Any read error is mapped to null, the same result as a missing or foreign cache.
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
