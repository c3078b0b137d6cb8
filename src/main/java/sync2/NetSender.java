package sync2;

import app.data2.Packet;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;

class NetSender {

    private INetAdapter netAdapter = null;

    /**
     * Creates a sender over the given network adapter
     *
     * @param netAdapter network adapter used to send packets
     */
    NetSender(INetAdapter netAdapter) {
        this.netAdapter = netAdapter;
    }

    /**
     * Returns false without sending when the packet or the adapter is null. Otherwise it returns
     * the adapter's result for the payload.
     */
    boolean send(Packet p) {
        if (p == null) {
            return false;
        }

        if (netAdapter == null) {
            return false;
        }

        return netAdapter.sendData(p.payload);
    }
}
