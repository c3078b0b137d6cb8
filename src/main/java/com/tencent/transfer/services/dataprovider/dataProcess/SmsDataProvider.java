/*
 * Sends and receives SMS records on top of the DataProvider base class. getData fills the base
 * cache with cacheData, takes up to batchNum BackupItem entries and wraps them in SendData, while
 * operation records go out and come back through getOpretList and writeOpret. writeBack turns each
 * received batch into BackupItem entries, writes them to a local backup file, passes their ids and
 * the write result to handleReceiveList, and reports the running count as progress.
 */
package com.tencent.transfer.services.dataprovider.dataProcess;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.ISmsUpdateHelper;
import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.dataprovider.access.SendData;
import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.belnonor.dao.sms.SYSSmsDao;

import java.util.List;

import com.tencent.transfer.services.localdata.access.ILocalDataBackupProcess;

import dao.DaoFactory;

import app.transfer.BackupItem;

import com.tencent.transfer.services.dataprovider.object.DataIEntity;

import com.tencent.transfer.services.localdata.process.LocalDataBackupProcess;

public class SmsDataProvider extends DataProvider implements ISmsUpdateHelper {

    private static final String TAG = "SmsDataProvider";
    private static final DataTypeDef mDataType = DataTypeDef.DATA_SMS;
    /**
     * Running total of received items over all writeBack calls, sent as progress.
     */
    private int mCurrentWriteIndex = 0;
    private ILocalDataBackupProcess mILocalDataBackupProcess;

    public SmsDataProvider(Context context) {
        super();
        // The DAO is kept by the base class; updateAllThreadTime casts it back.
        setDao(DaoFactory.createDao(4));
    }

    @Override
    public DataTypeDef getDataCtrlType() {
        return mDataType;
    }

    @Override
    public SendData getData(int batchNum) {

        cacheData(mDataType);
        List<BackupItem> entities = getSendEntityList(batchNum);
        return entityList2SendData(mDataType, entities);
    }

    @Override
    public SendData getOpretData() {
        return getOpretList(mDataType);
    }

    @Override
    public ResultStatus writeBack(ProviderData packet) {
        int total = 0;
        ResultStatus resultstatus = null;
        // A null packet or payload returns ERROR before anything is written or counted.
        if (packet == null || packet.getData() == null) {
            resultstatus = new ResultStatus();
            resultstatus.setStatus(IDataProvider.DataStatus.DATA_STATUS_ERROR);
            return resultstatus;
        }
        DataIEntity batch = (DataIEntity) packet.getData();
        List receivedList = batch.getDataList();
        if (receivedList != null) {
            mCurrentWriteIndex += receivedList.size();
            // total stays 0 when the batch has no list, so the notice then shows no total.
            total = batch.getTotalNum();
        }
        List<BackupItem> savedList = getIEntityList(mDataType, receivedList);

        // Ids are taken before the write so handleReceiveList can mark each one with the write
        // result.
        List<String> md5List = getIEntityIdList(savedList);
        if (mILocalDataBackupProcess == null) {
            mILocalDataBackupProcess = new LocalDataBackupProcess(2);
        }
        boolean createRet = mILocalDataBackupProcess.writeIEntity2File(savedList);
        // Only a successful write attaches the file record to the operate detail; the returned
        // status is SUCC either way.
        if (createRet) {
            getOpreteDetail().setLocalDataRecord(mILocalDataBackupProcess.getFileRecord());
        }
        handleReceiveList(md5List, createRet);
        resultstatus = new ResultStatus();
        resultstatus.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);
        // Example: batches of 50 then 30 with a total of 80 report 50 of 80, then 80 of 80, under
        // action 4.
        notice(mDataType, 4, mCurrentWriteIndex, total, null);

        return resultstatus;
    }

    @Override
    public ResultStatus writeBackOpret(ProviderData packet) {
        return writeOpret(mDataType, packet);
    }

    /**
     * Requires DaoFactory.createDao(4) to have returned an SYSSmsDao, or the cast throws.
     */
    @Override
    public void updateAllThreadTime() {
        ((SYSSmsDao) getDao()).updateAllThreadTime();
    }
}
