package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;
import report.BaseRequest;

/**
 * A report of the download run's progress.
 * Field tags are assigned in declaration order.
 */
public final class DownloadReport extends PrileLia {

    public BaseRequest baseRequest = null;
    public String guid = "";
    public String appId = "";
    public int reportType = 0;
    public String romVersion = "";
    public String model = "";
    public int netType = 0;
    public int platform = 0;
    public String state = "";
    public ArrayList<RequestItem> items = null;
    public ClientInfo clientInfo = null;
    public ExtraWrapper extra = null;

    @Override
    public void writeTo(JceOutputStream _os) {
        if (baseRequest != null) {
            _os.write(baseRequest, 0);
        }
        if (guid != null) {
            _os.write(guid, 1);
        }
        if (appId != null) {
            _os.write(appId, 2);
        }
        _os.write(reportType, 3);
        if (romVersion != null) {
            _os.write(romVersion, 4);
        }
        if (model != null) {
            _os.write(model, 5);
        }
        _os.write(netType, 6);
        _os.write(platform, 7);
        if (state != null) {
            _os.write(state, 8);
        }
        if (items != null) {
            _os.write(items, 9);
        }
        if (clientInfo != null) {
            _os.write(clientInfo, 10);
        }
        if (extra != null) {
            _os.write(extra, 11);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        baseRequest = (BaseRequest) _is.read(cache_baseRequest, 0, false);
        guid = _is.read(guid, 1, false);
        appId = _is.read(appId, 2, false);
        reportType = _is.read(reportType, 3, false);
        romVersion = _is.read(romVersion, 4, false);
        model = _is.read(model, 5, false);
        netType = _is.read(netType, 6, false);
        platform = _is.read(platform, 7, false);
        state = _is.read(state, 8, false);
        items = (ArrayList<RequestItem>) _is.read(cache_items, 9, false);
        clientInfo = (ClientInfo) _is.read(cache_clientInfo, 10, false);
        extra = (ExtraWrapper) _is.read(cache_extra, 11, false);
    }

    static BaseRequest cache_baseRequest = new BaseRequest();
    static ArrayList<RequestItem> cache_items;
    static ClientInfo cache_clientInfo = new ClientInfo();
    static ExtraWrapper cache_extra = new ExtraWrapper();

    static {
        cache_items = new ArrayList<RequestItem>();
        cache_items.add(new RequestItem());
    }
}
