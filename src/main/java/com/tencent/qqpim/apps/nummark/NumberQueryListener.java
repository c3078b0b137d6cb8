// The answer to a number query (NumberQueryManager).
package com.tencent.qqpim.apps.nummark;

import java.util.List;

public interface NumberQueryListener {
    /**
     * @param infos the results, one per marked number; null when there is none
     */
    void onResult(int code, List<NumberMarkInfo> infos);
}
