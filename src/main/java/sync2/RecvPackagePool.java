package sync2;

import app.messages.Bundle2;
import app.data2.Packet;
import app.sync.session.SyncProtocolPackHelper;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Pool of received packages
 * <p>
 * Package sorting
 *
 */
public class RecvPackagePool {

    private SyncProtocolPackHelper codec = null;
    private LinkedBlockingQueue<PMessage> recvQueue = null;
    private List<Packet> waitingList = null;

    public RecvPackagePool() {
        codec = new SyncProtocolPackHelper();
        recvQueue = new LinkedBlockingQueue<PMessage>();
        waitingList = new ArrayList<Packet>();
    }

    public LinkedBlockingQueue<PMessage> getRecvQueue() {
        return recvQueue;
    }

    /**
     * Packet sorting, Acquisition and packet sending (allow blocking)
     */
    public Packet takeNext() {
        // Waits up to 40 s only when nothing is received or waiting. On timeout or interrupt it
        // returns null, because the waiting list is empty.
        schedulePackets(recvQueue, waitingList);
        return removeFirst(waitingList);
    }

    /**
     * Packet sorting, Acquisition and packet sending
     */
    public Packet scheduleAndTakeFirst() {
        // Never blocks. It sorts whatever has arrived, then removes the head.
        schedulePacketsWithLog(recvQueue, waitingList);
        return removeFirst(waitingList);
    }

    /**
     * Packet sorting, Acquisition and packet sending
     */
    public Packet scheduleAndTakeLast() {
        // The returned packet stays in the waiting list.
        schedulePacketsWithLog(recvQueue, waitingList);
        return peekLastData(waitingList);
    }

    /**
     * Drops only received messages that are not yet sorted. Packets already in the waiting list
     * stay.
     */
    public void clearQueue() {
        recvQueue.clear();
    }

    /**
     * Packet sorting (allow BLOCK)
     *
     * @param netRecvQueue received package queue
     * @param waitingProcessQueue to be sorted packet waiting queue
     */
    private void schedulePackets(LinkedBlockingQueue<PMessage> netRecvQueue,
            List<Packet> waitingProcessQueue) {

        int waitingProcessQueueSize = waitingProcessQueue.size();
        int netRecvQueueSize = netRecvQueue.size();

        // Block if no package is ready or received
        PMessage netMsg = null;
        if (waitingProcessQueueSize == 0 && netRecvQueueSize == 0) {
            try {
                netMsg = netRecvQueue.poll(40L,
                        TimeUnit.SECONDS);
            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
                return;
            }
        } else {
            netMsg = netRecvQueue.poll();
        }

        while (netMsg != null) {
            Packet data = null;
            // Message id 4099 carries packed bytes in obj1, which must be a byte array. Every
            // other id becomes a procedure packet carrying obj2, which must be a String or null.
            if (4099 == netMsg.msgId) {
                // A message whose bytes are missing or fail to unpack yields null. insertPackage
                // discards it, so it never reaches the waiting list.
                data = toDataPackage(netMsg);
            } else {
                data = toProcedurePackage(netMsg);
            }
            insertPackage(waitingProcessQueue, data);
            netMsg = netRecvQueue.poll();
            if (netMsg == null) {
                break;
            }
        }
    }

    /**
     * Packet sorting
     *
     * @param netRecvQueue received package queue
     * @param waitingProcessQueue to be sorted packet waiting queue
     */
    private void schedulePacketsWithLog(LinkedBlockingQueue<PMessage> netRecvQueue,
            List<Packet> waitingProcessQueue) {

        FileLog.logVerbose("DhwRecvDataPackagePool",
                "schedule pack begin. netRecvQueue size:" + netRecvQueue.size()
                        + " waitingProcessQueue size:" + waitingProcessQueue.size());

        PMessage netMsg = netRecvQueue.poll();
        while (netMsg != null) {
            Packet data = null;
            if (4099 == netMsg.msgId) {
                data = toDataPackage(netMsg);
            } else {
                data = toProcedurePackage(netMsg);
            }
            insertPackage(waitingProcessQueue, data);
            netMsg = netRecvQueue.poll();
            if (netMsg == null) {
                break;
            }
        }
        FileLog.logVerbose("DhwRecvDataPackagePool",
                "schedule pack end. netRecvQueue size:" + netRecvQueue.size()
                        + " waitingProcessQueue size:" + waitingProcessQueue.size());
    }

