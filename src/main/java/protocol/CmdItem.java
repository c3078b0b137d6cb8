package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One download command of the server: the app, what to do with it (1/2 download, 3/4 shortcut) and how.
 * Field tags are assigned in declaration order.
 */
public final class CmdItem extends PrileLia {

    public AppItem appItem = null;
    public int ruleId = 0;
    public int action = 0;
    public String downloadUrl = "";
    public boolean showOnly = false;
    public boolean persistFlag = false;
    public boolean displayFlag = false;
    public boolean optionFlag = false;
    public boolean wifiRedownload = false;
    public int priority = 0;
    public String param = "";
    public String extra = "";
    public ExtraInfo extInfo = null;
    public byte[] serverCmdData = null;

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appItem != null) {
            _os.write(appItem, 0);
        }
        _os.write(ruleId, 1);
        _os.write(action, 2);
        if (downloadUrl != null) {
            _os.write(downloadUrl, 3);
        }
        _os.write(showOnly, 4);
        _os.write(persistFlag, 5);
        _os.write(displayFlag, 6);
        _os.write(optionFlag, 7);
        _os.write(wifiRedownload, 8);
        _os.write(priority, 9);
        if (param != null) {
            _os.write(param, 10);
        }
        if (extra != null) {
            _os.write(extra, 11);
        }
        if (extInfo != null) {
            _os.write(extInfo, 12);
        }
        if (serverCmdData != null) {
            _os.write(serverCmdData, 13);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        appItem = (AppItem) _is.read(cache_appItem, 0, false);
        ruleId = _is.read(ruleId, 1, false);
        action = _is.read(action, 2, false);
        downloadUrl = _is.read(downloadUrl, 3, false);
        showOnly = _is.read(showOnly, 4, false);
        persistFlag = _is.read(persistFlag, 5, false);
        displayFlag = _is.read(displayFlag, 6, false);
        optionFlag = _is.read(optionFlag, 7, false);
        wifiRedownload = _is.read(wifiRedownload, 8, false);
        priority = _is.read(priority, 9, false);
        param = _is.read(param, 10, false);
        extra = _is.read(extra, 11, false);
        extInfo = (ExtraInfo) _is.read(cache_extInfo, 12, false);
        serverCmdData = _is.read(cache_serverCmdData, 13, false);
    }

    static AppItem cache_appItem = new AppItem();
    static ExtraInfo cache_extInfo = new ExtraInfo();
    static byte[] cache_serverCmdData = new byte[] { 0 };
}
