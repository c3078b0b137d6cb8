package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class NormeToEntry extends PrileLia {

    public RecoverItemInfo soft = null;
    public NormeToConfig config = null;

    public NormeToEntry() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (soft != null) {
            _os.write(soft, 0);
        }
        if (config != null) {
            _os.write(config, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        soft = (RecoverItemInfo) _is.read(cache_soft, 0, false);
        config = (NormeToConfig) _is.read(cache_config, 1, false);
    }

    static RecoverItemInfo cache_soft;
    static NormeToConfig cache_config;

    static {
        cache_soft = new RecoverItemInfo();
        cache_config = new NormeToConfig();
    }
}