    /**
     * Construct packets that can be processed by sync flow
     *
     * @param pmessage the package construct by net layer
     */
    private Packet toDataPackage(PMessage pmessage) {
        if (pmessage == null || pmessage.obj1 == null) {
            return null;
        }

        Bundle2 cmdPack = codec.unpack((byte[]) pmessage.obj1);
        if (cmdPack == null) {
            return null;
        }
        Packet data = null;
        if (codec.isDataPack(cmdPack)) {
            data = new Packet(Packet.PacketType.TYPE_PACKAGE_DATA, cmdPack,
                    pmessage.msgId, pmessage.arg1);
        } else {
            data = new Packet(Packet.PacketType.TYPE_PACKAGE_COMMAND, cmdPack,
                    pmessage.msgId, pmessage.arg1);
        }
        return data;
    }

    /**
     * Package that can be processed by sync flow
     *
     * @param netMsg the package construct by net layer
     */
    private Packet toProcedurePackage(PMessage netMsg) {
        if (netMsg == null) {
            return null;
        }
        return new Packet(Packet.PacketType.TYPE_PACKAGE_PROCEDUE, null,
                netMsg.msgId, netMsg.arg1, (String) netMsg.obj2);
    }

    /**
     * Add the packet to be sorted to the container in the correct order
     *
     * @param waitingProcessQueue container
     * @param pkg package to be sorted
     *
     * @return true added successfully, false added unsuccessfully
     */
    private boolean insertPackage(List<Packet> waitingProcessQueue,
            Packet pkg) {
        if (waitingProcessQueue == null || pkg == null) {
            return false;
        }

        // data packets are appended to the end of the container
        if (Packet.PacketType.TYPE_PACKAGE_DATA == pkg.packetType) {
            return waitingProcessQueue.add(pkg);
        }

        // Command and procedure packets go after the leading run of commands, before the first
        // data or procedure packet. Adding C2 to [C1, P1, D1] gives [C1, C2, P1, D1]. Adding P2 to
        // the same list gives [C1, P2, P1, D1], so a newer procedure packet moves ahead of older
        // ones.
        int insertPoint = 0;
        int size_proc = waitingProcessQueue.size();
        for (int i = 0; i < size_proc; i++) {
            Packet p = waitingProcessQueue.get(i);
            if (p == null) {
                insertPoint = i;
            } else if (Packet.PacketType.TYPE_PACKAGE_COMMAND == p.packetType) {
                insertPoint = i + 1;
            } else {
                insertPoint = i;
                break;
            }
        }

        waitingProcessQueue.add(insertPoint, pkg);
        return true;
    }

    /**
     * Get the first element
     *
     * @param queue queue
     */
    private Packet removeFirst(List<Packet> queue) {
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        return queue.remove(0);
    }

    /**
     * Get the last element
     *
     * @param queue queue
     */
    private Packet peekLastData(List<Packet> queue) {
        Packet last = null;
        if (queue == null || queue.isEmpty()) {
            FileLog.logVerbose("DhwRecvDataPackagePool", "getLastEle size 0");
            return null;
        }

        FileLog.logVerbose("DhwRecvDataPackagePool",
                "getLastEle size:" + queue.size());
        // Scans from the tail for a data packet. If none is found, the loop ends on index 0, so
        // the head is returned whatever its type.
        for (int i = queue.size() - 1; i >= 0; i--) {
            last = queue.get(i);
            if (last != null && last.packetType == Packet.PacketType.TYPE_PACKAGE_DATA) {
                break;
            }
        }
        return last;
    }
}
