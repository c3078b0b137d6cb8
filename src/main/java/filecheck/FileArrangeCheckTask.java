/*
 * Runs the large, expired and rubbish file scans in turn, then counts how many files in each
 * result list are newer than a baseline and stores those counts in PrefsCache. The baseline is the
 * later of two stored moments, and each is set to the current time while it is still 0. The scan
 * tasks are invoked through run() on the calling thread, so their lists in FileListCache are
 * filled before being read.
 */
package filecheck;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import filecache.FileListCache;
import app.share.PrefsCache;

import java.util.ArrayList;

/**
 * 文件整理检查任务
 */

public class FileArrangeCheckTask implements Runnable {

  public FileArrangeCheckTask() {

  }

  @Override
  public void run() {

    long lastTimeArrageCheckFileOperateMoment = PrefsCache.getInstance().getLong
            ("LASTTIME_ARRANGE_CHECK_FILE_OPERATION_MOMENT", 0);
    long lastTimeArrageCheckFilePushMoment = PrefsCache.getInstance().getLong
            ("LASTTIME_ARRANGE_CHECK_FILE_PUSH_MOMENT", 0);

    // On a first run this stores the current time, so the baseline becomes now and only files with
    // a later time are counted.
    if (lastTimeArrageCheckFileOperateMoment == 0) {
      lastTimeArrageCheckFileOperateMoment = System.currentTimeMillis();
      PrefsCache.getInstance().putLong("LASTTIME_ARRANGE_CHECK_FILE_OPERATION_MOMENT",
          lastTimeArrageCheckFileOperateMoment);
    }

    if (lastTimeArrageCheckFilePushMoment == 0) {
      lastTimeArrageCheckFilePushMoment = System.currentTimeMillis();
      PrefsCache.getInstance().putLong("LASTTIME_ARRANGE_CHECK_FILE_PUSH_MOMENT",
          lastTimeArrageCheckFilePushMoment);
    }
    // Takes the later of the two moments, so a file must be newer than both to count.
    long beginTime = lastTimeArrageCheckFileOperateMoment > lastTimeArrageCheckFilePushMoment ?
        lastTimeArrageCheckFileOperateMoment : lastTimeArrageCheckFilePushMoment;
    LargeFileScanTask largeFileScanTask = new LargeFileScanTask();
    largeFileScanTask.run();
    ExpiredFileScanTask expiredFileScanTask = new ExpiredFileScanTask();
    expiredFileScanTask.run();
    RubbishFileScanTask rubbishFileScanTask = new RubbishFileScanTask();
    rubbishFileScanTask.run();

    // A list that its scan left unset is treated as empty.
    ArrayList<LocalFileInfo> bigFiles = FileListCache.getBigFiles() == null ? new
            ArrayList<LocalFileInfo>
            () : FileListCache.getBigFiles();
    ArrayList<LocalFileInfo> expireFiles = FileListCache.getExpireFiles() == null ? new
            ArrayList<LocalFileInfo>
            () : FileListCache.getExpireFiles();
    ArrayList<LocalFileInfo> rubbishFiles = FileListCache.getRubbishFiles() == null ? new
            ArrayList<LocalFileInfo>
            () : FileListCache.getRubbishFiles();
    // Reached only when both stored moments are negative, because zeros were replaced above; the
    // whole list sizes are then stored.
    if (beginTime <= 0) {
      PrefsCache.getInstance().putInt("LASTTIME_PUSH_NEWADD_BIGFILE_SIZE", bigFiles
          .size());
      PrefsCache.getInstance().putInt("LASTTIME_CLEANPUSH_NEWADD_EXPIREFILE_SIZE",
          expireFiles.size());
      PrefsCache.getInstance().putInt("LASTTIME_CLEANPUSH_NEWADD_RUBBISHFILE_SIZE",
          rubbishFiles.size());
    } else {
      // 统计起始时间之后新增的文件数
      int bigFileCount = 0;
      int expireFileCount = 0;
      int rubbisFileCount = 0;

      // One pass over the longest list with a bounds check per list, so each count is independent.
      // Example: sizes 3, 0, 5 loop five times, reading big files at 0-2 and rubbish files at 0-4.
      int length = Math.max(bigFiles.size(),
          Math.max(expireFiles.size(), rubbishFiles.size()));
      for (int index = 0; index < length; index++) {
        if (index < bigFiles.size()) {
          LocalFileInfo infos = bigFiles.get(index);
          if (infos != null && infos.time > beginTime) {
            bigFileCount++;
          }
        }
        if (index < expireFiles.size()) {
          LocalFileInfo infos = expireFiles.get(index);
          if (infos != null && infos.time > beginTime) {
            expireFileCount++;
          }
        }
        if (index < rubbishFiles.size()) {
          LocalFileInfo infos = rubbishFiles.get(index);
          if (infos != null && infos.time > beginTime) {
            rubbisFileCount++;
          }
        }

      }

      PrefsCache.getInstance().putInt("LASTTIME_PUSH_NEWADD_BIGFILE_SIZE",
        bigFileCount);
      PrefsCache.getInstance().putInt("LASTTIME_CLEANPUSH_NEWADD_EXPIREFILE_SIZE",
          expireFileCount);
      PrefsCache.getInstance().putInt("LASTTIME_CLEANPUSH_NEWADD_RUBBISHFILE_SIZE",
          rubbisFileCount);

    }
  }

}
