/*
 * Drives the server side of the connection handshake. startServerListen fetches the background
 * server service on first use, registers the listener and starts listening. Incoming bytes go to
 * receiveData, which classifies them through a shared match processor. sendConnectResp answers a
 * request with a response built by that same processor. disConnect and stopListener fetch the
 * service themselves when needed, while reStartListener and sendConnectResp rely on
 * startServerListen having run first.
 */
package com.tencent.transfer.sdk.logic.connect;

import com.tencent.transfer.background.connect.QQShiftMatchProcessor;
import com.tencent.transfer.background.connect.server.IBackgroundConnectServer;
import com.tencent.transfer.background.connect.server.IBackgroundConnectServerListener;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

public class ConnectServerLogic {
    private static final String TAG = "ConnectServerLogic";
    /**
     * 接收到socket连接请求的状态
     */
    public static final int RECEIVE_REQ = 0;

    /**
     * socket连接请求回应确认同意连接的状态
     */
    public static final int RECEIVE_RESP_YES = 1;

    /**
     * socket连接请求回应确认拒绝连接的状态
     */
    public static final int RECEIVE_RESP_NO = 2;

    /**
     * 接收非连接状态信息(暂不定义）
     */
    public static final int RECEIVE_OTHER = 3;

    private WsBackground mWsBackground = null;

    /**
     * Becomes true the first time receiveData sees a request; nothing in this class sets it back
     * to false.
     */
    private boolean mIsReceiveConnectReq = false;

    /**
     * Fetched lazily from mWsBackground; it stays null until startServerListen, disConnect or
     * stopListener first runs.
     */
    private IBackgroundConnectServer backgroundConnect;

    private IBackgroundConnectServerListener mListener;

    /**
     * One processor instance both parses incoming data and builds responses, so getConnectResp and
     * getReqDeviceDisplayName work on the same object that parsed the request.
     */
    private QQShiftMatchProcessor mQQShiftMatchProcessor;

    public ConnectServerLogic(WsBackground wsBackground) {
        LogUtil.d(TAG, "new ConnectServerLogic()");
        mWsBackground = wsBackground;
        mQQShiftMatchProcessor = new QQShiftMatchProcessor();
    }

    public void setListener(IBackgroundConnectServerListener l) {
        this.mListener = l;
    }

    /**
     * Calls the service directly, so startServerListen must have been called before this.
     */
    public void reStartListener() {
        backgroundConnect.reStartListen();
    }

    public void startServerListen() {
        LogUtil.i(TAG, "startServerConnect");

        if (backgroundConnect == null) {
            // 8194：服务端连接服务
            backgroundConnect = (IBackgroundConnectServer) mWsBackground
                    .getClient(8194);
        }
        // The listener last stored by setListener is added on every call, then listening starts
        // with the fixed value 8124.
        backgroundConnect.addListener(mListener);
        backgroundConnect.startListen(8124);
    }

    /**
     * 服务端向客户端发送是否同意连接响应
     * 
     * @param isAccept
     */
    public void sendConnectResp(boolean isAccept) {
        // The response bytes come from the match processor; a null result is logged and still
        // passed to the service.
        byte[] reqData = getConnectResp(isAccept);
        LogUtil.i(TAG, "sendConnectResp()" + isAccept + ",data len = "
                + (reqData == null ? "null " : reqData.length));
        backgroundConnect.sendServerData(reqData);
    }

    /**
     * 接收到客户端发来的消息后的处理方法
     * 
     * @param data
     * @return 返回值RECEIVE_REQ：接收到socket连接请求
     *         RECEIVE_RESP_YES：服务端接收到非法确认同意socket连接的响应
     *         RECEIVE_RESP_NO：服务端接收到非法拒绝socket连接的响应
     *         RECEIVE_OTHER：接收非socket连接状态的消息（暂不处理）
     */
    public int receiveData(byte[] data) {
        int ret = RECEIVE_OTHER;
        LogUtil.d(TAG, "receiveData()");
        // The processor returns an int code: 1 is a connect request, 2 and 3 are accept and reject
        // replies, and any other value stays RECEIVE_OTHER. For example, a code of 1 sets
        // mIsReceiveConnectReq and returns RECEIVE_REQ (0).
        int parsedResult = mQQShiftMatchProcessor.parseData(data);
        switch (parsedResult) {
            case 1:
                LogUtil.d(TAG, "receiveData():REQ");
                mIsReceiveConnectReq = true;
                ret = RECEIVE_REQ;
                break;
            // Accept and reject replies are still returned to the caller, but logged as errors
            // because a server does not expect to receive them.
            case 2:
                ret = RECEIVE_RESP_YES;
                LogUtil.e(TAG, "receiveData()ERR" + ".RESP_AUTH_YES.Server will never receive RESP_AUTH_YES.");
                break;
            case 3:
                ret = RECEIVE_RESP_NO;
                LogUtil.e(TAG, "receiveData()ERR" + ".RESP_AUTH_NO.Server will never receive RESP_AUTH_NO.");
                break;
            default:
                break;
        }
        return ret;
    }

    public boolean isReceiveConnectReq() {
        return mIsReceiveConnectReq;
    }

    /**
     * 服务端是否同意连接socket的响应给客户端的协议数据
     * 
     * @param isAccept
     * @return
     */
    private byte[] getConnectResp(boolean isAccept) {
        return mQQShiftMatchProcessor.constructAuthResp(isAccept);
    }

    /**
     * Delegates to the same match processor that parses incoming data.
     */
    public String getReqDeviceDisplayName() {
        return mQQShiftMatchProcessor.getReqDeviceDisplayName();
    }

    /**
     * 断开socket连接
     */
    public void disConnect() {
        LogUtil.d(TAG, "disConnect()");
        // Fetches the service if no earlier call did, so disconnecting works even before listening
        // started.
        if (backgroundConnect == null) {
            backgroundConnect = (IBackgroundConnectServer) mWsBackground
                    .getClient(8194);
        }
        if (backgroundConnect != null) {
            backgroundConnect.disConnect();
        }
    }

    /**
     * 关闭socket连接监听
     */
    public void stopListener() {
        LogUtil.i(TAG, "stopListener()");
        // Uses the same lazy fetch as disConnect, so the listener can be stopped before
        // startServerListen has run.
        if (backgroundConnect == null) {
            backgroundConnect = (IBackgroundConnectServer) mWsBackground
                    .getClient(8194);
        }
        if (backgroundConnect != null) {
            backgroundConnect.stopListen();
        }
    }
}
