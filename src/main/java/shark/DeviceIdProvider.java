package shark;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.recommend.fetch.SharkNetworkManager;

/**
 * The client identity the Shark outlet puts into the device information: the app id, channel and
 * source the app started the Shark network with (SharkNetworkManager.initShark2), and the SIM's
 * IMSI.
 */
public class DeviceIdProvider {

    /** The app id given to initShark2 (the version code), 0 before. */
    public int getAppId() {
        return SharkNetworkManager.appId;
    }

    /** IMSI of the SIM in use, "" when the system does not give it out. */
    public String getImsi() {
        String imsi = PlatformInfo.getImsi();
        return imsi == null ? "" : imsi;
    }

    /** The source id given to initShark2 (the device id), "" before. */
    public String getSid() {
        return SharkNetworkManager.appSource == null ? "" : SharkNetworkManager.appSource;
    }

    /** The channel given to initShark2, "" before. */
    public String getChannel() {
        return SharkNetworkManager.appChannel == null ? "" : SharkNetworkManager.appChannel;
    }
}
