/*
 * Writes the backup of one data type to a file and, for contacts with photos, a photo map beside
 * it, then reports what it wrote as LocalDataRecord entries for a later restore. The target path
 * and file name are filled in lazily on the first write, so every later write of this instance
 * reuses the same file, and the photo map name is derived from it.
 */
package com.tencent.transfer.services.localdata.process;

import com.tencent.transfer.services.localdata.access.ILocalDataBackupProcess;
import com.tencent.transfer.services.localdata.access.LocalDataRecord;
import com.tencent.transfer.tool.Constant;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalDataBackupProcess implements ILocalDataBackupProcess
{
    private static final String TAG = "LocalDataBackupProcess";
    /**
     * Counts entities written so far, only for successful writes; it is stored as allSize in the
     * record and drives restore progress.
     */
    private int allSize;
    private int dataType;
    private String fileName;
    private String filePath;
    private int photoAllSize;
    private String photoMapName;
    
    public LocalDataBackupProcess(final int dataType) {
        this.dataType = dataType;
    }
    
    @Override
    public void setFilePath(final String filePath, final String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
    }
    
    @Override
    public List getFileRecord() {
        final ArrayList<LocalDataRecord> list = new ArrayList<LocalDataRecord>();
        final LocalDataRecord localDataRecord = new LocalDataRecord();
        localDataRecord.filePath = this.filePath;
        localDataRecord.fileName = this.fileName;
        localDataRecord.dataType = this.dataType;
        localDataRecord.allSize = this.allSize;
        list.add(localDataRecord);
        // The second record, with dataType 1, marks the photo map; restore keeps it aside and
        // imports photos after contacts.
        if (this.photoMapName != null) {
            final LocalDataRecord localDataRecord2 = new LocalDataRecord();
            localDataRecord2.filePath = this.filePath;
            localDataRecord2.fileName = this.photoMapName;
            localDataRecord2.dataType = 1;
            localDataRecord2.allSize = this.photoAllSize;
            list.add(localDataRecord2);
        }
        return list;
    }
    
    @Override
    public boolean writeIEntity2File(final List list) {
        boolean writeIEntity2File;
        if (list == null || list.size() == 0) {
            writeIEntity2File = false;
        }
        else {
            LogUtil.i("LocalDataBackupProcess", "writeIEntity2File begin()");
            this.generalFilePathName();
            final int size = list.size();
            writeIEntity2File = LocalIEntityDataProcess.writeIEntity2File(list, this.dataType, this.filePath, this.fileName);
            if (writeIEntity2File) {
                this.allSize += size;
            }
            LogUtil.i("LocalDataBackupProcess", "writeIEntity2File end() isSucc = " + writeIEntity2File);
        }
        return writeIEntity2File;
    }
    
    @Override
    public boolean writePhoto2File(final String photoName, final byte[] photoData) {
        // Photos go to the path given to setFilePath, or to Constant.SDCARD_LOCAL_DATA_DIR when
        // none was given.
        return photoName != null && photoData != null && LocalStreamDataHelp.writePhoto2File(photoData, (this.filePath != null) ? this.filePath : Constant.SDCARD_LOCAL_DATA_DIR, photoName);
    }
    
    /**
     * Fills in only what is missing: the default directory, and the current time in milliseconds
     * as the file name; values set through setFilePath are kept.
     */
    private void generalFilePathName() {
        if (this.filePath == null) {
            this.filePath = Constant.SDCARD_LOCAL_DATA_DIR;
        }
        if (this.fileName == null) {
            this.fileName = String.valueOf(System.currentTimeMillis());
        }
    }
    
    @Override
    public boolean writePhotoMd52ContactId(final Map map) {
        if (map == null || map.size() == 0) {
            return false;
        }
        this.generalFilePathName();
        // Example: fileName contacts gives contactsphoto_map; the name and the entry count are
        // kept even when writeMap fails, so getFileRecord still lists the map.
        this.photoMapName = this.fileName + "photo_map";
        this.photoAllSize = map.size();
        return LocalStreamDataHelp.writeMap(map, this.filePath, this.photoMapName);
    }
}
