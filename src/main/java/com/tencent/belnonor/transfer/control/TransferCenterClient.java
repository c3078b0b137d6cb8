/*
 * Implements TransferCenter as a thin client of a background service. Each command method only
 * logs and posts a message with a fixed id and payload to BackgroundServiceClient, so all the work
 * happens asynchronously in that service. Replies come back through backgroundHandler, which init
 * registers for message type 8195, and are sorted by msg.arg1 into calls on the three registered
 * listeners. Each listener kind has a single slot, and an event whose listener is null is dropped.
 * init should run before the other calls, since it is the only place the reply handler is
 * registered.
 */
package com.tencent.belnonor.transfer.control;

import android.os.Message;

import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.transfer.heartbeat.HeartbeatListener;
import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.qqpim.transfer.logic.FileInfo;
import com.tencent.qqpim.transfer.logic.TransferTask;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.qqpim.transfer.services.TransferServerListener;
import com.tencent.qqpim.transfer.services.handle.ResultInfo;
import com.tencent.qqpim.transfer.services.request.PendingRequest;
import com.tencent.qqpim.transfer.services.request.RequestCallback;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

/***
 * 数据传输控制中心客户端
 */
public class TransferCenterClient implements TransferCenter {
    /**
     * Receives pair requests, HTTP errors and server start and stop; stays null until
     * registerConnectListener is called.
     */
    private RequestCallback connectListener;
    /**
     * Receives file-list, thumbnail and file requests, plus transfer results, HTTP errors and
     * server state.
     */
    private TransferServerListener transferListener;
    /**
     * Told only about connection timeouts.
     */
    private HeartbeatListener heartbeatListener;


    public TransferCenterClient() {
    }


    @Override
    public void init(PeerInfo pairInfo) {
        // pairInfo is dereferenced here, so a null peer throws before anything is registered or
        // sent.
        Logger.i("TransferCtrlCenterServerBackClient", "init() ip = " + pairInfo.ip + " port = " + pairInfo.port);
        // Registered before the init message goes out, so replies to it already have a listener.
        BackgroundServiceClient.getInstance().addListenerForType(backgroundHandler, 8195);
        BackgroundServiceClient.getInstance().sendMessage(10000, pairInfo);
    }

    @Override
    public void registerConnectListener(RequestCallback callback) {
        Logger.i("TransferCtrlCenterServerBackClient", "registerConnectListener");
        connectListener = callback;
    }

    @Override
    public void registerTransferListener(TransferServerListener callback) {
        Logger.i("TransferCtrlCenterServerBackClient", "registerTransferListener");
        transferListener = callback;
    }

    /**
     * 注册一个心跳包监听者
     */
    @Override
    public void registerHeartbeatListener(HeartbeatListener callback) {
        Logger.i("TransferCtrlCenterServerBackClient", "registerHeartbeatListener");
        heartbeatListener = callback;
    }

    /**
     * 开启httpserver
     */
    @Override
    public void startHttpServer() {
        Logger.i("TransferCtrlCenterServerBackClient", "start startHttpserver");
        BackgroundServiceClient.getInstance().sendMessage(10001, null);
    }

    /**
     * 重启服务
     */
    @Override
    public void restartHttpServer() {
        Logger.i("TransferCtrlCenterServerBackClient", "restartHttpserver");
        BackgroundServiceClient.getInstance().sendMessage(10002, null);
    }

    /**
     * 关闭httpserver
     */
    @Override
    public void stopHttpServer() {
        Logger.i("TransferCtrlCenterServerBackClient", "stopHttpServer()");
        BackgroundServiceClient.getInstance().sendMessage(10003, null);
    }

    /**
     * 开始提供数据服务
     */
    @Override
    public void startTransfer() {
        Logger.i("TransferCtrlCenterServerBackClient", "startTransfer()");
        BackgroundServiceClient.getInstance().sendMessage(10004, null);
    }

    /**
     * 停止提供数据服务
     */
    @Override
    public void stopTransfer() {
        Logger.i("TransferCtrlCenterServerBackClient", "stopTransfer()");
        BackgroundServiceClient.getInstance().sendMessage(10005, null);
    }

    /**
     * 开始心跳包
     */
    @Override
    public void startHeartbeat(PairRecord pairRecord) {
        Logger.i("TransferCtrlCenterServerBackClient", "startHeartbeat()");
        BackgroundServiceClient.getInstance().sendMessage(10014, pairRecord);
    }

    /**
     * 停止心跳包
     */
    @Override
    public void stopHeartbeat() {
        Logger.i("TransferCtrlCenterServerBackClient", "stopHeartbeat()");
        BackgroundServiceClient.getInstance().sendMessage(10015, null);
    }

    /**
     * 添加下载文件列表
     */
    @Override
    public void addDownloadTasks(List<FileInfo> list) {
        Logger.i("TransferCtrlCenterServerBackClient", "addDownloadTask()");
        BackgroundServiceClient.getInstance().sendMessage(
                10011,
                list);// 发送给后台去异步执行
    }


    /**
     * 添加下载任务
     */
    @Override
    public void addDownloadTask(TransferTask task) {
        Logger.i("TransferCtrlCenterServerBackClient", "addDownloadTask()");
        BackgroundServiceClient.getInstance().sendMessage(
                10012,
                task);// 发送给后台去异步执行
    }

