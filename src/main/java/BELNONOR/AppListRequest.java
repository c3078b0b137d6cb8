package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class AppListRequest extends PrileLia {

    public ArrayList<String> packageNames = null;

    public AppListRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (packageNames != null) {
            _os.write(packageNames, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        packageNames = (ArrayList<String>) _is.read(cache_packageNames, 0, false);
    }

    static ArrayList<String> cache_packageNames;

    static {
        cache_packageNames = new ArrayList<String>();
        cache_packageNames.add("");
    }
}
