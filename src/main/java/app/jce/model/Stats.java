package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Picture block of a news item (ItemInfo.meta): full-size and thumbnail image urls.
 * Field tags are assigned in declaration order.
 */
public final class Stats extends PrileLia {

    public ArrayList<String> imageUrls = null;
    public ArrayList<String> thumbUrls = null;

    static ArrayList<String> cache_imageUrls;
    static ArrayList<String> cache_thumbUrls;

    static {
        cache_imageUrls = new ArrayList<String>();
        cache_imageUrls.add("");
        cache_thumbUrls = new ArrayList<String>();
        cache_thumbUrls.add("");
    }

    public Stats() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (imageUrls != null) {
            _os.write(imageUrls, 0);
        }
        if (thumbUrls != null) {
            _os.write(thumbUrls, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        imageUrls = (ArrayList<String>) _is.read(cache_imageUrls, 0, false);
        thumbUrls = (ArrayList<String>) _is.read(cache_thumbUrls, 1, false);
    }
}
