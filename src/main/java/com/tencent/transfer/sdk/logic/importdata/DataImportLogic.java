/*
 * Adapts the background data-import client to the IDataImportLogic interface. The constructor
 * looks up the WsBackground service in WsServiceContext and takes its import client. Observer,
 * start, stop and in-progress calls are forwarded straight to that client. Only the notification
 * flag is kept here, in a field the client never sees.
 */
package com.tencent.transfer.sdk.logic.importdata;

import com.tencent.transfer.background.improtdata.IImportDataClient;
import com.tencent.transfer.sdk.access.IDataImportLogic;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

import java.util.List;

public class DataImportLogic implements IDataImportLogic {

    /**
     * Set once in the constructor; every delegating method uses it without a null check.
     */
    private IImportDataClient mImportDataBackClient;

    /**
     * Starts false and changes only through setIsSendNotification.
     */
    private boolean isSendNotification = false;

    public DataImportLogic() {
        WsBackground bgService = (WsBackground) WsServiceContext
                .getService("WsBackground");
        if (mImportDataBackClient == null) {
            // 8196：数据导入服务
            mImportDataBackClient = (IImportDataClient) bgService
                    .getClient(8196);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setObserver(ILogicObsv obsv) {
        mImportDataBackClient.setObserver(obsv);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startImport(List args) {
        mImportDataBackClient.startImport(args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopImport() {
        mImportDataBackClient.stopImport();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isImportIng() {
        return mImportDataBackClient.isImportIng();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSendNotification() {
        return isSendNotification;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIsSendNotification(boolean isSendNot) {
        isSendNotification = isSendNot;

    }
}
