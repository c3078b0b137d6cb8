/*
 * A worker thread that restores records taken from a queue shared with the other workers, until
 * the queue is empty or it is told to stop. For each record it counts the target table's rows,
 * reads entities from the backup file in batches and writes them through LocalIEntityimportHelp,
 * reports progress, and counts again to judge the result. After a contact record it also restores
 * photos, using the server-to-client id map the contact import produced. When done it marks itself
 * finished before calling taskEnd, so the process's all-finished check counts it.
 */
package com.tencent.transfer.services.localdata.process;

import android.content.Context;

import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;
import com.tencent.transfer.services.dataprovider.dao.bookmark.SYSBookmarkDaoV2;
import com.tencent.transfer.services.dataprovider.dao.calendar.SYSCalendarNewDaoV4Below;
import com.tencent.transfer.services.localdata.access.ImportDBResult;
import com.tencent.transfer.services.localdata.access.LocalDataRecord;
import com.tencent.transfer.services.localdata.access.LocalImportResult;
import com.tencent.wscl.common.util.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class LocalDataRestoreRunable extends Thread
{
    private static final String TAG = "LocalDataRestoreRunable";
    /**
     * Maps photo file name to contact server id; read from the photo map once per thread and
     * reused.
     */
    private Map photoIdMd5Map;
    private Map serverId2ClientId;
    private Context mContext;
    private LocalIEntityFileDataHelp mFileHelp;
    private boolean mIsFinish;
    /**
     * Set from another thread by setStop and checked before each record, each batch and each
     * photo.
     */
    private volatile boolean mIsStop;
    private LocalIEntityimportHelp mIEntityImportHelp;
    private IImportLocalDataListener mListener;
    private Queue mRecordQueue;
    private LocalDataRecord mPhotoRecord;
    public LocalDataRestoreRunable(final Context mContext, final Queue mRecordQueue, final LocalDataRecord mPhotoRecord, final IImportLocalDataListener mListener) {
        this.mIsFinish = false;
        this.mIsStop = false;
        this.mContext = mContext;
        this.mRecordQueue = mRecordQueue;
        this.mListener = mListener;
        this.mPhotoRecord = mPhotoRecord;
    }
    
    public boolean isFinish() {
        return this.mIsFinish;
    }
    
    public void setStop() {
        this.mIsStop = true;
    }
    
    @Override
    public void run() {
        this.mIsFinish = false;
        while (!this.mIsStop) {
            // Polling the shared queue hands each record to exactly one worker; a faster worker
            // takes several records and a late one may find none.
            final LocalDataRecord localDataRecord = (LocalDataRecord)this.mRecordQueue.poll();
            if (localDataRecord == null) {
                break;
            }
            this.mListener.onDataBegin(localDataRecord.dataType);
            int queryNumber = 0;
            // Row count before the import for this data type's table; types 0 and 1 both count
            // contacts, and any other type stays 0.
            switch (localDataRecord.dataType) {
                case 0: {
                    queryNumber = SYSContactDaoV2.getIDao(this.mContext).queryNumber();
                    break;
                }
                case 1: {
                    queryNumber = SYSContactDaoV2.getIDao(this.mContext).queryNumber();
                    break;
                }
                case 3: {
                    queryNumber = SYSCallLogDaoV2.getIDao(this.mContext).queryNumber();
                    break;
                }
                case 2: {
                    queryNumber = SYSSmsDaoV2.getIDao(this.mContext).queryNumber();
                    break;
                }
                case 4: {
                    queryNumber = SYSBookmarkDaoV2.getIDao(this.mContext).queryNumber();
                    break;
                }
                case 5: {
                    queryNumber = SYSCalendarNewDaoV4Below.getIDao(this.mContext).queryNumber();
                    break;
                }
            }
            final LocalImportResult result = this.doImprot(localDataRecord, queryNumber);
            this.mListener.onDataEnd(localDataRecord.dataType, result);
            // photos are restored right after the contacts they belong to
            if (localDataRecord.dataType == 0 && this.mPhotoRecord != null) {
                this.mListener.onDataBegin(this.mPhotoRecord.dataType);
                this.doImportPhoto(this.mPhotoRecord);
                // The photo phase reports the contacts result again as its own.
                this.mListener.onDataEnd(this.mPhotoRecord.dataType, result);
            }
        }
        // Set before taskEnd so handleAllEnd counts this worker as finished.
        this.mIsFinish = true;
        this.mListener.taskEnd();
    }
    
    private LocalImportResult doImprot(final LocalDataRecord localDataRecord, int queryNumber) {
        final LocalImportResult localImportResult = new LocalImportResult();
        localImportResult.result = 1;
        // Both helpers are created once per thread and set up again for each record's data type.
        if (this.mFileHelp == null) {
            this.mFileHelp = new LocalIEntityFileDataHelp();
        }
        if (this.mIEntityImportHelp == null) {
            this.mIEntityImportHelp = new LocalIEntityimportHelp(this.mContext);
        }
        this.mFileHelp.init(localDataRecord.dataType);
        this.mIEntityImportHelp.init(localDataRecord.dataType);
        int importedCount = 0;
        while (true) {
            if (this.mIsStop) {
                localImportResult.result = 2;
                break;
            }
            // Called again and again with 50 as its last argument, reading on through the same
            // file; a null list ends with code 10, and an empty one ends the loop keeping the
            // current code.
            final List allEntityFromFile2 = this.mFileHelp.getAllEntityFromFile2(localDataRecord.filePath, localDataRecord.fileName, localDataRecord.dataType, 50);
            if (allEntityFromFile2 == null || allEntityFromFile2.size() == 0) {
                LogUtil.i("LocalDataRestoreRunable", "dataList == null");
                if (allEntityFromFile2 == null) {
                    localImportResult.result = 10;
                    break;
                }
                break;
            }
            else {
                localImportResult.all += allEntityFromFile2.size();
                final int newCount = importedCount + allEntityFromFile2.size();
                final ImportDBResult import2Db = this.mIEntityImportHelp.import2Db(localDataRecord.dataType, allEntityFromFile2);
                // Reset to success after every batch, so a failed database write is only logged
                // and does not change the result.
                localImportResult.result = 1;
                localImportResult.add += import2Db.add;
                localImportResult.update += import2Db.update;
                localImportResult.repeat += import2Db.repeat;
                if (!import2Db.result) {
                    LogUtil.i("LocalDataRestoreRunable", "doImport false");
                }
                // Example: allSize 120 and batches of 50, 50 and 20 report 50, 100 and 120 of 120.
                this.mListener.onRestoreProgressChange(localDataRecord.dataType, newCount, localDataRecord.allSize);
                importedCount = newCount;
            }
        }
        // A stopped import, code 2, still goes through this check, so it can end as 20.
        if (localImportResult.result != 10) {
            int queryNumber2 = 0;
            switch (localDataRecord.dataType) {
                case 0: {
                    queryNumber2 = SYSContactDaoV2.getIDao(this.mContext).queryNumber();
                    break;
                }
                case 1: {
                    queryNumber2 = SYSContactDaoV2.getIDao(this.mContext).queryNumber();
                    break;
                }
                case 3: {
                    queryNumber2 = SYSCallLogDaoV2.getIDao(this.mContext).queryNumber();
                    break;
                }
                case 2: {
                    queryNumber2 = SYSSmsDaoV2.getIDao(this.mContext).queryNumber();
                    break;
                }
                case 4: {
                    queryNumber2 = SYSBookmarkDaoV2.getIDao(this.mContext).queryNumber();
                    break;
                }
                case 5: {
                    queryNumber2 = SYSCalendarNewDaoV4Below.getIDao(this.mContext).queryNumber();
                    break;
                }
            }
            // nothing in the database after the import means it could not be written
            if ((queryNumber == 0 || queryNumber > 0) && queryNumber2 == 0) {
                localImportResult.result = 20;
            }
        }
        return localImportResult;
    }
    
    /**
     * Runs only after a contact import in this thread, since it needs that helper's
     * server-to-client id map; it returns quietly when the helper, the photo map or the id map is
     * missing or empty.
     */
    private void doImportPhoto(final LocalDataRecord localDataRecord) {
        if (this.mIEntityImportHelp == null) {
            return;
        }
        this.serverId2ClientId = this.mIEntityImportHelp.getServerId2ClientId();
        if (this.photoIdMd5Map == null) {
            this.photoIdMd5Map = LocalStreamDataHelp.readMap(localDataRecord.filePath, localDataRecord.fileName);
        }
        if (this.photoIdMd5Map == null || this.serverId2ClientId == null || this.serverId2ClientId.size() == 0) {
            return;
        }
        int photoCount = 0;
        for (final Map.Entry entry : (Set<Map.Entry>)this.photoIdMd5Map.entrySet()) {
            if (this.mIsStop) {
                return;
            }
            // Entries with no file name are skipped and not counted in progress.
            if (entry.getKey() == null) {
                continue;
            }
            ++photoCount;
            // A server id with no mapping gives a null client id, which is passed to importPhoto
            // as it is.
            final String clientId = (String)this.serverId2ClientId.get(entry.getValue());
            final byte[] readPhoto = LocalStreamDataHelp.readPhoto(localDataRecord.filePath, (String)entry.getKey());
            this.mIEntityImportHelp.importPhoto(clientId, readPhoto);
            // Progress counts photos against allSize, the photo map's entry count stored at backup
            // time.
            this.mListener.onRestoreProgressChange(localDataRecord.dataType, photoCount, localDataRecord.allSize);
        }
    }
}
