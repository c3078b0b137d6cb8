package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The banner card of a recommend page: the ad slot it fills and its banners.
 * Field tags are assigned in declaration order.
 */
public final class BannerResponse extends PrileLia {

    public int retCode = 0;
    public int showType = 0;
    public int adsPosition = 0;
    public int adsId = 0;
    public ArrayList<BannerDetail> banners = null;

    public BannerResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(showType, 1);
        _os.write(adsPosition, 2);
        _os.write(adsId, 3);
        if (banners != null) {
            _os.write(banners, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        showType = _is.read(showType, 1, false);
        adsPosition = _is.read(adsPosition, 2, false);
        adsId = _is.read(adsId, 3, false);
        banners = (ArrayList<BannerDetail>) _is.read(cache_banners, 4, false);
    }

    static ArrayList<BannerDetail> cache_banners;

    static {
        cache_banners = new ArrayList<BannerDetail>();
        cache_banners.add(new BannerDetail());
    }
}
