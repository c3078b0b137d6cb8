package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Module data of an audio sync: the bind status (a).
 * Field tags are assigned in declaration order.
 */
public final class SyncDataAudio extends PrileLia {

    public int a = 0;

    public SyncDataAudio() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
    }
}
