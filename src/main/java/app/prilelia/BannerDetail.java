package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One banner: what a tap opens (1 app, 2 topic, 3 link) with the app, category or address, and its
 * picture.
 * Field tags are assigned in declaration order.
 */
public final class BannerDetail extends PrileLia {

    public int bannerId = 0;
    public int jumpType = 0;
    public String jumpUrl = "";
    public int categoryId = 0;
    public int showType = 0;
    public int activityId = 0;
    public int bannerShowType = 0;
    public int groupId = 0;
    public SoftKey softKey = null;
    public ImageData pictureUrl = null;

    public BannerDetail() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(bannerId, 0);
        _os.write(jumpType, 1);
        if (jumpUrl != null) {
            _os.write(jumpUrl, 2);
        }
        _os.write(categoryId, 3);
        _os.write(showType, 4);
        _os.write(activityId, 5);
        _os.write(bannerShowType, 6);
        _os.write(groupId, 7);
        if (softKey != null) {
            _os.write(softKey, 8);
        }
        if (pictureUrl != null) {
            _os.write(pictureUrl, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bannerId = _is.read(bannerId, 0, false);
        jumpType = _is.read(jumpType, 1, false);
        jumpUrl = _is.readString(2, false);
        categoryId = _is.read(categoryId, 3, false);
        showType = _is.read(showType, 4, false);
        activityId = _is.read(activityId, 5, false);
        bannerShowType = _is.read(bannerShowType, 6, false);
        groupId = _is.read(groupId, 7, false);
        softKey = (SoftKey) _is.read(cache_softKey, 8, false);
        pictureUrl = (ImageData) _is.read(cache_pictureUrl, 9, false);
    }

    static SoftKey cache_softKey;
    static ImageData cache_pictureUrl;

    static {
        cache_softKey = new SoftKey();
        cache_pictureUrl = new ImageData();
    }
}
