package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import report.BaseRequest;

/**
 * Asks the server what to download: the phone, its apps and the caller.
 * Field tags are assigned in declaration order.
 */
public final class DownloadCmdRequest extends PrileLia {

    public BaseRequest baseRequest = null;
    public String imei = "";
    public int requestType = 0;
    public int netType = 0;
    public ClientInfo clientInfo = null;
    public ExtraWrapper extra = null;
    public ReportHeader header = null;
    public ArrayList<AppItem> appItems = null;
    public String checkCount = "";
    public Map<String, ExtraInfo> extraInfoMap = null;

    @Override
    public void writeTo(JceOutputStream _os) {
        if (baseRequest != null) {
            _os.write(baseRequest, 0);
        }
        if (imei != null) {
            _os.write(imei, 1);
        }
        _os.write(requestType, 2);
        _os.write(netType, 3);
        if (clientInfo != null) {
            _os.write(clientInfo, 4);
        }
        if (extra != null) {
            _os.write(extra, 5);
        }
        if (header != null) {
            _os.write(header, 6);
        }
        if (appItems != null) {
            _os.write(appItems, 7);
        }
        if (checkCount != null) {
            _os.write(checkCount, 8);
        }
        if (extraInfoMap != null) {
            _os.write(extraInfoMap, 9);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        baseRequest = (BaseRequest) _is.read(cache_baseRequest, 0, false);
        imei = _is.read(imei, 1, false);
        requestType = _is.read(requestType, 2, false);
        netType = _is.read(netType, 3, false);
        clientInfo = (ClientInfo) _is.read(cache_clientInfo, 4, false);
        extra = (ExtraWrapper) _is.read(cache_extra, 5, false);
        header = (ReportHeader) _is.read(cache_header, 6, false);
        appItems = (ArrayList<AppItem>) _is.read(cache_appItems, 7, false);
        checkCount = _is.read(checkCount, 8, false);
        extraInfoMap = (Map<String, ExtraInfo>) _is.read(cache_extraInfoMap, 9, false);
    }

    static BaseRequest cache_baseRequest = new BaseRequest();
    static ClientInfo cache_clientInfo = new ClientInfo();
    static ExtraWrapper cache_extra = new ExtraWrapper();
    static ReportHeader cache_header = new ReportHeader();
    static ArrayList<AppItem> cache_appItems;
    static Map<String, ExtraInfo> cache_extraInfoMap;

    static {
        cache_appItems = new ArrayList<AppItem>();
        cache_appItems.add(new AppItem());
        cache_extraInfoMap = new HashMap<String, ExtraInfo>();
        cache_extraInfoMap.put("", new ExtraInfo());
    }
}
