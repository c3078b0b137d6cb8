package transferhttp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * Type 5: the sender asks to send: its name, what it offers, the key of the
 * transfer and its version.
 * Field tags are assigned in declaration order.
 */
public final class SenderAskToSendRequest extends PrileLia {

    public String deviceName = "";
    public ArrayList<TransferDetail> transferDetail = null;
    public String transferKey = "";
    public int versionCode = 0;

    public SenderAskToSendRequest() {
    }

    public SenderAskToSendRequest(String deviceName, ArrayList<TransferDetail> transferDetail, String transferKey, int versionCode) {
        this.deviceName = deviceName;
        this.transferDetail = transferDetail;
        this.transferKey = transferKey;
        this.versionCode = versionCode;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (deviceName != null) {
            _os.write(deviceName, 0);
        }
        if (transferDetail != null) {
            _os.write(transferDetail, 1);
        }
        if (transferKey != null) {
            _os.write(transferKey, 2);
        }
        _os.write(versionCode, 3);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        deviceName = _is.readString(0, false);
        transferDetail = (ArrayList<TransferDetail>) _is.read(cache_transferDetail, 1, false);
        transferKey = _is.readString(2, false);
        versionCode = _is.read(versionCode, 3, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(deviceName, "deviceName");
        _ds.display(transferDetail, "transferDetail");
        _ds.display(transferKey, "transferKey");
        _ds.display(versionCode, "versionCode");
    }

    static ArrayList<TransferDetail> cache_transferDetail;

    static {
        cache_transferDetail = new ArrayList<TransferDetail>();
        cache_transferDetail.add(new TransferDetail());
    }
}
