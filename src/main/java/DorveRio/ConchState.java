package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * State part of a cloud command request: the command id asked for.
 */
public final class ConchState extends PrileLia {

    public int cmdId = 0;

    public ConchState() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(cmdId, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        cmdId = _is.read(cmdId, 0, false);
    }
}
