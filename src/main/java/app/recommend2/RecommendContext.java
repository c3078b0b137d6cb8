/*
 * Describes one request entry: an int cid plus two optional string maps, a general context and
 * environment features keyed by DataKey, serialized as tags 0, 1 and 2. writeTo leaves out a null
 * map, and readFrom reads tags 1 and 2 as optional, so a context with only cid set still
 * serializes. RecommendManager fills one per request in pullRecommend and sends the list as a
 * pull.
 */
package app.recommend2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class RecommendContext extends PrileLia implements Cloneable {

    /**
     * Static single-entry sample maps, passed in readFrom as the sample value for each map read.
     */
    static Map<String, String> defaultContext;
    static Map<DataKey, String> defaultEnvFeatureContainer;

    static {
        defaultContext = new HashMap<String, String>();
        defaultContext.put("", "");

        defaultEnvFeatureContainer = new HashMap<DataKey, String>();
        DataKey dataKey = new DataKey();
        defaultEnvFeatureContainer.put(dataKey, "");
    }

    public int cid;
    public Map<String, String> context;
    public Map<DataKey, String> envFeatureContainer;

    /**
     * Both maps start null, which writeTo treats as absent; pullRecommend sets both before
     * sending.
     */
    public RecommendContext() {
        cid = 0;
        context = null;
        envFeatureContainer = null;
    }

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    public void display(StringBuilder sb, int iLevel) {
        JceDisplayer _jd = new JceDisplayer(sb, iLevel);
        _jd.display(this.cid, "cid");
        _jd.display(this.context, "context");
        _jd.display(this.envFeatureContainer, "envFeatureContainer");
    }

    public void displaySimple(StringBuilder sb, int iLevel) {
        JceDisplayer _jd = new JceDisplayer(sb, iLevel);
        _jd.displaySimple(this.cid, true);
        _jd.displaySimple(this.context, true);
        _jd.displaySimple(this.envFeatureContainer, false);
    }

    /**
     * Compares cid and both maps by value through JceUtil.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        RecommendContext recommendContext = (RecommendContext) o;
        return JceUtil.equals(this.cid, recommendContext.cid) && JceUtil.equals(this.context, recommendContext.context) && JceUtil.equals(this.envFeatureContainer, recommendContext.envFeatureContainer);
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Only cid is read with the flag set to true, which marks it required; the maps at tags 1 and
     * 2 are optional, to match writeTo skipping nulls.
     */
    public void readFrom(JceInputStream _is) {
        this.cid = _is.read(this.cid, 0, true);
        this.context = (Map) _is.read(defaultContext, 1, false);
        this.envFeatureContainer = (Map) _is.read(defaultEnvFeatureContainer, 2, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.cid, 0);
        // Skipping a null map leaves its tag out of the stream, which the optional read in
        // readFrom accepts.
        if (this.context != null) {
            _os.write(this.context, 1);
        }
        if (this.envFeatureContainer != null) {
            _os.write(this.envFeatureContainer, 2);
        }
    }
}
