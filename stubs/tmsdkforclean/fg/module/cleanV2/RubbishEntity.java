// Stands in for tmsdkforclean.fg.module.cleanV2.RubbishEntity of the phone-cleaning SDK (no
// registry serves it): one group of rubbish files a scan found (type 0 temporary files, 1 caches,
// 2 ad files, 4 installer packages), its size, whether cleaning it is suggested, and its paths.
package tmsdkforclean.fg.module.cleanV2;

import java.util.ArrayList;
import java.util.List;

public class RubbishEntity {

    private final int rubbishType;
    private final long size;
    private final boolean suggest;
    private final List<String> rubbishKey;

    public RubbishEntity(int rubbishType, long size, boolean suggest, List<String> rubbishKey) {
        this.rubbishType = rubbishType;
        this.size = size;
        this.suggest = suggest;
        this.rubbishKey = rubbishKey != null ? rubbishKey : new ArrayList<String>();
    }

    public int getRubbishType() {
        return rubbishType;
    }

    public long getSize() {
        return size;
    }

    public boolean isSuggest() {
        return suggest;
    }

    public List<String> getRubbishKey() {
        return rubbishKey;
    }
}
