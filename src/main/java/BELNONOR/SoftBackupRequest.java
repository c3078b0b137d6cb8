package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class SoftBackupRequest extends PrileLia {

    public String account = "";
    public String loginKey = "";
    public String deviceId = "";
    public ArrayList<RecoverSoftInfo> softs = null;
    public int sdkVersion = 0;
    public String syncedText = "";
    public String model = "";
    public String guid = "";
    public ArrayList<RecoverSoftInfo> softList = null;

    public SoftBackupRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (loginKey != null) {
            _os.write(loginKey, 1);
        }
        if (deviceId != null) {
            _os.write(deviceId, 2);
        }
        if (softs != null) {
            _os.write(softs, 3);
        }
        _os.write(sdkVersion, 4);
        if (syncedText != null) {
            _os.write(syncedText, 5);
        }
        if (model != null) {
            _os.write(model, 6);
        }
        if (guid != null) {
            _os.write(guid, 7);
        }
        if (softList != null) {
            _os.write(softList, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        loginKey = _is.readString(1, false);
        deviceId = _is.readString(2, false);
        softs = (ArrayList<RecoverSoftInfo>) _is.read(cache_softs, 3, false);
        sdkVersion = _is.read(sdkVersion, 4, false);
        syncedText = _is.readString(5, false);
        model = _is.readString(6, false);
        guid = _is.readString(7, false);
        softList = (ArrayList<RecoverSoftInfo>) _is.read(cache_softList, 8, false);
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
