/*
 * Handles call-log records on both ends of a transfer. getData caches the call-log data and
 * returns the requested batch as SendData. writeBack turns a received batch into BackupItems,
 * collects their ids, writes them to a local backup file and feeds the write result to
 * handleReceiveList before reporting progress. All methods use one fixed data type with the
 * inherited DataProvider helpers. The counter and backup process persist between calls on the same
 * object.
 */
package com.tencent.transfer.services.dataprovider.dataProcess;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.transfer.services.dataprovider.access.SendData;

import java.util.List;

import vf.DaoFactory;
import app.transfer.BackupItem;
import com.tencent.transfer.services.dataprovider.object.EntityItem;
import com.tencent.transfer.services.dataprovider.object.DataIEntity;
import com.tencent.transfer.services.localdata.access.ILocalDataBackupProcess;
import com.tencent.transfer.services.localdata.process.LocalDataBackupProcess;

public class CallLogDataProvider extends DataProvider {
    private static final String     TAG                     = "CallLogDataProvider";

    private static final DataTypeDef   mDataType               = DataTypeDef.DATA_CALLLOG;

    /**
     * Items received so far over all writeBack calls; after batches of 50 and 7 it holds 57.
     */
    private int                     mCurrentWriteIndex      = 0;

    /**
     * Lazily created in writeBack and then reused, so the file record always comes from one
     * process.
     */
    private ILocalDataBackupProcess        mILocalDataBackupProcess;

    public CallLogDataProvider(Context context) {
        super();

        setDao(DaoFactory.getDao(4, context));

    }

    @Override
    public DataTypeDef getDataCtrlType() {
        return mDataType;
    }

    @Override
    public SendData getData(int index) {
        // Runs on every call before the indexed batch is read.
        cacheData(mDataType);

        List<BackupItem> list = getSendEntityList(index);

        SendData sendData = entityList2SendData(mDataType, list);

        return sendData;
    }

    @Override
    public ResultStatus writeBack(ProviderData data) {

        ResultStatus result;

        // Null request or payload returns an error status and skips all later steps.
        if ((data == null) || (data.getData() == null)) {
            // ========意外分支========//
            result = new ResultStatus();
            result.setStatus(IDataProvider.DataStatus.DATA_STATUS_ERROR);

            return result;
        }

        // Cast without a check; another payload type throws ClassCastException.
        DataIEntity groupbatch = (DataIEntity) data.getData();

        List<EntityItem> list = groupbatch.getDataList();
        List<BackupItem> callogs = getIEntityList(mDataType, list);

        int startindex = 0;

        // A null list keeps the counter as is and sends 0 as the start index.
        if (list != null) {
            mCurrentWriteIndex += list.size();

            startindex = groupbatch.getTotalNum();
        }

        List<String> idlist = getIEntityIdList(callogs);

        if (mILocalDataBackupProcess == null) {
            mILocalDataBackupProcess = new LocalDataBackupProcess(3);
        }

        // Whether the write worked controls storing the file record and what handleReceiveList
        // receives.
        boolean brest = mILocalDataBackupProcess.writeIEntity2File(callogs);

        if (brest) {
            // 操作详情结果
            getOpreteDetail().setLocalDataRecord(
                    mILocalDataBackupProcess.getFileRecord());
        }

        handleReceiveList(idlist, brest);

        // Success is reported even if the file write failed.
        result = new ResultStatus();
        result.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);

        notice(mDataType, 4, mCurrentWriteIndex, startindex, null);

        return result;
    }

    @Override
    public SendData getOpretData() {
        return getOpretList(mDataType);

    }

    @Override
    public ResultStatus writeBackOpret(ProviderData data) {
        return writeOpret(mDataType, data);
    }
}
