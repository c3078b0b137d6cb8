/*
 * Client side of the transfer link: it sends byte payloads through the socket client delegate
 * obtained from the service context and turns that delegate's callbacks into TNetPackage entries
 * on the inherited receive queue. The constructor registers this object as the delegate's state
 * listener, so callbacks can arrive as soon as it returns. reConnect() runs in two stages: it
 * restores the access point link if that link is not reachable, then redials the socket. It
 * returns 0 on success or the first non-zero code. Each stage reports one usage statistic code
 * when it succeeds and another when it fails.
 */
package com.tencent.transfer.services.transfer.sub;

import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.services.apreconnectdelegate.ApReConnectDelegateClient;
import com.tencent.transfer.services.apreconnectdelegate.IApReConnectDelegate;
import com.tencent.transfer.services.socketdelegate.ISocketClientDelegate;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateConnListener.DelegateConnMsg;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateConnListener.EDelegateConnRet;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateListener;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateListener.DelegateMsg;
import com.tencent.transfer.services.socketdelegate.ISocketDelegateListener.EDelegateRet;
import com.tencent.transfer.services.transfer.sub.TNetPackage.EPackState;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.common.util.DebugLogUtil;

public class SubModelNetClient extends BaseSubModelNet
        implements
            ISocketDelegateListener {

    private static final String TAG = "SubModelNetClient";

    private ISocketClientDelegate mSocketClientDelegate = null;
    private IApReConnectDelegate mIApReConnectDelegate;

    public SubModelNetClient() {
        super();
        this.mSocketClientDelegate = (ISocketClientDelegate) WsServiceContext
                .getService("SocketClientDelegate");
        mSocketClientDelegate.addStateListener(this);
    }

    /**
     * A null payload is refused without touching the delegate; otherwise the delegate's own send
     * result is returned.
     */
    protected boolean doSend(byte[] data) {
        if (data == null) {
            return false;
        }
        return mSocketClientDelegate.send(data);
    }

    public boolean isSocketChannelOk() {
        return mSocketClientDelegate.isSocketEstablished();
    }

    /**
     * Left empty: the client reacts only to client-side callbacks.
     */
    public void notifySocketServerChaneged(DelegateMsg msg) {
    }

    /**
     * Every callback adds exactly one package to the receive queue; results other than the three
     * handled here are queued with error code 0 and no data or state set by this method.
     */
    public void notifySocketClientChaneged(DelegateMsg msg) {
        TNetPackage tnp = new TNetPackage();
        EDelegateRet ret = msg.result;
        tnp.setErrorCode(0);
        switch (ret) {
            case EDele_Data_Received :
                LogUtil.e(TAG, "notifySocketClientChaneged() EDele_Data_Received");
                tnp.setData(msg.data);
                tnp.setPackState(EPackState.EStateNone);
                break;
            // The error and close cases pass the delegate's error code and exception on to whoever
            // reads the queue.
            case EDele_Data_Err :
                LogUtil.e(TAG, "notifySocketClientChaneged() EDele_Data_Err");
                DebugLogUtil.log(TAG, "notifySocketClientChaneged() EDele_Data_Err");
                tnp.setPackState(EPackState.EStateDataErr);
                tnp.setErrorCode(msg.errCode);
                tnp.setException(msg.exception);
                break;
            case EDele_Socket_Close :
                LogUtil.e(TAG, "notifySocketClientChaneged() EDele_Socket_Close");
                DebugLogUtil.log(TAG, "notifySocketClientChaneged() EDele_Socket_Close");
                tnp.setPackState(EPackState.EStateNetClose);
                tnp.setErrorCode(msg.errCode);
                tnp.setException(msg.exception);
                break;
            default :
                break;
        }
        addToRecvQueue(tnp);
    }

    public void stop() {
        LogUtil.d(TAG, "stop()");
        mSocketClientDelegate.disConnect();
    }

    /**
     * The socket redial is skipped when the AP stage fails, and that stage's code is returned
     * unchanged.
     */
    public int reConnect() {
        LogUtil.e(TAG, "client reConnect");
        DebugLogUtil.log(TAG, "client reConnect");
        int retCode = 0;
        retCode = doApReconnect();
        if (retCode != 0) {
            LogUtil.e(TAG, "reConnect ap fail retCode = " + retCode);
            DebugLogUtil.log(TAG, "reConnect ap fail retCode = " + retCode);
            return retCode;
        }
        retCode = doSocketReconnect();
        LogUtil.e(TAG, "client reConnect end retCode = " + retCode);
        DebugLogUtil.log(TAG, "client reConnect end retCode = " + retCode);
        return retCode;
    }

    /**
     * The AP delegate is created on first use and then reused; when the AP already counts as
     * reachable, no reconnect is tried and 0 is returned with no statistic reported.
     */
    private int doApReconnect() {
        int retCode = 0;
        if (mIApReConnectDelegate == null) {
            mIApReConnectDelegate = new ApReConnectDelegateClient();
        }
        if (!mIApReConnectDelegate.isApReachable()) {
            retCode = mIApReConnectDelegate.apReconnect();
            if (0 == retCode) {
                SoftUseInfoUploadLogic.add(90060);
            } else {
                SoftUseInfoUploadLogic.add(90061);
            }
        }
        return retCode;
    }

    /**
     * Drops the current connection, then makes up to three attempts, each after a 1200 ms pause;
     * tryTime goes 3→2, 2→1, 1→0, and the loop ends after the third failure. A refused start, an
     * interrupt or a null result ends the loop at once with -1. A failed result retries and keeps
     * its error code, with 0 turned into -1 so that a failure never reads as success.
     */
    private int doSocketReconnect() {
        if (null == mSocketConnListner) {
            mSocketConnListner = new SocketConnListener();
        }
        mSocketClientDelegate.disConnect();
        int retCode = 0;
        int tryTime = 3; // Client尝试连接N次
        do {
            --tryTime;
            try {
                Thread.sleep(1200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that catching the exception cleared, so callers
                // further up can still see it.
                Thread.currentThread().interrupt();
                retCode = -1;
                break;
            }
            LogUtil.i(TAG, "reConnect() tryTime = " + tryTime);
            DebugLogUtil.log(TAG, "reConnect() tryTime = " + tryTime);
            // Reset before the attempt starts, so the wait below is for this attempt's connect
            // result.
            mASyncToSync.reset();
            if (!mSocketClientDelegate.reConnect(mSocketConnListner)) {
                retCode = -1;
                break;
            }
            DelegateConnMsg msg = blockingGetConnResult();
            if (msg == null) {
                retCode = -1;
                LogUtil.e(TAG, "client reConnect end " + retCode);
                DebugLogUtil.log(TAG, "client reConnect end " + retCode);
                break;
            }
            if (msg.result == EDelegateConnRet.EDele_Conn_Succ) {
                retCode = 0;
                LogUtil.i(TAG, "reConnect succ");
                DebugLogUtil.log(TAG, "reConnect succ");
                break;
            } else {
                retCode = msg.errCode;
                LogUtil.e(TAG, "client reConnect end errdoce:" + msg.errCode);
                DebugLogUtil.log(TAG, "client reConnect end errdoce:" + msg.errCode);
                if (retCode == 0) {
                    retCode = -1;
                }
            }
        } while (tryTime > 0);
        // The final code picks which statistic is reported: 0 only when an attempt connected.
        if (0 == retCode) {
            SoftUseInfoUploadLogic.add(90058);
        } else {
            SoftUseInfoUploadLogic.add(90059);
        }
        return retCode;
    }

    public boolean testIsConnecting() {
        return mSocketClientDelegate.testIsConnecting();
    }

    /**
     * The client has no package-received check during reconnect, so it always answers false.
     */
    @Override
    public boolean isReceivePackageWaitReconnect() {
        return false;
    }

}
