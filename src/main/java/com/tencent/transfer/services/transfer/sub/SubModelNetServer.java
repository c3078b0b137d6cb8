/*
 * Server side of the transfer link: it sends through the socket server delegate from the service
 * context and turns that delegate's server callbacks into TNetPackage entries on the inherited
 * receive queue. The constructor registers this object as the state listener and installs one
 * connect listener that every later reconnect reuses. reConnect() first installs a package-receive
 * listener, then restores the AP link if needed, then waits for a client to be accepted again. The
 * receive listener is removed again on every return path, and a package that arrives during the
 * wait stops any further attempts.
 */
package com.tencent.transfer.services.transfer.sub;

import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.services.apreconnectdelegate.ApReConnectDelegateServer;
import com.tencent.transfer.services.apreconnectdelegate.IApReConnectDelegate;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateConnListener.DelegateConnMsg;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateConnListener.EDelegateConnRet;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateListener;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateListener.DelegateMsg;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateListener.EDelegateRet;
import com.tencent.transfer.services.socketdelegate.ISocketPackageReceiveListener;
import com.tencent.transfer.services.socketdelegate.ISocketServerDelegate;
import com.tencent.transfer.services.transfer.sub.TNetPackage.EPackState;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.common.util.DebugLogUtil;

