package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The business card configuration: the pages of the user's own and collected cards, and whether the
 * user has subscribed.
 * Field tags are assigned in declaration order.
 */
public final class ConfigResp extends PrileLia {

    public int result = 0;
    public String myCardUrl = "";
    public String collectCardUrl = "";
    public boolean hasSub = false;

    public ConfigResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (myCardUrl != null) {
            _os.write(myCardUrl, 1);
        }
        if (collectCardUrl != null) {
            _os.write(collectCardUrl, 2);
        }
        _os.write(hasSub, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        myCardUrl = _is.readString(1, false);
        collectCardUrl = _is.readString(2, false);
        hasSub = _is.read(hasSub, 3, false);
    }
}
