package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Priority of a cloud command.
 */
public final class PriorityInfo extends PrileLia {

    public int priority = 0;

    public PriorityInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(priority, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        priority = _is.read(priority, 0, false);
    }
}