public class SubModelNetServer extends BaseSubModelNet
        implements
            ISocketDelegateListener {

    private static final String TAG = "SubModelNetServer";

    protected ISocketServerDelegate mSocketServerDelegate = null;
    private ISocketPackageReceiveListener mISocketPackageReceiveListener;

    private IApReConnectDelegate mIApReConnectDelegate;

    /**
     * Upper bound on accept attempts per reconnect; the server does not pause between attempts.
     */
    private static final int SERVER_TIME_RECONN_TRY = 6;

    public SubModelNetServer() {
        super();
        this.mSocketServerDelegate = (ISocketServerDelegate) WsServiceContext
                .getService("SocketServerDelegate");
        mSocketServerDelegate.addStateListener(this);

        // Created here so the same connect listener is both registered with the delegate and
        // passed to each reConnect call.
        if (null == mSocketConnListner) {
            mSocketConnListner = new SocketConnListener();
        }
        mSocketServerDelegate.setConnectListener(mSocketConnListner);
    }

    protected boolean doSend(byte[] data) {
        if (data == null) {
            return false;
        }
        return mSocketServerDelegate.send(data);
    }

    public boolean isSocketChannelOk() {
        return mSocketServerDelegate.isSocketEstablished();
    }

    /**
     * Queues one package per callback, except a send confirmation while isSendedAckSwitch() is
     * off. The error and close cases carry the delegate's error code and exception, and unhandled
     * results are queued with error code 0.
     */
    public void notifySocketServerChaneged(DelegateMsg msg) {
        TNetPackage tnp = new TNetPackage();
        boolean needNotify = true;
        EDelegateRet ret = msg.result;
        tnp.setErrorCode(0);
        switch (ret) {
            case EDele_Data_Received :
                LogUtil.i(TAG, "notifySocketServerChaneged() EDele_Data_Received");
                tnp.setData(msg.data);
                tnp.setPackState(EPackState.EStateNone);
                break;
            case EDele_Data_Err :
                LogUtil.e(TAG, "notifySocketServerChaneged() EDele_Data_Err");
                DebugLogUtil.log(TAG, "notifySocketServerChaneged() EDele_Data_Err");
                tnp.setData(null);
                tnp.setPackState(EPackState.EStateDataErr);
                tnp.setErrorCode(msg.errCode);
                tnp.setException(msg.exception);
                break;
            case EDele_Socket_Close :
                LogUtil.e(TAG, "notifySocketServerChaneged() EDele_Socket_Close ");
                DebugLogUtil.log(TAG, "notifySocketServerChaneged() EDele_Socket_Close ");
                tnp.setData(null);
                tnp.setPackState(EPackState.EStateNetClose);
                tnp.setErrorCode(msg.errCode);
                tnp.setException(msg.exception);
                break;
            // Send confirmations reach the queue only when the ack switch is on, and then as
            // data-less packages in the sent state.
            case EDele_Data_Sended :
                if (isSendedAckSwitch()) {
                    tnp.setData(null);
                    tnp.setPackState(EPackState.EStateDataSended);
                    tnp.setErrorCode(msg.errCode);
                } else {
                    needNotify = false;
                }
                break;
            default :
                break;
        }
        if (needNotify) {
            addToRecvQueue(tnp);
        }
    }

    /**
     * Stops accepting new connections before dropping the current one.
     */
    public void stop() {
        mSocketServerDelegate.stopListen();
        mSocketServerDelegate.disConnect();
    }

    public int reConnect() {
        LogUtil.e(TAG, "server reConnect begin");
        DebugLogUtil.log(TAG, "server reConnect begin");
        int retCode = 0;

        // Installed before the AP stage, so a package that arrives at any point during the
        // reconnect is recorded.
        listenerReceivePackageWaitReconnect();

        // ap重连
        retCode = doApReconnect();
        if (0 != retCode) {
            LogUtil.e(TAG, "server ap reConnect fail retCode = " + retCode);
            DebugLogUtil.log(TAG, "server ap reConnect fail retCode = " + retCode);
            // Removes the receive listener on this early return too, because doSocketReconnect,
            // which clears it on the other path, is not reached.
            mSocketServerDelegate.setPackageReceiveListener(null);
            return retCode;
        }
        // socket重连
        retCode = doSocketReconnect();
        LogUtil.e(TAG, "server reConnect end retCode = " + retCode);
        DebugLogUtil.log(TAG, "server reConnect end retCode = " + retCode);
        return retCode;
    }

    /**
     * The same AP stage as the client, but with the server AP delegate and its own pair of
     * statistic codes; a reachable AP gives 0 and reports nothing.
     */
    private int doApReconnect() {
        int retCode = 0;
        if (mIApReConnectDelegate == null) {
            mIApReConnectDelegate = new ApReConnectDelegateServer();
        }
        if (!mIApReConnectDelegate.isApReachable()) {
            retCode = mIApReConnectDelegate.apReconnect();
            if (0 == retCode) {
                SoftUseInfoUploadLogic.add(90080);
            } else {
                SoftUseInfoUploadLogic.add(90081);
            }
        }
        return retCode;
    }

    /**
     * Makes up to SERVER_TIME_RECONN_TRY (6) accept attempts with no pause, checking the
     * received-package flag before each one and stopping with -1 if it is set. A null result or a
     * failed result moves on to the next attempt. After six failures tryTime has run 6→0 and the
     * last failure's code is returned, with an error code of 0 turned into -1.
     */
    private int doSocketReconnect() {
        if (null == mSocketConnListner) {
            mSocketConnListner = new SocketConnListener();
        }
        int retCode = 0;

        int tryTime = SERVER_TIME_RECONN_TRY;
        do {
            if (isReceivePackageWaitReconnect()) {
                retCode = -1;
                LogUtil.i(TAG, "receivePackageWaitReconnect");
                DebugLogUtil.log(TAG, "receivePackageWaitReconnect");
                break;
            }
            LogUtil.i(TAG, "reconnect tryTime = " + tryTime);
            DebugLogUtil.log(TAG, "reconnect tryTime = " + tryTime);
            --tryTime;
            mASyncToSync.reset();
            // The delegate's return value is not used; the outcome is read only from the connect
            // result that follows.
            mSocketServerDelegate.reConnect(mSocketConnListner);
            DelegateConnMsg msg = blockingGetConnResult();
            if (msg == null) {
                retCode = -1;
                LogUtil.e(TAG, "server reConnect end " + retCode);
                DebugLogUtil.log(TAG, "server reConnect end " + retCode);
                // In a do-while, continue jumps to the tryTime check, so this still counts as a
                // used attempt.
                continue;
            }
            if (msg.result == EDelegateConnRet.EDele_Accept_Succ) {
                LogUtil.e(TAG, "server reConnect end succ retCode = " + msg.errCode);
                DebugLogUtil.log(TAG, "server reConnect end succ retCode = " + msg.errCode);
                retCode = 0;
                break;
            } else {
                retCode = msg.errCode;
                LogUtil.e(TAG, "server reConnect end errdoce:" + msg.errCode);
                DebugLogUtil.log(TAG, "server reConnect end errdoce:" + msg.errCode);
                if (retCode == 0) {
                    retCode = -1;
                }
                continue;
            }
        } while (tryTime > 0);
        // Clears the receive listener on every exit from the loop, whether it succeeded or failed.
        mSocketServerDelegate.setPackageReceiveListener(null);
        if (0 == retCode) {
            SoftUseInfoUploadLogic.add(90078);
        } else {
            SoftUseInfoUploadLogic.add(90079);
        }
        return retCode;
    }

    @Override
    public void notifySocketClientChaneged(DelegateMsg msg) {
    }

    @Override
    public boolean testIsConnecting() {
        return mSocketServerDelegate.testIsConnecting();
    }

    /**
     * Holds one flag that init() clears and receive() sets; isReceive() reports it to the
     * reconnect loop.
     */
    private class SocketPackageReceiveListener
            implements
                ISocketPackageReceiveListener {

        private boolean isReceivePackageWaitReconnect;

        public SocketPackageReceiveListener() {
            isReceivePackageWaitReconnect = false;
        }

        @Override
        public void init() {
            isReceivePackageWaitReconnect = false;
        }

        @Override
        public boolean isReceive() {
            return isReceivePackageWaitReconnect;
        }

        @Override
        public void receive() {
            isReceivePackageWaitReconnect = true;
        }
    }

    /**
     * The listener object is created once and reused; init() clears any flag left from an earlier
     * reconnect before the listener is handed to the delegate.
     */
    private void listenerReceivePackageWaitReconnect() {
        if (null == mISocketPackageReceiveListener) {
            mISocketPackageReceiveListener = new SocketPackageReceiveListener();
        }
        mISocketPackageReceiveListener.init();
        mSocketServerDelegate.setPackageReceiveListener(mISocketPackageReceiveListener);
    }

    /**
     * False until the first reconnect creates the listener; after that it reports the flag, even
     * once the delegate no longer holds the listener.
     */
    public boolean isReceivePackageWaitReconnect() {
        return mISocketPackageReceiveListener == null
                ? false
                : mISocketPackageReceiveListener.isReceive();
    }
}
