/*
 * Adapts the shared socket server service, fetched from WsServiceContext under
 * "WsSocketServerCenter", to the delegate interfaces used by the transfer code, and acts as that
 * server's observer. startListen must come first: it registers this object, clears the established
 * flag and starts listening on the port. Accept or failure events then reach the connection
 * listener through onSocketConnected. An accepted connection supplies the ticket that send,
 * disConnect and the connecting test all rely on. Later events (close, send completion, data
 * error, received data) arrive in onSocketServerChanged and are fanned out to the state listeners
 * added by addStateListener.
 */
package com.tencent.transfer.services.socketdelegate;

import com.tencent.transfer.services.socketdelegate.ISocketDelegateConnListener.EDelegateConnRet;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateListener.DelegateMsg;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateListener.EDelegateRet;
import com.tencent.transfer.tool.PackageLog;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.socketserver.SocketServerCenter;
import com.tencent.wscl.wsframework.services.sys.socketserver.SocketServerMessage;
import com.tencent.wscl.wsframework.services.sys.socketserver.SocketServerObserver;
import com.tencent.wscl.wsframework.services.sys.socketserver.SocketTicket;

class SocketServerDelegate extends BaseSocketDelegate implements ISocketServerDelegate, SocketServerObserver {
    private static final String TAG = "SocketServerDelegate";

    private SocketServerCenter mSocketServer = null;

    /**
     * Ticket of the accepted peer, set on event 4001; while it is null, send returns false and
     * disConnect does nothing.
     */
    private SocketTicket mCurrentTicket = null;

    /**
     * Optional hook told of every received package, including connecting-test packages that are
     * not forwarded to the state listeners.
     */
    private ISocketPackageReceiveListener mISocketPackageReceiveListener;

    /**
     * Built in the constructor, but it is only given the server and a ticket when a connection is
     * accepted.
     */
    private SocketConnectingTest mSocketConnectingTest;

    SocketServerDelegate() {
        mSocketServer = (SocketServerCenter) WsServiceContext.getService("WsSocketServerCenter");
        mSocketConnectingTest = new SocketConnectingTest();
    }

    /**
     * Always returns true; whether listening succeeded is reported later through
     * onSocketConnected. The observer is registered before listening starts so accept events have
     * somewhere to go.
     */
    @Override
    public boolean startListen(ISocketDelegateConnListener cnn, int port) {
        LogUtil.v(TAG, "startListen port:" + port);
        mSocketServer.registerObserver(this);

        setEstablished(false);
        mPort = port;
        mConnListner = cnn;
        mSocketServer.startListen(mPort);
        return true;
    }

    /**
     * Sends only over the current ticket; before any accept it returns false without touching the
     * server, otherwise it returns the server's result.
     */
    @Override
    public boolean send(byte[] data) {
        LogUtil.v(TAG, "send data "
                + ((data == null) ? (" is null") : (" len:" + data.length)));
        if (mCurrentTicket != null) {
            return mSocketServer.send(mCurrentTicket, data);
        } else {
            return false;
        }
    }

    @Override
    public void stopListen() {
        LogUtil.d(TAG, "stopListen()");
        mSocketServer.stopListen();
    }

    @Override
    public void setConnectListener(ISocketDelegateConnListener cnn) {
        mConnListner = cnn;
    }

    /**
     * Swaps in a new connection listener and registers this observer again without restarting
     * listening, so later accept or failure events go to the new listener.
     */
    @Override
    public void reConnect(ISocketDelegateConnListener cnn) {
        mConnListner = cnn;
        mSocketServer.registerObserver(this);
    }

    /**
     * Does nothing before the first accept; mCurrentTicket is left as it is afterwards.
     */
    @Override
    public void disConnect() {
        LogUtil.d(TAG, "disConnect()");
        if (mCurrentTicket != null) {
            mSocketServer.disconnect(mCurrentTicket);
        }
    }

    @Override
    public boolean isSocketEstablished() {
        return isEstablished();
    }

    @Override
    public void addStateListener(ISocketDelegateListener li) {
        addToListeners(li);
    }

    private void notifyListeners(DelegateMsg msg) {
        notifyAllListeners(msg);
    }

    /**
     * Each state listener gets the server-side callback, notifySocketServerChaneged, rather than a
     * client one.
     */
    @Override
    protected void notifySocketChanged(ISocketDelegateListener listener, DelegateMsg msg) {
        LogUtil.v(TAG, "notifySocketChanged server");
        listener.notifySocketServerChaneged(msg);
    }

