package com.tencent.transfer.services.transfer.sub;

import com.tencent.transfer.services.socketdelegate.ISocketDelegateConnListener;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.SyncUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What the client and server sides share: the queue of received packages, the sent packages kept
 * until the peer acknowledges them (for resending after a reconnect), the sent-confirmation switch,
 * and the wait for a reconnect's result.
 */
abstract class BaseSubModelNet implements ISubModelNet {

    private static final String TAG = "BaseSubModelNet";

    /** Seconds blockingPollRecvPack waits before it gives up. */
    private static final int RECV_TIMEOUT_SEC = 20;

    /** Seconds a reconnect waits for the socket's answer. */
    private static final int CONN_TIMEOUT_SEC = 30;

    /** Sent packages kept for resending at most. */
    private static final int MAX_KEPT_PACKS = 64;

    private final LinkedBlockingQueue<TNetPackage> mRecvQueue = new LinkedBlockingQueue<TNetPackage>();
    private final LinkedList<TNetPackage> mSendedPacks = new LinkedList<TNetPackage>();
    private volatile boolean mSendedAckSwitch = false;

    protected SocketConnListener mSocketConnListner = null;
    protected final SyncUtil mASyncToSync = new SyncUtil();

    BaseSubModelNet() {
        mASyncToSync.setTimeout(CONN_TIMEOUT_SEC);
    }

    protected abstract boolean doSend(byte[] data);

    @Override
    public boolean sendPackage(TNetPackage pack) {
        if (pack == null) {
            return false;
        }
        synchronized (mSendedPacks) {
            mSendedPacks.add(pack);
            if (mSendedPacks.size() > MAX_KEPT_PACKS) {
                mSendedPacks.removeFirst();
            }
        }
        return doSend(pack.getData());
    }

    @Override
    public TNetPackage pollRecvPack() {
        return mRecvQueue.poll();
    }

    @Override
    public TNetPackage blockingPollRecvPack() {
        try {
            return mRecvQueue.poll(RECV_TIMEOUT_SEC, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Override
    public int getWaitingPacksCount() {
        return mRecvQueue.size();
    }

    void addToRecvQueue(TNetPackage pack) {
        mRecvQueue.offer(pack);
    }

    @Override
    public void reSendPack(int seqNo) {
        LinkedList<TNetPackage> resend = new LinkedList<TNetPackage>();
        synchronized (mSendedPacks) {
            for (TNetPackage pack : mSendedPacks) {
                if (pack.getSeqNo() >= seqNo) {
                    resend.add(pack);
                }
            }
        }
        LogUtil.i(TAG, "reSendPack() from " + seqNo + " count = " + resend.size());
        for (TNetPackage pack : resend) {
            doSend(pack.getData());
        }
    }

    @Override
    public void recvAck(int seqNo) {
        synchronized (mSendedPacks) {
            Iterator<TNetPackage> it = mSendedPacks.iterator();
            while (it.hasNext()) {
                if (it.next().getSeqNo() <= seqNo) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void sendedAckSwitch(boolean on) {
        mSendedAckSwitch = on;
    }

    boolean isSendedAckSwitch() {
        return mSendedAckSwitch;
    }

    /**
     * The connect result the socket reported since mASyncToSync was reset; null after the timeout.
     */
    ISocketDelegateConnListener.DelegateConnMsg blockingGetConnResult() {
        return (ISocketDelegateConnListener.DelegateConnMsg) mASyncToSync.waitResult();
    }

    @Override
    public void clear() {
        mRecvQueue.clear();
        synchronized (mSendedPacks) {
            mSendedPacks.clear();
        }
    }

    /**
     * Hands the socket's connect results to the reconnect waiting in blockingGetConnResult.
     */
    class SocketConnListener implements ISocketDelegateConnListener {
        @Override
        public void notifySocketConnChaneged(DelegateConnMsg msg) {
            mASyncToSync.setResult(msg);
        }
    }
}
