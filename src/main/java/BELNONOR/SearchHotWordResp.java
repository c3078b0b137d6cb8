package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class SearchHotWordResp extends PrileLia {

    public int result = 0;
    public ArrayList<HotWord> hotWords = null;

    public SearchHotWordResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (hotWords != null) {
            _os.write(hotWords, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        hotWords = (ArrayList<HotWord>) _is.read(cache_hotWords, 1, false);
    }

    static ArrayList<HotWord> cache_hotWords;

    static {
        cache_hotWords = new ArrayList<HotWord>();
        cache_hotWords.add(new HotWord());
    }
}
