package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class SalesUsageReportItem extends PrileLia {

    public String account = "";
    public String localSales = "";
    public String vid = "";
    public String guid = "";
    public String imei = "";
    public String androidId = "";
    public String channelId = "";
    public String sdcardId = "";
    public String mac = "";
    public String imsi = "";
    public String model = "";
    public String osVersion = "";
    public int usageId = 0;
    public int usageType = 0;
    public String usageName = "";
    public String usageExtra = "";

    public SalesUsageReportItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (localSales != null) {
            _os.write(localSales, 1);
        }
        if (vid != null) {
            _os.write(vid, 2);
        }
        if (guid != null) {
            _os.write(guid, 3);
        }
        if (imei != null) {
            _os.write(imei, 4);
        }
        if (androidId != null) {
            _os.write(androidId, 5);
        }
        if (channelId != null) {
            _os.write(channelId, 6);
        }
        if (sdcardId != null) {
            _os.write(sdcardId, 7);
        }
        if (mac != null) {
            _os.write(mac, 8);
        }
        if (imsi != null) {
            _os.write(imsi, 9);
        }
        if (model != null) {
            _os.write(model, 10);
        }
        if (osVersion != null) {
            _os.write(osVersion, 11);
        }
        _os.write(usageId, 12);
        _os.write(usageType, 13);
        if (usageName != null) {
            _os.write(usageName, 14);
        }
        if (usageExtra != null) {
            _os.write(usageExtra, 15);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        localSales = _is.readString(1, false);
        vid = _is.readString(2, false);
        guid = _is.readString(3, false);
        imei = _is.readString(4, false);
        androidId = _is.readString(5, false);
        channelId = _is.readString(6, false);
        sdcardId = _is.readString(7, false);
        mac = _is.readString(8, false);
        imsi = _is.readString(9, false);
        model = _is.readString(10, false);
        osVersion = _is.readString(11, false);
        usageId = _is.read(usageId, 12, false);
        usageType = _is.read(usageType, 13, false);
        usageName = _is.readString(14, false);
        usageExtra = _is.readString(15, false);
    }
}
