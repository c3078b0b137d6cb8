package transferhttp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Whether the receiving phone has shared storage, and its free space in MB.
 * Field tags are assigned in declaration order.
 */
public final class SdcardInfo extends PrileLia {

    public boolean isHasSdcard = false;
    public int availableSpaceInM = 0;

    public SdcardInfo() {
    }

    public SdcardInfo(boolean isHasSdcard, int availableSpaceInM) {
        this.isHasSdcard = isHasSdcard;
        this.availableSpaceInM = availableSpaceInM;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(isHasSdcard, 0);
        _os.write(availableSpaceInM, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        isHasSdcard = _is.read(isHasSdcard, 0, false);
        availableSpaceInM = _is.read(availableSpaceInM, 1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(isHasSdcard ? 1 : 0, "isHasSdcard");
        _ds.display(availableSpaceInM, "availableSpaceInM");
    }
}
