/*
 * Finds files from source 1 with types 1-4 that were modified 150 to 180 days before today and are
 * neither uploading nor backed up. run can post a scanning event, then waits 800 ms and copies a
 * fresh FileListCache reload. It filters that copy, posts a HEALTHY or UNHEALTHY state, sorts the
 * matches oldest first and hands them to FileListCache. isInExpireWindow and daysUntilExpire both
 * measure from today at midnight.
 */
package filecheck;

import com.tencent.belnonor.file.checker.CheckItem;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import filecache.FileListCache;
import org.greenrobot.eventbus.EventBus;
import scanevent.GeneralScanEvent;
import app.upload.FileUploadCenter;
import app.util4.CollectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 过期文件扫描
 */
public class ExpiredFileScanner implements Runnable {
    /**
     * The four int factors multiply to 15,552,000 for 180 days, which fits in an int; the 1000L
     * then widens the product to long before it could overflow.
     */
    public static long maxAgeMillis = 180 * 24 * 60 * 60 * 1000L; // 180 天前
    public static long minAgeMillis = 150 * 24 * 60 * 60 * 1000L; // 150 天前
    public static long dayMillis = 24 * 60 * 60 * 1000L;

    private boolean postEvent;

    public ExpiredFileScanner(boolean postEvent) {
        this.postEvent = postEvent;
    }

    /**
     * Leaves postEvent false, so no events are posted.
     */
    public ExpiredFileScanner() {
    }

    @Override
    public void run() {
        CheckItem checkItem = new CheckItem("微信文件", CheckItem.CheckState.SCANNING);
        if (postEvent) {
            // 过期文件：（开始扫描）
            EventBus.getDefault().post(new GeneralScanEvent(checkItem));
        }
        try {
            Thread.sleep(800);
            List<LocalFileInfo> localFileInfos = new ArrayList<>();
            // Works on a copy, so a reload elsewhere cannot clear this list mid-loop.
            localFileInfos.addAll(FileListCache.reloadAllFiles());

            ArrayList<LocalFileInfo> fileInfos = new ArrayList<>();
            if (!CollectionUtils.isCollectionEmpty(localFileInfos) && localFileInfos.size() > 0) {
                for (int index = 0; index < localFileInfos.size(); index++) {
                    LocalFileInfo fileInfo = localFileInfos.get(index);
                    // isTargetType is passed the fileType, so only types 1-4 from source 1 are
                    // considered.
                    if (fileInfo != null && (fileInfo.from == 1 && isTargetType(fileInfo.fileType))) {

                        boolean pushSucceed = false;
                        boolean waitUpload = FileUploadCenter.getInstance().isUploading(fileInfo.path);
                        boolean resided = FileCheckHelper.isBackedUp(fileInfo);

                        // A file qualifies only when all three conditions hold; a file being
                        // uploaded or already backed up is excluded.
                        if (!resided && !waitUpload && isInExpireWindow(fileInfo.time)) {
                            pushSucceed = true;
                        }

                        if (pushSucceed) {
                            fileInfos.add(fileInfo);
                        }
                    }
                }
            }

            checkItem.state = fileInfos.size() == 0 ? CheckItem.CheckState.HEALTHY : CheckItem.CheckState
                    .UNHEALTHY;
            if (postEvent) {
                // 过期文件：（扫描完成）
                EventBus.getDefault().post(new GeneralScanEvent(checkItem));
            }

            // Sorts ascending by time, oldest first; a null entry compares equal to anything.
            Collections.sort(fileInfos, new Comparator() {
                @Override
                public int compare(Object o, Object o1) {
                    return compareTime((LocalFileInfo) o, (LocalFileInfo) o1);
                }

                public int compareTime(LocalFileInfo x, LocalFileInfo y) {
                    if (x == null || y == null) {
                        return 0;
                    }

                    return (x.time > y.time) ? 1 : ((x.time < y.time) ? -1 : 0);
                }

            });

            FileListCache.setRecentFiles(fileInfos);

            FileLog.logInfo("FileScanTest", "过期文件扫描完成: " + fileInfos.size());

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 是否为可进行对比之文件类型
     */
    public boolean isTargetType(int from) {
        // Accepts codes 1-4, which classifyFiles gives to Word, spreadsheet, presentation and PDF
        // files.
        return from == 4 || from == 3 || from == 1 || from == 2;
    }

    /**
     * base is today's midnight in the default time zone, with milliseconds not reset. Both bounds
     * are strict: a file 160 days before base passes, while one exactly 150 or 180 days before
     * does not.
     */
    public static boolean isInExpireWindow(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0); // anything 0 - 23
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long base = calendar.getTimeInMillis();
        return base - maxAgeMillis < time && base - minAgeMillis > time;
    }

    public static int daysUntilExpire(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long base = calendar.getTimeInMillis();

        // delta is how far the file lies past the 180-day mark, and partial days round up when
        // delta is positive. Example: a file 170.5 days before base gives delta 9.5 days, so 9 + 1
        // = 10.
        long delta = time - base + maxAgeMillis;  // 180 天前文件，刚好到今天为0
        return (int)(delta / dayMillis) + (delta % dayMillis != 0 ? 1 : 0);
    }
}
