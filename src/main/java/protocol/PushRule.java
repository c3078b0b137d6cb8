package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The display rule of a pushed item: the root of its condition tree.
 * Field tags are assigned in declaration order.
 */
public final class PushRule extends PrileLia {
    public RuleNode root = null;

    public PushRule() {
    }

    @Override
    public PrileLia newInit() {
        return new PushRule();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (root != null) {
            _os.write(root, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        root = (RuleNode) _is.read(cache_root, 0, false);
    }

    static RuleNode cache_root;

    static {
        cache_root = new RuleNode();
    }
}
