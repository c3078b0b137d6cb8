/*
 * Runs the per-source scanners and presents their results as merged groups. scanAll and
 * scanWithoutExternal each queue one job on this manager's single-thread executor. That job starts
 * every scanner on its own thread, waits on a latch that each scanner counts down once, and then
 * calls the caller's callback. Results live in static lists inside the scanner classes, so the
 * static getters here read whatever the latest scans left. The merging getters combine them in a
 * fixed order: WeChatFileScanner, WeworkFileScanner, QqFileScanner, ExternalFileScanner,
 * FileScanner. remove sends a deleted item back to the scanner list it came from, chosen by its
 * from and fileType fields.
 */
package com.tencent.belnonor.filescanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileScanManager {
    /**
     * Caller-facing completion hook, called once per scan request after the scanners report. It is
     * a different type from the top-level ScanCallback the scanners take. Inside this class the
     * simple name means this nested one, which is why the scan methods spell the other out in
     * full.
     */
    public interface ScanCallback {
        void onComplete();
    }

    /**
     * One worker thread, so scan requests queue here. Each job blocks on its latch until its
     * scanners report, so a later request starts only after the earlier one's callback has run or
     * its wait was interrupted.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    // from: 1 WeChat, 2 WeChat Work, 3 QQ, 4 rule-based scan, anything else external storage.
    // fileType 1-5 are documents, 7 is audio, the rest go to the remaining list.
    public static void remove(LocalFileInfo f) {
        // The outer switch picks the scanner class by source and the inner one picks its list by
        // type. ArrayList.remove matches with equals and does nothing when the item is absent, so
        // an item whose from or fileType differs from where it was stored stays in place. Example:
        // from 3 with fileType 6 falls to the default branch and goes to
        // QqFileScanner.removeOtherFile.
        switch (f.from) {
            case 1:
                switch (f.fileType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        WeChatFileScanner.removeDocumentFile(f);
                    }
                    break;
                    case 7: {
                        WeChatFileScanner.removeAudioFile(f);
                    }
                    break;
                    default: {
                        WeChatFileScanner.removeArchiveFile(f);
                    }
                }
                break;
            case 2:
                switch (f.fileType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        WeworkFileScanner.removeDocumentFile(f);
                    }
                    break;
                    case 7: {
                        WeworkFileScanner.removeAudioFile(f);
                    }
                    break;
                    default: {
                        WeworkFileScanner.removeOtherFile(f);
                    }
                }
                break;
            case 3:
                switch (f.fileType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        QqFileScanner.removeDocumentFile(f);
                    }
                    break;
                    case 7: {
                        QqFileScanner.removeAudioFile(f);
                    }
                    break;
                    default: {
                        QqFileScanner.removeOtherFile(f);
                    }
                }
                break;
            case 4:
                switch (f.fileType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        FileScanner.removePrimary(f);
                    }
                    break;
                    case 7: {
                        FileScanner.removeSecondary(f);
                    }
                    break;
                    default: {
                        FileScanner.removeOther(f);
                    }
                }
                break;
            // Any from value other than 1 to 4, including 0 and negatives, lands here.
            default:
                switch (f.fileType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        ExternalFileScanner.removeDocumentFile(f);
                    }
                    break;
                    case 7: {
                        ExternalFileScanner.removeAudioFile(f);
                    }
                    break;
                    default: {
                        ExternalFileScanner.removeArchiveFile(f);
                    }
                    break;
                }
                break;
        }
    }

    /**
     * Same flow as scanAll minus ExternalFileScanner: four scanners and a latch of four. Returns
     * at once; the work runs on the manager's executor, and the callback fires on that executor's
     * thread.
     */
    public void scanWithoutExternal(
            final ScanCallback callback,
            final List<ScanPathRule> scanDirRules,
            final List<ScanPathRule> scanDirRulesNewLauncher,
            final List<String> ignorePatterns,
            final List<String> extendPatterns) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The count must equal the number of scanners started below, four here. Each
                // scanner must call onComplete exactly once; one that never reports leaves await
                // blocked and the callback never runs.
                final CountDownLatch latch = new CountDownLatch(4);
                final com.tencent.belnonor.filescanner.ScanCallback onComplete = new com.tencent.belnonor.filescanner.ScanCallback() {
                    @Override
                    public void onComplete() {
                        latch.countDown();
                    }
                };

                // WeChatFileScanner.scan and WeworkFileScanner.scan only post work to an executor
                // and return, so these threads end quickly. Completion is tracked by the latch,
                // not by thread exit.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new WeChatFileScanner(extendPatterns).scan(onComplete);
                    }
                }).start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new WeworkFileScanner(extendPatterns).scan(onComplete);
                    }
                }).start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new QqFileScanner(extendPatterns).scan(onComplete);
                    }
                }).start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new FileScanner(scanDirRules, ignorePatterns, extendPatterns).scan(onComplete);
                    }
                }).start();

                try {
                    // If this wait is interrupted, the finally block still calls back. The
                    // callback can then run before all scanners have reported, while the static
                    // lists are still being filled.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Returns at once after queueing the job. The five scanners run in parallel and fill their own
     * static lists; the callback runs on the manager's executor thread after all five have called
     * onComplete.
     */
    public void scanAll(
            final ScanCallback callback,
            final List<ScanPathRule> scanDirRules,
            final List<ScanPathRule> scanDirRulesNewLauncher,
            final List<String> ignorePatterns,
            final List<String> extendPatterns) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // One count per scanner started below; adding or dropping a scanner means changing
                // this number to match, or await never returns.
                final CountDownLatch latch = new CountDownLatch(5);
                final com.tencent.belnonor.filescanner.ScanCallback onComplete = new com.tencent.belnonor.filescanner.ScanCallback() {
                    @Override
                    public void onComplete() {
                        latch.countDown();
                    }
                };

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new WeChatFileScanner(extendPatterns).scan(onComplete);
                    }
                }).start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new WeworkFileScanner(extendPatterns).scan(onComplete);
                    }
                }).start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new QqFileScanner(extendPatterns).scan(onComplete);
                    }
                }).start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new FileScanner(scanDirRules, ignorePatterns, extendPatterns).scan(onComplete);
                    }
                }).start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // ExternalFileScanner gets a fresh list holding both rule sets, base rules
                        // first, so the caller's lists are not modified. A null list is skipped
                        // and duplicates are kept. Example: 2 base rules and 3 new-launcher rules
                        // give a list of 5 in that order.
                        List<ScanPathRule> rulesOfLauncher = new ArrayList<>();
                        if (scanDirRules != null) {
                            rulesOfLauncher.addAll(scanDirRules);
                        }
                        if (scanDirRulesNewLauncher != null) {
                            rulesOfLauncher.addAll(scanDirRulesNewLauncher);
                        }

                        new ExternalFileScanner(rulesOfLauncher, ignorePatterns, extendPatterns).scan(onComplete);
                    }
                }).start();

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Sum of each source's own count. WeChatFileScanner.getTotalCount adds only its document,
     * audio and archive lists, so its otherFiles list is not counted. Example: 3 + 0 + 5 + 10 + 2
     * gives 20.
     */
    public static int getTotalCount() {
        return QqFileScanner.getTotalCount() +
                WeworkFileScanner.getTotalCount() +
                WeChatFileScanner.getTotalCount() +
                ExternalFileScanner.getTotalCount() +
                FileScanner.totalCount();
    }

    /**
     * Builds a new list on each call, so callers may change it freely, but the LocalFileInfo
     * objects are the same ones the scanners hold. FileScanner's primary list counts as documents
     * here, matching the fileType 1-5 branch in remove.
     */
    public static ArrayList<LocalFileInfo> getDocumentFiles() {
        ArrayList<LocalFileInfo> documentFiles = new ArrayList<>();
        documentFiles.addAll(WeChatFileScanner.getDocumentFiles());
        documentFiles.addAll(WeworkFileScanner.getDocumentFiles());
        documentFiles.addAll(QqFileScanner.getDocumentFiles());
        documentFiles.addAll(ExternalFileScanner.getDocumentFiles());
        documentFiles.addAll(FileScanner.getPrimaryFiles());
        return documentFiles;
    }

    /**
     * FileScanner's secondary list is grouped as audio, as in the fileType 7 branch of remove.
     */
    public static ArrayList<LocalFileInfo> getAudioFiles() {
        ArrayList<LocalFileInfo> audioFiles = new ArrayList<>();
        audioFiles.addAll(WeChatFileScanner.getAudioFiles());
        audioFiles.addAll(WeworkFileScanner.getAudioFiles());
        audioFiles.addAll(QqFileScanner.getAudioFiles());
        audioFiles.addAll(ExternalFileScanner.getAudioFiles());
        audioFiles.addAll(FileScanner.getSecondaryFiles());
        return audioFiles;
    }

    /**
     * For WeChatFileScanner and ExternalFileScanner the third group is their archive list;
     * WeChatFileScanner's separate otherFiles list is not read here.
     */
    public static ArrayList<LocalFileInfo> getOtherFiles() {
        ArrayList<LocalFileInfo> otherFiles = new ArrayList<>();
        otherFiles.addAll(WeChatFileScanner.getArchiveFiles());
        otherFiles.addAll(WeworkFileScanner.getOtherFiles());
        otherFiles.addAll(QqFileScanner.getOtherFiles());
        otherFiles.addAll(ExternalFileScanner.getArchiveFiles());
        otherFiles.addAll(FileScanner.getOtherFiles());
        return otherFiles;
    }

    public static int getWeChatCount() {
        return WeChatFileScanner.getTotalCount();
    }

    public static int getWeworkCount() {
        return WeworkFileScanner.getTotalCount();
    }

    public static int getQqCount() {
        return QqFileScanner.getTotalCount();
    }

    /**
     * Unlike the merged getters, returns the scanner's live static list, not a copy. Changes by
     * the caller alter the stored results, and a running scan may add to it while it is read.
     */
    public static ArrayList<LocalFileInfo> getWeChatArchiveFiles() {
        return WeChatFileScanner.getArchiveFiles();
    }

    /**
     * Also the live list, with the same caveats as the archive getter.
     */
    public static ArrayList<LocalFileInfo> getWeChatDocumentFiles() {
        return WeChatFileScanner.getDocumentFiles();
    }

    /**
     * Returns a new list built under WeChatFileScanner's class lock; the cutoff rule is in
     * WeChatFileScanner.isOlderThan.
     */
    public static ArrayList<LocalFileInfo> getWeChatFilesOlderThan(int days) {
        return WeChatFileScanner.getFilesOlderThan(days);
    }
}
