/*
 * Counts how often each file has been viewed, keeping one DetailEntry per file in a list persisted
 * under a single cache key. recordViewFile loads that list, increments the matching entry and
 * updates it, or creates a new entry and saves it. getFileInfoList and removeFileInfo read from
 * and delete from the same list. One shared instance is created lazily by double-checked locking.
 */
package com.tencent.belnonor.file.ui.arrangement;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import cache.NewFileCacheStore;
import history.DetailEntry;

/**
 * 访问历史记录的数据存取
 */
public class ImportantFileInfoManager {

    /**
     * Must stay volatile so the double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile ImportantFileInfoManager instance;

    private ImportantFileInfoManager(){

    }

    public static ImportantFileInfoManager getInstance(){
        if (instance == null){
            synchronized (ImportantFileInfoManager.class){
                if (instance == null){
                    instance = new ImportantFileInfoManager();
                }
            }
        }
        return instance;
    }

    public void recordViewFile( LocalFileInfo info ){

        if (info == null){
            return;
        }

        // The whole list is reloaded and scanned on every call, and an entry matches only when
        // LocalFileInfo.equals holds.
        List<DetailEntry> dbList = NewFileCacheStore.getInstance().loadList("KEY_SAVE_WECHAT_IMPORTANT_FILEINFO_LIST", DetailEntry.class);

        for (int i = 0; i < dbList.size(); i++) {
            DetailEntry roomEntity = dbList.get( i );
            if ( roomEntity.getFileInfo().equals( info ) ) {
                roomEntity.increment();
                NewFileCacheStore.getInstance().update("KEY_SAVE_WECHAT_IMPORTANT_FILEINFO_LIST", roomEntity);
                FileLog.logInfo("ImportantFileInfoManager", "recordViewFile:"+roomEntity.getFileInfo().path + "---Times:" + roomEntity.getCount() );
                return;
            }
        }
        //没找到, 创建一个
        DetailEntry entry = new DetailEntry( info );
        // A new entry is counted straight away, so its first view is stored with a count of one,
        // which is the value the log line reports.
        entry.increment();
        NewFileCacheStore.getInstance().save("KEY_SAVE_WECHAT_IMPORTANT_FILEINFO_LIST", entry);
        FileLog.logInfo("ImportantFileInfoManager", "recordViewFile:"+info.path + "---Times:" + 1 );

    }

    public List<DetailEntry> getFileInfoList(){
        return NewFileCacheStore.getInstance().loadList("KEY_SAVE_WECHAT_IMPORTANT_FILEINFO_LIST", DetailEntry.class);

    }

    public void removeFileInfo( DetailEntry entry ){
        NewFileCacheStore.getInstance().remove("KEY_SAVE_WECHAT_IMPORTANT_FILEINFO_LIST", entry);
    }
}
