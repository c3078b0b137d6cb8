package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class SoftDeleteRequest extends PrileLia {

    public String account = "";
    public ArrayList<RecoverSoftInfo> softs = null;
    public String loginKey = "";
    public String deviceId = "";
    public String device = "";
    public String syncedText = "";
    public String reportScene = "";
    public ArrayList<RecoverSoftInfo> softList = null;

    public SoftDeleteRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (softs != null) {
            _os.write(softs, 1);
        }
        if (loginKey != null) {
            _os.write(loginKey, 2);
        }
        if (deviceId != null) {
            _os.write(deviceId, 3);
        }
        if (device != null) {
            _os.write(device, 4);
        }
        if (syncedText != null) {
            _os.write(syncedText, 5);
        }
        if (reportScene != null) {
            _os.write(reportScene, 6);
        }
        if (softList != null) {
            _os.write(softList, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        softs = (ArrayList<RecoverSoftInfo>) _is.read(cache_softs, 1, false);
        loginKey = _is.readString(2, false);
        deviceId = _is.readString(3, false);
        device = _is.readString(4, false);
        syncedText = _is.readString(5, false);
        reportScene = _is.readString(6, false);
        softList = (ArrayList<RecoverSoftInfo>) _is.read(cache_softList, 7, false);
    }

    static ArrayList<RecoverSoftInfo> cache_softs;
    static ArrayList<RecoverSoftInfo> cache_softList;

    static {
        cache_softs = new ArrayList<RecoverSoftInfo>();
        cache_softs.add(new RecoverSoftInfo());
        cache_softList = new ArrayList<RecoverSoftInfo>();
        cache_softList.add(new RecoverSoftInfo());
    }
}
