package app.syncdata;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One entry of the server's cloud album list (quatevo.GameListFetcher builds it, the gallery
 * recommend pages show it): its count and status (3 done), name and id, cover, and the signature
 * that lets the cover be fetched (sign text, key bytes when encrypted, start time and validity in
 * seconds).
 * Field tags are assigned in declaration order.
 */
public final class GameInfoItem extends PrileLia {

    public int count = 0;
    public int status = 0;
    public String name = "";
    public String itemId = "";
    public String coverUrl = "";
    public boolean encrypted = false;
    public String sign = "";
    public byte[] signBytes = null;
    public long startTime = 0L;
    public long validTime = 0L;

    static byte[] cache_signBytes = new byte[]{0};

    public GameInfoItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(count, 0);
        _os.write(status, 1);
        if (name != null) {
            _os.write(name, 2);
        }
        if (itemId != null) {
            _os.write(itemId, 3);
        }
        if (coverUrl != null) {
            _os.write(coverUrl, 4);
        }
        _os.write(encrypted, 5);
        if (sign != null) {
            _os.write(sign, 6);
        }
        if (signBytes != null) {
            _os.write(signBytes, 7);
        }
        _os.write(startTime, 8);
        _os.write(validTime, 9);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        count = _is.read(count, 0, false);
        status = _is.read(status, 1, false);
        name = _is.readString(2, false);
        itemId = _is.readString(3, false);
        coverUrl = _is.readString(4, false);
        encrypted = _is.read(encrypted, 5, false);
        sign = _is.readString(6, false);
        signBytes = _is.read(cache_signBytes, 7, false);
        startTime = _is.read(startTime, 8, false);
        validTime = _is.read(validTime, 9, false);
    }
}
