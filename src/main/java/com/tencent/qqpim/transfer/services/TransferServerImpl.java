/*
 * Coordinates the transfer service's parts: an HTTP request center, a request handler for file
 * traffic, a task sender and a heartbeat processor. Each part is created by its start or add
 * method from the PeerInfo saved in init, so init must come first. The class is also the request
 * center's RequestCallback, so incoming requests arrive in onRequest and are routed by header
 * method. Pair and unpair go to the TransferServerListener, hello goes to the heartbeat processor,
 * and the file methods go to the request handler. Results from the handler, sender and heartbeat
 * processor are relayed to that same listener.
 */
package com.tencent.qqpim.transfer.services;

import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.qqpim.transfer.logic.FileInfo;
import com.tencent.qqpim.transfer.logic.TransferTask;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.qqpim.transfer.services.handle.RequestHandler;
import com.tencent.qqpim.transfer.services.handle.ResultCallback;
import com.tencent.qqpim.transfer.services.handle.ResultInfo;
import com.tencent.qqpim.transfer.services.handle.TransferListener;
import com.tencent.qqpim.transfer.services.heartbeat.HeartbeatListener;
import com.tencent.qqpim.transfer.services.heartbeat.HeartbeatProcess;
import com.tencent.qqpim.transfer.services.heartbeat.HeartbeatProcessor;
import com.tencent.qqpim.transfer.services.request.PendingRequest;
import com.tencent.qqpim.transfer.services.request.RequestCallback;
import com.tencent.qqpim.transfer.services.request.RequestCenter;
import com.tencent.qqpim.transfer.services.request.RequestCenterImpl;
import com.tencent.qqpim.transfer.services.send.SendController;
import com.tencent.qqpim.transfer.services.send.SendResultListener;
import com.tencent.qqpim.transfer.services.send.TaskSender;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

/**
 * 服务接口实现
 * 
 * 
 */
public class TransferServerImpl implements TransferServer, RequestCallback {
    
    /**
     * Built by startHttpServer or restartHttpServer, and set to null by stopHttpServer.
     */
    private RequestCenter httpServer;
    /**
     * Exists only between startTransfer and stopTransfer. File requests and file lists arriving
     * outside that window are dropped.
     */
    private TransferListener transferCore;
    /**
     * Created on the first addTask and discarded by stopTransfer.
     */
    private TaskSender taskSender;
    
    private TransferServerListener listener;
    
    /**
     * Created on the first addHeartbeat and discarded by stopDeviceConnect. Hello requests are
     * dropped while it is null.
     */
    private HeartbeatProcessor deviceConnect;
    
    private PeerInfo config;
    
    /**
     * onRequest ignores every request while this is false.
     */
    private boolean httpStarted = false;
    /**
     * Makes a second startTransfer a no-op until stopTransfer clears it.
     */
    private boolean transferStarted = false;
    private boolean stopped = false;
    
    /**
     * Relays every handler result to the listener unchanged.
     */
    private final ResultCallback resultCallback = new ResultCallback() {
        
        @Override
        public void onResult(ResultInfo result) {
            listener.onRequestResult(result);
        }
        
    };
    
    /**
     * Record timeouts are forwarded to the listener, while heartbeat timeouts are only logged.
     */
    private final HeartbeatListener heartbeatListener = new HeartbeatListener() {
        
        @Override
        public void onHeartbeatTimeout() {
            Logger.e("TransferCtrlCenterServer", "self httpserverTimeout()");
            if (httpServer != null) {
            }
        }
        
        @Override
        public void onRecordTimeout(PairRecord record) {
            Logger.i("TransferCtrlCenterServer", "connectTimeout() device imei = " + record.imei);
            
            if (listener != null) {
                listener.onConnectTimeout(record);
            }
        }
        
    };
    
    /**
     * Forwards each send outcome together with the task it belongs to.
     */
    private final SendResultListener sendResultListener = new SendResultListener() {
        
        @Override
        public void onResult(boolean isSuccess, TransferTask task) {
            if (listener != null) {
                listener.onSended(isSuccess, task);
            }
        }
    };
    
    @Override
    public void init(PeerInfo config) {
        Logger.i("TransferCtrlCenterServer", "init() ip = " + config.model + " port = " + config.platform);
        // Clears the stopped flag and keeps config. No part is created here.
        stopped = false;
        this.config = config;
    }
    
    @Override
    public void registerListener(TransferServerListener listener) {
        Logger.i("TransferCtrlCenterServer", "registerListener()");
        this.listener = listener;
    }
    
    @Override
    public void startHttpServer() {
        // A repeated start builds no second server. It announces config.platform to the listener
        // as the port again and returns.
        if (httpStarted) {
            Logger.e("TransferCtrlCenterServer", "startHttpServer() is runing return ");
            if (listener != null) {
                listener.onHttpStarted(config.platform);
            }
            return;
        }
        Logger.i("TransferCtrlCenterServer", "startHttpServer()");
        // Set before the server starts, so requests that arrive during start-up pass the
        // httpStarted check in onRequest.
        httpStarted = true;
        
        httpServer = new RequestCenterImpl();
        httpServer.init(config.platform, config.mode);
        httpServer.registerListener(this);
        httpServer.start();        
    }
    
    @Override
    public void restartHttpServer() {
        Logger.i("TransferCtrlCenterServer", "reStartHttpServer()");
        // Unlike startHttpServer this has no already-started check. It reuses any existing server,
        // reinitialises it with config and calls restart.
        httpStarted = true;
        
        if (httpServer == null) {
            httpServer = new RequestCenterImpl();
        }
        httpServer.init(config.platform, config.mode);
        httpServer.registerListener(this);
        httpServer.restart();
     
    }
    
