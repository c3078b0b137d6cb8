/*
 * Connects the client to a TransferService for messages with msg.what 8195. Commands in arg1 are
 * forwarded to the service, and the service's listener callbacks return to the client as messages
 * whose arg1 names the event. Command codes (10000 to 10005, 10011, 10012, 10014 and 10015) and
 * event codes (10006 to 10010, 10013 and 10016) do not overlap. The init command creates the
 * service, so any other command that arrives first is dropped. The exception is stop http, which
 * still stops the server.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.qqpim.transfer.logic.TransferTask;
import com.tencent.qqpim.transfer.services.TransferServerImpl;
import com.tencent.qqpim.transfer.services.TransferServerListener;
import com.tencent.qqpim.transfer.services.TransferService;
import com.tencent.qqpim.transfer.services.handle.ResultInfo;
import com.tencent.qqpim.transfer.services.request.PendingRequest;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class TransferServer extends BaseBackServer {

    /**
     * Null until the first 10000 command; later inits reuse it.
     */
    private TransferService transferService;

    /**
     * Each callback takes a pooled Message from Message.obtain, sets arg1 to the event code, puts
     * the callback data in obj or arg2, and sends the message with sendToClient.
     */
    private final TransferServerListener transferListener = new TransferServerListener() {
        @Override
        public void onRequest(PendingRequest request) {
            Logger.i("TransferServer", "onReceive() transfer speed test receive");
            Message mess = Message.obtain();
            mess.arg1 = 10006;
            mess.obj = request;
            sendToClient(mess);
        }
        @Override
        public void onResult(ResultInfo entity) {
            Logger.i("TransferServer", "onResult() transfer speed test receive");
            Message mess = Message.obtain();
            mess.arg1 = 10007;
            mess.obj = entity;
            sendToClient(mess);
        }
        @Override
        public void onHttpStarted(int httpPort) {
            Logger.i("TransferServer", "onHttpStarSucc()");
            Message mess = Message.obtain();
            mess.arg1 = 10008;
            // The HTTP port travels in arg2, not in obj.
            mess.arg2 = httpPort;
            sendToClient(mess);
        }
        @Override
        public void onHttpStop() {
            Logger.i("TransferServer", "onHttpStop()");
            Message mess = Message.obtain();
            mess.arg1 = 10009;
            sendToClient(mess);
        }
        @Override
        public void onHttpException(Exception e) {
            Logger.i("TransferServer", "onHttpException()");
            Message mess = Message.obtain();
            mess.arg1 = 10010;
            mess.obj = e;
            sendToClient(mess);
        }
        @Override
        public void onSended(boolean succed, TransferTask task) {
            Logger.i("TransferServer", "onSended()");
            Message mess = Message.obtain();
            mess.arg1 = 10013;
            // 0 reports success and 1 reports failure.
            mess.arg2 = succed ? 0 : 1;
            mess.obj = task;
            sendToClient(mess);
        }
        @Override
        public void onConnectTimeout(PairRecord pairRecord) {
            Logger.i("TransferServer", "onConnectTimeout()");
            Message mess = Message.obtain();
            mess.arg1 = 10016;
            mess.obj = pairRecord;
            sendToClient(mess);
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 8195) {
            Logger.i("TransferServer", "handleForegroundMessage() msg arg1 = " + msg.arg1);
            switch (msg.arg1) {
            case 10000: // init
                // A repeated init keeps the existing instance, initializes it again and registers
                // the listener again.
                if (transferService == null) {
                    transferService = new TransferServerImpl();
                }
                transferService.init((PeerInfo) msg.obj);
                transferService.registerListener(transferListener);
                break;
            case 10001: // start http
                if(transferService!=null){
                    transferService.startHttpServer();
                }
                break;
            case 10002: // restart http
                if(transferService!=null){
                    transferService.restartHttpServer();
                }
                break;
            case 10003: // stop http
                if(transferService!=null){
                    transferService.stopHttpServer();
                }
                // Stopping HTTP also stops this background server, even when no service was ever
                // initialized.
                stopTransfer();
                break;
            case 10004: // start transfer
                if(transferService!=null){
                    transferService.startTransfer();
                }
                break;
            case 10005: // stop transfer
                if(transferService!=null){
                    transferService.stopTransfer();
                }
                break;
            case 10011: // set file list
                // The raw List is handed on unchanged and its element type is not checked, hence
                // the unchecked warning suppression on this method.
                List fileList = (List) msg.obj;
                if(transferService!=null){
                    transferService.setFileList(fileList);
                }
                break;
            case 10012: // add waiting task
                TransferTask task = (TransferTask) msg.obj;
                if(transferService!=null){
                    transferService.addTask(task);
                }
                break;
            case 10014: // try to connect
                if(transferService!=null){
                    PairRecord pairRecord = (PairRecord) msg.obj;
                    transferService.tryConnect(pairRecord);
                }
                break;
            case 10015: // stop trying to connect
                if(transferService!=null){
                    transferService.stopDeviceConnect();
                }
                break;
            }
        }
    }

    /**
     * Only reports this server as stopped to the framework; it does not call stopTransfer on the
     * service.
     */
    private void stopTransfer() {
        notifyServerStopped();
    }
}
