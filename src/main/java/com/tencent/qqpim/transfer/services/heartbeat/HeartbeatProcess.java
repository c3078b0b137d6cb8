/*
 * Runs both sides of a hello heartbeat between paired devices. enqueueRequest queues incoming
 * hello requests, and a background polling loop answers each one with this device's name and ip.
 * On the outgoing side, addHeartbeat stores copies of pair records and starts a timer loop. Each
 * heartbeatIntervalMs the loop sends a hello to every record and counts misses in the record's
 * type field. A record is dropped, and the listener told, once its misses exceed maxMissCount.
 * setPeerInfo must run before addHeartbeat, and stop2 ends both loops through the shared stopped
 * flag.
 */
package com.tencent.qqpim.transfer.services.heartbeat;

import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.belnonor.transfer.peer.pair.ShareUrlBuilder;
import com.tencent.belnonor.transfer.services.cache.protocol.ProtocolProcessImpl;
import com.tencent.qqpim.transfer.services.codec.PacketCodec;
import com.tencent.qqpim.transfer.services.net.http.client.HttpClient2;
import com.tencent.qqpim.transfer.services.net.http.client.HttpSender;
import com.tencent.qqpim.transfer.services.protocol.HeaderPacket;
import com.tencent.qqpim.transfer.services.protocol.RequestInfo;
import com.tencent.qqpim.transfer.services.protocol.RequestMethod;
import com.tencent.qqpim.transfer.services.protocol.TransferHeader;
import com.tencent.qqpim.transfer.services.request.PendingRequest;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class HeartbeatProcess implements HeartbeatProcessor {
    
    /**
     * Each timer pass sleeps first, so the first send comes one interval after the timer starts.
     */
    private static int heartbeatIntervalMs = 5000;
    private static int maxMissCount = 3;

    private PeerInfo peerInfo;
    private HeartbeatListener listener;

    /**
     * Holds accepted hello requests until receiveLoop answers them in arrival order.
     */
    private final LinkedBlockingQueue<PendingRequest> incomingQueue = new LinkedBlockingQueue<PendingRequest>();
    /**
     * Set by stop2 and read by both loops; nothing here clears it, so any loop started after stop2
     * exits at once.
     */
    private volatile boolean stopped;
    private boolean pollerRunning;

    private final Runnable receiveLoop = new Runnable() {

        @Override
        public void run() {
            int fail = 0;
            while (!stopped) {
                try {
                    PendingRequest r = incomingQueue.poll();
                    if (r != null) {
                        replyHeartbeat(r);
                        fail = 0;
                    } else {
                        // poll does not block, so an empty queue is rechecked every 200 ms, and
                        // stopped is noticed within one sleep.
                        Thread.sleep(200);
                        fail++;
                        if (fail > 20) {
                            fail = 0;
                        }
                    }
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // Clearing the flag lets the next enqueueRequest start a fresh loop.
            pollerRunning = false;
        }
    };
    
    private void replyHeartbeat(PendingRequest r) {
        Logger.i("HeartbeatProcess", "handleReceiveHeartbeat() imei = " + r.request.info.sessionId);
        // A new codec is made per reply. The name goes into fileMd5 and the ip into fileName, and
        // a non-null fileName is what sendHeartbeat counts as a successful reply.
        PacketCodec packetCodec = new ProtocolProcessImpl();
        TransferHeader header = new TransferHeader();
        header.fileMd5 = peerInfo.name;
        header.fileName = peerInfo.ip;
        byte[] data = packetCodec.encodeHelloBody(RequestMethod.METHOD_HELLO, header, null);
        // Writing and then closing the held HTTP request completes the response to the peer.
        r.httpRequest.write(data);
        r.httpRequest.close();
    }

    // ======================================= 以上为接收 =============================

    private List<PairRecord> pendingHeartbeats;
    private boolean timerRunning;

    @Override
    public void setPeerInfo(PeerInfo peerInfo) {
        this.peerInfo = peerInfo;
        // This also replaces the record list, so records added earlier are dropped. Calling
        // addHeartbeat before this hits a null list.
        pendingHeartbeats = new ArrayList<PairRecord>();
    }

    @Override
    public void setListener(HeartbeatListener l) {
        listener = l;
    }

    /**
     * 接收的请求（心跳）
     */
    @Override
    public void enqueueRequest(PendingRequest r) {
        // Only hello requests are queued; any other method is silently ignored. The poller starts
        // lazily, on the first request while none is running.
        if (r.request.info.method == RequestMethod.METHOD_HELLO) {
            incomingQueue.add(r);
            if (!pollerRunning) {
                pollerRunning = true;
                ThreadPoolManager.getInstance().setDaemon(false);
                ThreadPoolManager.getInstance().setHighPriority(false);
                ThreadPoolManager.getInstance().executeNamed(receiveLoop, "handle_heartbeat");
            }
        }
    }

    @Override
    public void stop2() {
        Logger.i("HeartbeatProcess", "stop()");
        stopped = true;
        incomingQueue.clear();
    }

    @Override
    public void addHeartbeat(PairRecord pr) {
        synchronized (this) {
            // Only name, imei, ip and port are copied, so miss counting in type never touches the
            // caller's record.
            PairRecord keep = new PairRecord();
            keep.deviceName = pr.deviceName;
            keep.imei = pr.imei;
            keep.ip = pr.ip;
            keep.port = pr.port;
            pendingHeartbeats.add(keep);
        }
        // Only a call made while no timer is running starts one; later calls just add to the list
        // the running timer already walks.
        if (!timerRunning) {
            timerRunning = true;
            ThreadPoolManager.getInstance().setDaemon(false);
            ThreadPoolManager.getInstance().setHighPriority(false);
            ThreadPoolManager.getInstance().executeNamed(new Runnable() {
                @Override
                public void run() {
                    while (!stopped) {
                        try {
                            Thread.sleep(heartbeatIntervalMs);
                            checkHeartbeats();
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    timerRunning = false;
                }
            }, "handle_heartbeat");
        }
    }
    
    private void checkHeartbeats() {
        synchronized (this) {
            // Walking backwards lets remove(i) drop an entry without shifting the records still to
            // be visited.
            for (int i = pendingHeartbeats.size() - 1; i >= 0; i--) {
                PairRecord pr = pendingHeartbeats.get(i);
                // With maxMissCount 3, a record failing from the start reaches types 1, 2, 3 and 4
                // on passes one to four. It is removed on pass five, about 25 seconds in.
                if (pr.type > maxMissCount) { // 心跳失败
                    pendingHeartbeats.remove(i);
                    Logger.i("HeartbeatProcess", "timeout");
                    // There is no null check here, so setListener must have run before any record
                    // can time out.
                    listener.onRecordTimeout(pr);
                } else {
                    // Sends run while holding the instance lock, so addHeartbeat waits until the
                    // whole pass finishes.
                    sendHeartbeat(pr);
                }
            }
        }
    }

    private PacketCodec packetCodec;
    private HttpSender httpTransport;
    private int sendCount;

    // Sends a single hello to the peer and notifies the listener when no response arrives.
    private final Runnable helloProbe = new Runnable() {
        @Override
        public void run() {
            RequestInfo info = RequestInfo.fromTransferInfo(peerInfo);
            if (packetCodec == null) {
                packetCodec = new ProtocolProcessImpl();
            }
            byte[] postData = packetCodec.encodeRequest(RequestMethod.METHOD_HELLO, info, null);
            if (httpTransport == null) {
                httpTransport = new HttpClient2();
            }
            String url = ShareUrlBuilder.buildUrl(peerInfo.ip, peerInfo.port);
            if (httpTransport.send(url, postData) == null) {
                Logger.e("HeartbeatProcess", "timeout");
                if (listener != null) {
                    listener.onHeartbeatTimeout();
                }
            }
        }
    };

    private void sendHeartbeat(PairRecord pr) {
        // sendCount only feeds the log message.
        sendCount++;
        Logger.i("HeartbeatProcess", "send heartbeat no = " + sendCount);

        RequestInfo info = RequestInfo.fromTransferInfo(peerInfo);
        // The codec and transport are built on first use and then reused by later sends and by
        // helloProbe.
        if (packetCodec == null) {
            packetCodec = new ProtocolProcessImpl();
        }
        byte[] postData = packetCodec.encodeRequest(RequestMethod.METHOD_HELLO, info, null);
        if (httpTransport == null) {
            httpTransport = new HttpClient2();
        }
        // The request carries this device's peerInfo but goes to the record's own URL.
        byte[] respData = httpTransport.send(pr.getUrl(), postData);

        HeaderPacket p = packetCodec.decodeResponse(respData, RequestMethod.METHOD_HELLO);
        // Success needs a decoded packet whose header has fileName set. That resets the miss count
        // to 0; any other outcome adds one.
        boolean received = p != null && p.header != null && p.header.fileName != null;
        if (received) {
            Logger.i("HeartbeatProcess", "receive response");
            pr.type = 0;
        } else {
            Logger.e("HeartbeatProcess", "no receive response");
            pr.type++;
        }
    }

}