    /**
     * The result comes from SocketConnectingTest, which only has a server and ticket after an
     * accept.
     */
    @Override
    public boolean testIsConnecting() {
        return mSocketConnectingTest.testIsConnect();
    }

    @Override
    public void onSocketConnected(SocketServerMessage resp, SocketTicket ticket) {
        switch (resp.msgType) {
            // The ticket is stored before the established flag and the listener call, so send and
            // testIsConnecting already work when the listener reacts. Requires mConnListner to
            // have been set by startListen, setConnectListener or reConnect.
            case 4001: // SFW_SERVER_ACCEPT_SUCC:
            {
                LogUtil.v(TAG, "notifySocketServerObserver conn succ!");
                mCurrentTicket = ticket;
                mSocketConnectingTest.setSocketServer(mSocketServer, mCurrentTicket);
                ISocketDelegateConnListener.DelegateConnMsg msg = new ISocketDelegateConnListener.DelegateConnMsg();
                msg.result = EDelegateConnRet.EDele_Accept_Succ;
                setEstablished(true);
                mConnListner.notifySocketConnChaneged(msg);
            }
            break;
            // Carries the error code and exception from the server message; the established flag
            // is cleared, and the ticket is left unchanged.
            case 4002: // SFW_SERVER_CONNECT_FAILED:
            {
                LogUtil.v(TAG, "notifySocketServerObserver conn failed!");
                ISocketDelegateConnListener.DelegateConnMsg msg = new ISocketDelegateConnListener.DelegateConnMsg();
                msg.result = EDelegateConnRet.EDele_Conn_Fail;
                msg.errCode = resp.errCode;
                msg.exception = resp.exception;
                setEstablished(false);
                mConnListner.notifySocketConnChaneged(msg);
            }
            break;
        }
    }

    @Override
    public void onSocketServerChanged(SocketServerMessage resp) {
        // Message types not listed here are ignored.
        switch (resp.msgType) {
            // The established flag is cleared before the state listeners are told, so
            // isSocketEstablished already returns false inside their callbacks.
            case 4003: // SFW_SERVER_TCP_SOCKET_CLOS:
            {
                LogUtil.v(TAG, "notifySocketServerObserver conn close");
                setEstablished(false);
                DelegateMsg msg = new DelegateMsg();
                msg.errCode = resp.errCode;
                msg.result = EDelegateRet.EDele_Socket_Close;
                msg.exception = resp.exception;
                notifyListeners(msg);
            }
            break;
            case 3006: {
                LogUtil.v(TAG, "notifySocketServerObserver data sended");
                PackageLog.printPackage("receive:", resp.data);
                DelegateMsg msg = new DelegateMsg();
                msg.errCode = resp.errCode;
                msg.result = EDelegateRet.EDele_Data_Sended;
                msg.data = resp.data;
                notifyListeners(msg);
            }
            break;
            case 4004: // SFW_SERVER_TCP_DATA_ERR:
            {
                LogUtil.v(TAG, "notifySocketServerObserver data recv err!");
                DelegateMsg msg = new DelegateMsg();
                msg.errCode = resp.errCode;
                msg.result = EDelegateRet.EDele_Data_Err;
                msg.exception = resp.exception;
                notifyListeners(msg);
            }
            break;
            // The package hook fires first for every received package. Connecting-test packages
            // then stop here, and any other data goes to the state listeners as
            // EDele_Data_Received.
            case 4005: {
                if (mISocketPackageReceiveListener != null) {
                    mISocketPackageReceiveListener.receive();
                }
                if (mSocketConnectingTest.isConnectTestPackage(resp.data)) {
                    LogUtil.i(TAG, "notifySocketServerObserver test net connect package");
                } else {
                    DelegateMsg msg = new DelegateMsg();
                    msg.errCode = resp.errCode;
                    msg.result = EDelegateRet.EDele_Data_Received;
                    msg.data = resp.data;
                    PackageLog.printPackage("receive:", resp.data);
                    LogUtil.v(TAG, "notifySocketServerObserver data recv, data "
                            + ((msg.data == null) ? (" is null") : (" len:" + msg.data.length)));
                    notifyListeners(msg);
                }
            }
            break;
        }
    }

    @Override
    public void setPackageReceiveListener(ISocketPackageReceiveListener listener) {
        mISocketPackageReceiveListener = listener;
    }
}
