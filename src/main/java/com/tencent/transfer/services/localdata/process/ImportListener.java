/*
 * Relays each restore worker's callbacks to the owning process's ILocalRestoreListener, holding
 * LocalDataRestoreProcess.LOCK so that calls from parallel workers never interleave.
 */
package com.tencent.transfer.services.localdata.process;

import com.tencent.transfer.services.localdata.access.LocalImportResult;
import com.tencent.wscl.common.util.LogUtil;

class ImportListener implements IImportLocalDataListener {
    final LocalDataRestoreProcess process;
    
    ImportListener(final LocalDataRestoreProcess process) {
        this.process = process;
    }
    
    @Override
    public void onDataBegin(final int dataType) {
        synchronized (LocalDataRestoreProcess.LOCK) {
            LogUtil.i("LocalDataRestoreProcess", "ImportListener() onDataBegin dataType = " + dataType);
            this.process.mListener.onDataBegin(dataType);
        }
    }
    
    @Override
    public void onDataEnd(final int dataType, final LocalImportResult localImportResult) {
        synchronized (LocalDataRestoreProcess.LOCK) {
            LogUtil.i("LocalDataRestoreProcess", "ImportListener() onDataEnd dataType = " + dataType);
            // Any non-success result overwrites the process error code, so with several failing
            // data types the last one to end is what handleAllEnd reports.
            if (localImportResult.result != 1) {
                this.process.setmErrorCode(localImportResult.result);
            }
            this.process.mListener.onDataEnd(dataType, localImportResult);
        }
    }
    
    @Override
    public void onRestoreProgressChange(final int dataType, final int current, final int total) {
        synchronized (LocalDataRestoreProcess.LOCK) {
            LogUtil.i("LocalDataRestoreProcess", "ImportListener() onRestoreProgressChange dataType = " + dataType + " current = " + current + " total = " + total);
            this.process.mListener.onRestoreProgressChange(dataType, current, total);
        }
    }
    
    @Override
    public void taskEnd() {
        this.process.handleAllEnd();
    }
}
