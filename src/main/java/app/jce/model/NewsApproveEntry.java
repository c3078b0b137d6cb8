package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One read news and its approve score.
 * Field tags are assigned in declaration order.
 */
public final class NewsApproveEntry extends PrileLia {

    public String title = "";
    public int score = 0;

    public NewsApproveEntry() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        _os.write(score, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.readString(0, false);
        score = _is.read(score, 1, false);
    }
}
