package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request for one page of recommend cards: where the page starts and the scene asking for it.
 * Field tags are assigned in declaration order.
 */
public final class CardRequest extends PrileLia {

    public int beginPos = 0;
    public int scene = 0;

    public CardRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(beginPos, 0);
        _os.write(scene, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        beginPos = _is.read(beginPos, 0, false);
        scene = _is.read(scene, 1, false);
    }
}
