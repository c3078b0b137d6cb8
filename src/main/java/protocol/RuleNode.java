package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * A node of a push rule tree: its own condition, children that must all match ("and") and
 * children of which one must match ("or"); see PushFilter.
 * Field tags are assigned in declaration order.
 */
public final class RuleNode extends PrileLia {
    public RuleCondition condition = null;
    public ArrayList<RuleNode> andNodes = null;
    public ArrayList<RuleNode> orNodes = null;

    public RuleNode() {
    }

    @Override
    public PrileLia newInit() {
        return new RuleNode();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (condition != null) {
            _os.write(condition, 0);
        }
        if (andNodes != null) {
            _os.write(andNodes, 1);
        }
        if (orNodes != null) {
            _os.write(orNodes, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        condition = (RuleCondition) _is.read(cache_condition, 0, false);
        andNodes = (ArrayList<RuleNode>) _is.read(cache_andNodes, 1, false);
        orNodes = (ArrayList<RuleNode>) _is.read(cache_orNodes, 2, false);
    }

    static RuleCondition cache_condition;
    static ArrayList<RuleNode> cache_andNodes;
    static ArrayList<RuleNode> cache_orNodes;

    static {
        cache_condition = new RuleCondition();
        cache_andNodes = new ArrayList<RuleNode>();
        cache_andNodes.add(new RuleNode());
        cache_orNodes = new ArrayList<RuleNode>();
        cache_orNodes.add(new RuleNode());
    }
}
