/*
 * Adapts a TransferCenterClient to the TransferLogic contract. init builds the client, attaches an
 * internal TransferServerListener, configures the client with the peer info and starts transfer.
 * Results that come back through that listener, whether per-request ResultInfo values or
 * whole-task send outcomes, are rebuilt as TransferResult objects and passed to the single
 * registered TransferResultListener. Pairing requests and HTTP lifecycle events are ignored, and
 * connect timeouts are only logged. addTask, setFileList and stop hand their work straight to the
 * client.
 */
package com.tencent.qqpim.transfer.logic;

import com.tencent.belnonor.transfer.control.TransferCenter;
import com.tencent.belnonor.transfer.control.TransferCenterClient;
import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.qqpim.transfer.services.TransferServerListener;
import com.tencent.qqpim.transfer.services.handle.ResultInfo;
import com.tencent.qqpim.transfer.services.request.PendingRequest;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

/**
 * 传输Logic接口的实现
 * 
 * 
 */
public class TransferLogicImpl implements TransferLogic { // 传输逻辑
    
    /**
     * Created only in init. stop checks it for null, but addTask and setFileList call it directly,
     * so init must run before them.
     */
    private TransferCenter sender;
    /**
     * Sole receiver of translated results. While it is null, every callback below skips building a
     * TransferResult.
     */
    private TransferResultListener resultListener;
    
    /**
     * Bridge from the client's service callbacks to TransferResult. Callbacks with empty bodies
     * never reach the result listener.
     */
    private final TransferServerListener serviceListener = new TransferServerListener() {
        
        @Override
        public void onRequest(PendingRequest request) {           
        
        }
        
        @Override
        public void onRequestResult(ResultInfo result) {
            Logger.d("TransferLogic", "onResult RequestHandleResult handleResule TransferLogic.this = " + TransferLogicImpl.this);
            Logger.i("TransferLogic", "result Type = " + result.type + " result " + result.status 
                    +" filemd5  = "+ result.files.get(0).fileMd5 + " filedir = "+ result.files.get(0).fileDir 
                    +" filename = "+ result.files.get(0).fileName +" fileThumbdir = "+result.files.get(0).thumbDir + " procress = "+ result.progress);
            if (resultListener != null) {
                TransferResult handleResule = new TransferResult();
                
                // Status and type are mapped branch by branch between the two enums. A value with
                // no branch here leaves that field of the new result null.
                if (result.status == ResultInfo.ResultStatus.SUCC) {
                    
                    handleResule.status = TransferResult.ResultStatus.SUCC;
                    
                } else if (result.status == ResultInfo.ResultStatus.FAIL) {
                    handleResule.status = TransferResult.ResultStatus.FAIL;
                    
                } else if (result.status == ResultInfo.ResultStatus.CANCLE) {
                    handleResule.status = TransferResult.ResultStatus.CANCLE;
                }
                
                if (result.type == ResultInfo.ResultType.RECEIVE_FILE_PROCESS) {
                    handleResule.type = TransferResult.ResultType.RECEIVE_FILE_PROCESS;
                    
                } else if (result.type == ResultInfo.ResultType.RECEIVE_FILE_LIST) {
                    handleResule.type = TransferResult.ResultType.RECEIVE_FILE_LIST;
                    
                } else if (result.type == ResultInfo.ResultType.RECEIVE_THUMB) {
                    handleResule.type = TransferResult.ResultType.RECEIVE_THUMB;
                    
                } else if (result.type == ResultInfo.ResultType.RECEIVE_FILE) {
                    handleResule.type = TransferResult.ResultType.RECEIVE_FILE;
                    
                } else if (result.type == ResultInfo.ResultType.SEND_FILE) {
                    handleResule.type = TransferResult.ResultType.SEND_FILE;
                }
                
                // The list reference is passed on, so the listener receives the same List instance
                // the service produced.
                handleResule.files = result.files;
                handleResule.progress = result.progress;
                resultListener.onResult(handleResule);
            }
        }
        
        @Override
        public void onHttpStarted(int port) {
        
        }
        
        @Override
        public void onHttpStop() {
        
        }
        
        @Override
        public void onHttpException(Exception e) {
        
        }
        
        @Override
        public void onSended(boolean isSuccess, TransferTask task) {
            Logger.d("TransferLogic", "onSended() + isSuccess = " + isSuccess);
            Logger.d("TransferLogic", "onSended() + task.size = " + task.files.size());
            
            if (resultListener != null) {
                TransferResult handleResule = new TransferResult();
                // A send outcome is only ever SUCC or FAIL, never CANCLE. Progress is not set, so
                // it keeps its default of 0.
                if (isSuccess) {
                    handleResule.status = TransferResult.ResultStatus.SUCC;
                } else {
                    handleResule.status = TransferResult.ResultStatus.FAIL;
                }
                // SEND_FILE_LIST is produced only here. This separates a whole-task send outcome
                // from the per-file SEND_FILE type mapped in onRequestResult.
                handleResule.type = TransferResult.ResultType.SEND_FILE_LIST;                            
                handleResule.files = task.files;
                resultListener.onResult(handleResule);
            }
        }
        
        @Override
        public void onConnectTimeout(PairRecord info) {
            // A connect timeout is logged only, and no result reaches the listener.
            Logger.d("TransferLogic", "onConnectTimeout() DeviceInfo = " + info.serviceInfo);
        }
    };
    
    @Override
    public void init(PeerInfo config) {
        Logger.i("TransferLogic", "init() ip = " + config.model + " port = " + config.platform +" imei = "+ config.ip);
        sender = new TransferCenterClient();
        // The listener is attached before init and startTransfer, so it is already in place when
        // the client begins transferring.
        sender.registerConnectListener(serviceListener);
        sender.init(config);
        sender.startTransfer();
        
    }
    
    @Override
    public void registerListener(TransferResultListener listener) {
        Logger.i("TransferLogic", "registerListener()");
        // A null argument is ignored and does not clear the current listener, so this method
        // cannot unregister one.
        if (listener != null) {
            this.resultListener = listener;
        }
    }
    
    @Override
    public void addTask(TransferTask task) {
        Logger.i("TransferLogic", "addTask() size = " + task.files.size());
        sender.addDownloadTask(task);
    }
    
    @Override
    public void setFileList(List<FileInfo> fileList) {
        // The whole list goes to the client in a single addDownloadTasks call.
        sender.addDownloadTasks(fileList);
       
    }
    @Override
    public void stop() {
        Logger.i("TransferLogic", "stop");
        // Guards against stop being called before init has created the client.
        if (sender != null) {
            sender.stopTransfer();
        }
    }
    
}
