package com.tencent.transfer.services.dataprovider.dataProcess;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.transfer.services.dataprovider.access.SendData;

import java.util.List;

import vf.DaoFactory;
import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import vi.EntityItem;
import vi.GroupBatch;
import vl.LocalDataBackupProcess;
import vs.LocalDataBackupProcessImpl;

public class BookMarkDataProvider extends DataProvider {
    private static final String     TAG                     = "BookMarkDataProvider";

    private static final DataTypeDef   mDataType               = DataTypeDef.DATA_BOOKMARK;

    private int                     mCurrentWriteIndex      = 0;

    private LocalDataBackupProcess        mILocalDataBackupProcess;

    public BookMarkDataProvider(Context context) {
        super();

        setDao(DaoFactory.getDao(5, context));
    }

    @Override
    public DataTypeDef getDataCtrlType() {
        return mDataType;
    }

    @Override
    public SendData getData(int index) {
        cacheData(mDataType);

        List<CalendarComponent> list = getSendEntityList(index);

        SendData sendData = entityList2SendData(mDataType, list);

        return sendData;
    }

    @Override
    public ResultStatus writeBack(ProviderData data) {

        ResultStatus result;

        if ((data == null) || (data.getData() == null)) {
            // ========意外分支========//
            result = new ResultStatus();
            result.setStatus(IDataProvider.DataStatus.DATA_STATUS_ERROR);

            return result;
        }

        GroupBatch groupbatch = (GroupBatch) data.getData();

        List<EntityItem> list = groupbatch.getEntityList();

        int startindex = 0;

        if (list != null) {
            mCurrentWriteIndex += list.size();
            startindex = groupbatch.getStartIndex();
        }

        List<CalendarComponent> bookmarks = getIEntityList(mDataType, list);
        List<String> idlist = getIEntityIdList(bookmarks);

        if (mILocalDataBackupProcess == null) {
            mILocalDataBackupProcess = new LocalDataBackupProcessImpl(4);
        }

        boolean brest = mILocalDataBackupProcess.backup(bookmarks);

        if (brest) {
            // 操作详情结果
            getOpreteDetail().addDetail(
                    mILocalDataBackupProcess.getResult());
        }

        handleReceiveList(idlist, brest);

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
