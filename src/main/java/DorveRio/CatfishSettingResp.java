package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Arguments of a cloud command as a list of strings.
 */
public final class CatfishSettingResp extends PrileLia {

    public ArrayList<String> values = null;

    public CatfishSettingResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (values != null) {
            _os.write(values, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        values = (ArrayList<String>) _is.read(cache_values, 0, false);
    }

    static ArrayList<String> cache_values;

    static {
        cache_values = new ArrayList<String>();
        cache_values.add("");
    }
}