    // 后台回来的消息监听
    private final MessageListener backgroundHandler = new MessageListener() {
        @Override
        public void onMessage(Message msg) {
            Logger.i("TransferCtrlCenterServerBackClient", "transfer speed test receive msg what " + msg.what
                    + " msg arg1 = " + msg.arg1 + " msg arg2 = " + msg.arg2);

            // The event id is read from arg1, while arg2 and obj carry that event's data.
            switch (msg.arg1) {
                case 10013: { // 发送结果
                    Logger.i("TransferCtrlCenterServerBackClient", "send result");
                    // An arg2 of 0 means success; any other value is reported as a failure.
                    boolean isSuccess = msg.arg2 == 0;
                    TransferTask task = (TransferTask) msg.obj;
                    onSendResult(isSuccess, task);
                    break;
                }
                case 10006: { // 新请求
                    PendingRequest e = (PendingRequest) msg.obj;
                    // A request missing any nested part is logged and dropped. This lets
                    // dispatchRequest read e.request.info.method without null checks.
                    if (e != null && e.request != null && e.httpRequest != null && e.request.info != null) {
                        Logger.i("TransferCtrlCenterServerBackClient", "receive method = " + e.request.info.method);
                        dispatchRequest(e);
                    } else {
                        Logger.i("TransferCtrlCenterServerBackClient", "receive e == null");
                    }
                    break;
                }
                case 10007: { // 请求结果
                    ResultInfo result = (ResultInfo) msg.obj;
                    onSpeedTestResult(result);
                    break;
                }

                case 10016: { // 连接超时

                    Logger.d("TransferCtrlCenterServerBackClient", "ITransferCtrlCenterServerBackgroundMsgId.CONNECT_TIMEOUT");
                    // The transfer is stopped here first and the heartbeat listener is told
                    // afterwards, which is why that listener need not stop anything itself.
                    stopTransfer();
                    PairRecord pairRecord = (PairRecord) msg.obj;
                    onConnectTimeout(pairRecord);
                    break;
                }
                case 10010: { // httpserver 异常
                    // An exception event with no object is only logged, and no listener is told.
                    if (msg.obj == null) {
                        Logger.e("TransferCtrlCenterServerBackClient", "http exception empty");
                    } else {
                        Exception e = (Exception) msg.obj;
                        Logger.e("TransferCtrlCenterServerBackClient", "http exception = " + (e == null ? "null " : e.toString()));
                        onHttpException(e);
                    }
                    break;
                }
                case 10009: { // httpserver 已停止
                    Logger.e("TransferCtrlCenterServerBackClient", "http stoped");
                    // arg1 is 10009 in this case, which onHttpState maps to the stop callbacks;
                    // the error code is not used for a stop.
                    onHttpState(msg.arg1, 0);
                    break;
                }
                case 10008: { // httpserver 已启动
                    Logger.i("TransferCtrlCenterServerBackClient", "http star succ");
                    // arg1 is 10008 in this case, and arg2 is passed on as the start error code.
                    onHttpState(msg.arg1, msg.arg2);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 分发请求到实现类
     *
     * @param e PendingRequest object
     */
    private void dispatchRequest(PendingRequest e) {
        // Unpair stops the transfer without telling any listener, and pair goes to
        // connectListener. List, thumbnail and file requests go to transferListener, and any other
        // method is ignored.
        switch (e.request.info.method) {
            case METHOD_UNPAIR:
                stopTransfer();
                break;
            case METHOD_PAIR:
                if (connectListener != null) {
                    connectListener.onRequest(e);
                }
                break;
            case METHOD_SENDLIST:
            case METHOD_GETTHUMBLIST:
            case METHOD_GETFILE:
            case METHOD_GETFILE_DONE:
                if (transferListener != null) {
                    transferListener.onRequest(e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both listeners get the same exception, the connection listener first.
     */
    private void onHttpException(Exception e) {
        if (connectListener != null) {
            connectListener.onError(e);
        }
        if (transferListener != null) {
            transferListener.onHttpException(e);
        }
    }

    /**
     * httpState is the event id: 10008 calls the started callbacks with errCode, and 10009 calls
     * the stopped ones. Any other value does nothing.
     */
    private void onHttpState(int httpState, int errCode) {
        if (connectListener != null) {
            if (httpState == 10008) {
                connectListener.onStarted(errCode);
            } else if (httpState == 10009) {
                connectListener.onStopped();
            }
        }

        if (transferListener != null) {
            if (httpState == 10008) {
                transferListener.onHttpStarted(errCode);
            } else if (httpState == 10009) {
                transferListener.onHttpStop();
            }
        }
    }


    private void onSpeedTestResult(ResultInfo info) {
        if (transferListener != null) {
            transferListener.onRequestResult(info);
        }
    }

    private void onSendResult(boolean isSuccess, TransferTask task) {
        if (transferListener != null) {
            transferListener.onSended(isSuccess, task);
        }
    }

    /**
     * A connection timeout is reported as a heartbeat loss for the given pair.
     */
    private void onConnectTimeout(PairRecord pairRecord) {
        if (heartbeatListener != null) {
            heartbeatListener.onHeartbeat(pairRecord);
        }
    }


}
