/*
 * Collects files whose time is later than a baseline and saves them one by one under a single
 * NewFileCacheStore key, after removing that key's previous entry. The baseline is the later of
 * two stored backup moments, and each is set to now while it is still 0.
 */
package filecheck;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import filecache.FileListCache;
import cache.NewFileCacheStore;
import app.share.PrefsCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewFileBackupTask implements Runnable {

	@Override
	public void run()  {
		// Copies the reloaded cache so that a concurrent reload cannot clear the list during the
		// loop.
		List<LocalFileInfo>localFileInfos = new CopyOnWriteArrayList<LocalFileInfo>(FileListCache.reloadAllFiles());
		long lastTimeFileBackupOperateMoment = PrefsCache.getInstance().getLong(
          "LASTTIME_FILE_BACKUP_OPERATION_MOMENT", 0);
		long lastTimeFileBackupPushMoment = PrefsCache.getInstance().getLong(
           "LASTTIME_FILE_BACKUP_PUSH_MOMENT", 0);

		if (lastTimeFileBackupOperateMoment == 0) {
            lastTimeFileBackupOperateMoment = System.currentTimeMillis();
            PrefsCache.getInstance().putLong("LASTTIME_FILE_BACKUP_OPERATION_MOMENT",
              lastTimeFileBackupOperateMoment);
        }

		if (lastTimeFileBackupPushMoment == 0) {
            lastTimeFileBackupPushMoment = System.currentTimeMillis();
            PrefsCache.getInstance().putLong("LASTTIME_FILE_BACKUP_PUSH_MOMENT",
              lastTimeFileBackupPushMoment);
        }

        long beginTime = lastTimeFileBackupOperateMoment > lastTimeFileBackupPushMoment
                ? lastTimeFileBackupOperateMoment : lastTimeFileBackupPushMoment;

		List<LocalFileInfo>addFileInfos = new ArrayList<LocalFileInfo> ();
		try {
			// Happens only when both stored moments are negative; every file then counts as new.
			if (beginTime <= 0) {
                addFileInfos.addAll(localFileInfos);
            } else {
                for (LocalFileInfo temp : localFileInfos) {
                    if (temp.time > beginTime) {
                        addFileInfos.add(temp);
                    }
                }
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// The old entry is removed even when nothing new is found, so an empty result clears the
		// key.
		NewFileCacheStore.getInstance().remove("KEY_SAVE_NEW_ADDITION_FILEINFO_LIST");

		if(addFileInfos.size() >=1){
			for(LocalFileInfo temp : addFileInfos){
				NewFileCacheStore.getInstance().save("KEY_SAVE_NEW_ADDITION_FILEINFO_LIST",temp);
			}
		}

	}
}
