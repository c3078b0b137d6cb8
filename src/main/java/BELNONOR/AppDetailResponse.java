package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class AppDetailResponse extends PrileLia {

    public int ret = 0;
    public RecoverItemInfo appInfo = null;
    public String iconUrl = "";

    public AppDetailResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
        if (appInfo != null) {
            _os.write(appInfo, 1);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
        appInfo = (RecoverItemInfo) _is.read(cache_appInfo, 1, false);
        iconUrl = _is.readString(2, false);
    }

    static RecoverItemInfo cache_appInfo;

    static {
        cache_appInfo = new RecoverItemInfo();
    }
}