    @Override
    public void stopHttpServer() {
        Logger.i("TransferCtrlCenterServer", "stopHttpServer()");
        // The flags are cleared first, so onRequest rejects requests at once, even before the
        // queued stop has run.
        stopped = true;
        httpStarted = false;
        ThreadPoolManager.getInstance().setDaemon(false);
        ThreadPoolManager.getInstance().setHighPriority(false);
        // Cleared before stop, so a later restartHttpServer builds a fresh server.
        final RequestCenter server = httpServer;
        httpServer = null;
        // The stop is queued on the pool with the captured reference, because the field is already
        // null by the time it runs.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                if (server != null) {
                    server.stop();
                }
            }
        });
    }
    
    @Override
    public void startTransfer() {
        // Returns without rebuilding, so repeated calls keep the same handler and its state.
        if (transferStarted) {
            Logger.e("TransferCtrlCenterServer", "startTransfer() is runing return");
            return;
        }
        Logger.i("TransferCtrlCenterServer", "startTransfer()");
        transferStarted = true;
        transferCore = new RequestHandler();
        transferCore.init(config);
        transferCore.setCallback(resultCallback);
    }
    
    @Override
    public void stopTransfer() {
        Logger.i("TransferCtrlCenterServer", "stopTransfer()");
        // Both the handler and the sender are dropped. A later addTask builds a new sender, but
        // file requests stay ignored until startTransfer runs again.
        transferStarted = false;
        if (transferCore != null) {
            transferCore.stop();
            transferCore = null;
        }
        
        if (taskSender != null) {
            taskSender.stop();
            taskSender = null;
        }
        
    }
    
    @Override
    public void setFileList(List<FileInfo> fileList) {
        // The list is silently dropped if startTransfer has not run.
        if (transferCore != null) {
            transferCore.addFiles(fileList);
        }
    }
    
    @Override
    public void onRequest(PendingRequest request) {
        
        // Incomplete requests are discarded before anything is logged.
        if (request == null || request.httpRequest == null || request.request == null || request.request.header == null) {
            return;
        }
        // Covers requests that arrive before the first start or after stopHttpServer.
        if (!httpStarted) {
            Logger.e("TransferCtrlCenterServer", "receive request method = " + request.request.header.method + " but httpserver is stop");
            return;
        }
        
        Logger.i("TransferCtrlCenterServer", "receive request method = " + request.request.header.method);

        
        // Methods not listed here fall to default and get no handling.
        switch (request.request.header.method) {
            case METHOD_PAIR:
            case METHOD_UNPAIR: {
                handlePairRequest(request);
                break;
            }
            case METHOD_HELLO: {
                handleHelloRequest(request);
                break;
            }
            case METHOD_SENDLIST:
            case METHOD_GETTHUMBLIST:
            case METHOD_GETFILE: {
                handleFileRequest(request);
                break;
            }
            // GETFILE_DONE has its own case but is handled the same way as the other file methods.
            case METHOD_GETFILE_DONE: {
                handleFileRequest(request);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Request center lifecycle events are forwarded only when a listener is registered.
     */
    @Override
    public void onStarted(int port) {
        Logger.i("TransferCtrlCenterServer", "onHttpStarSucc()");
        if (listener != null) {
            listener.onHttpStarted(port);
        }
    }
    
    @Override
    public void onStopped() {
        Logger.e("TransferCtrlCenterServer", "onHttpStop()");
        if (listener != null) {
            listener.onHttpStop();
        }
    }
    
    @Override
    public void onError(Exception e) {
        Logger.e("TransferCtrlCenterServer", "onHttpException() e = " + e.toString());
        if (listener != null) {
            listener.onHttpException(e);
        }
    }
    
    private void handlePairRequest(PendingRequest request) {
        // Pair and unpair are not decided here; they are handed to the listener as they are.
        if (listener != null) {
            listener.onRequest(request);
        }
    }
    
    private void handleHelloRequest(PendingRequest request) {
        if (deviceConnect != null) {
            deviceConnect.enqueueRequest(request);
        }
    }
    
    private void handleFileRequest(PendingRequest request) {
        if (transferCore != null) {
            transferCore.handleRequest(request);
        }
    }
    
    @Override
    public void addTask(TransferTask task) {
        Logger.i("TransferCtrlCenterServer", "addTask()");
        // The sender is built once and reused. Each call queues the task and calls start again.
        if (taskSender == null) {
            taskSender = new SendController();
            taskSender.init(config);
            taskSender.setResultListener(sendResultListener);
        }
        
        taskSender.addTask(task);
        taskSender.start();
        
        // If the request handler exists, it also receives the task through handleFileSummary,
        // after the sender has queued it.
        if (transferCore != null) {
            transferCore.handleFileSummary(task);
        }
    }
    
    @Override
    public void addHeartbeat(PairRecord info) {
        // Built on the first call with config and the heartbeat listener, then reused for every
        // later record.
        if (deviceConnect == null) {
            deviceConnect = new HeartbeatProcess();
            deviceConnect.init(config);
            deviceConnect.setListener(heartbeatListener);
        }
        
        deviceConnect.addHeartbeat(info);
    }
    
    @Override
    public void stopDeviceConnect() {
        // Dropping the processor means the next addHeartbeat builds a fresh one.
        if (deviceConnect != null) {
            deviceConnect.stop();
            deviceConnect = null;
        }
    }
    
}
