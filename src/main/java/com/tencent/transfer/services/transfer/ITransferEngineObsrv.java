/*
 * Observer contract through which a transfer engine reports its progress: every state change
 * arrives as a TransEngineStateMsg in onTransferEngineStateChanged. A message carries a state from
 * ETransEngineState, the data type, the position within that type and, when built with the full
 * factory, the outcome, error details, result list, sync key and memory info. Messages are created
 * by two package-private obtainMsg factories. TransEngineStateResult holds per-type summary
 * counters in public fields.
 */
package com.tencent.transfer.services.transfer;

import com.tencent.transfer.services.transfer.ITransferDef.ETransDataType;
import com.tencent.transfer.services.transfer.object.TransferMemory;

import java.util.List;

public interface ITransferEngineObsrv {
    public class TransEngineStateMsg {
        /**
         * TransferProgress maps these states to percentages that rise in declaration order.
         * ETState_ALL_BEGIN has no case there and yields 0.
         */
        public enum ETransEngineState {
            ETState_ALL_BEGIN,
            ETSTATE_INIT,
            ETSTATE_INIT_END,
            ETSTATE_DATA_BEGIN,
            ETSTATE_DATA_TRANSFERING,
            ETSTATE_DATA_END,
            ETSTATE_SYNCEND,
            ETSTATE_SYNCEND_CONFIRM,
            ETState_ALL_END
        }

        private ETransEngineState state;
        private TransEngineStateResult.ETransEngineRes result;
        private int resultCode;
        private ETransDataType dataType;
        private String fileName;
        private int progress;
        // currentIndex of current dataType
        private int currentIndex;
        private int sizeOfData;
        private int cancelDataType;
        /**
         * Raw List whose element type is not fixed here; it stays null unless the full factory or
         * a caller sets it.
         */
        private List results = null;
        private String exception;
        private String syncKey;
        private TransferMemory tMemory;

        /**
         * Short factory for progress messages: result, resultCode, cancelDataType, exception,
         * results, syncKey and tMemory keep their defaults (null or 0). It is package-private, so
         * only code in this package can call it.
         */
        static TransEngineStateMsg obtainMsg(ETransEngineState state,
                                             ETransDataType dataType, int progress,
                                             int currentIndex, int sizeOfData, String filename) {
            TransEngineStateMsg msg = new TransEngineStateMsg();
            msg.state = state;
            msg.dataType = dataType;
            msg.progress = progress;
            msg.currentIndex = currentIndex;
            msg.sizeOfData = sizeOfData;
            msg.fileName = filename;
            return msg;
        }

        /**
         * Full factory for result-bearing messages. Unlike the short one it does not set fileName,
         * which stays null unless setFileName is called.
         */
        static TransEngineStateMsg obtainMsg(ETransEngineState state,
                                             ETransDataType dataType, int resultCode, int cancelDataType, int progress, int currentIndex,
                                             int sizeOfData, TransEngineStateResult.ETransEngineRes result,
                                             String exception, List results, String syncKey, TransferMemory tMemory) {
            TransEngineStateMsg msg = new TransEngineStateMsg();
            msg.state = state;
            msg.dataType = dataType;
            msg.resultCode = resultCode;
            msg.progress = progress;
            msg.currentIndex = currentIndex;
            msg.sizeOfData = sizeOfData;
            msg.result = result;
            msg.results = results;
            msg.exception = exception;
            msg.cancelDataType = cancelDataType;
            msg.syncKey = syncKey;
            msg.tMemory = tMemory;
            return msg;
        }

        public ETransEngineState getState() {
            return state;
        }

        public ETransDataType getDataType() {
            return dataType;
        }

        public int getProgress() {
            return progress;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public int getSizeOfData() {
            return sizeOfData;
        }

        public List getResults() {
            return results;
        }

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public TransEngineStateResult.ETransEngineRes getResult() {
            return result;
        }

        public void setResult(TransEngineStateResult.ETransEngineRes result) {
            this.result = result;
        }

        public String getFileName() {
            return this.fileName;
        }

        public void setFileName(String path) {
            this.fileName = path;
        }

        public String getException() {
            return exception;
        }

        public void setException(String exception) {
            this.exception = exception;
        }

        public int getCancelDataType() {
            return this.cancelDataType;
        }

        public void setCancelDataType(int cancelDataType) {
            this.cancelDataType = cancelDataType;
        }

        public String getSyncKey() {
            return syncKey;
        }

        public void setSyncKey(String syncKey) {
            this.syncKey = syncKey;
        }

        public TransferMemory gettMemory() {
            return tMemory;
        }

        public void settMemory(TransferMemory tMemory) {
            this.tMemory = tMemory;
        }
    }

    /**
     * Per-data-type summary with public, mutable fields and no constructor logic; isTransfer
     * starts true and every counter starts at 0.
     */
    public class TransEngineStateResult {
        public enum ETransEngineRes {
            ETRANSENGINE_SUCC,
            ETRANSENGINE_FAILED,
            ETRANSENGINE_CANCEL
        }

        public ETransDataType dataType;
        public ETransEngineRes result;
        public List localDataRecore;
        // Summary information of dataType transfer
        public boolean isTransfer = true;
        public int total;
        public int updateCount;
        public int addCount;
        public int repeatCount;
        public int transferredCount;
        public int flow;
        public int totalFlow;
        public long time;
    }

    /**
     * Single callback for every state change; implementations tell events apart by msg.getState().
     */
    public void onTransferEngineStateChanged(TransEngineStateMsg msg);
}
