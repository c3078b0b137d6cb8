// Stands in for com.tencent.qqpim.apps.nummark.NumberQueryListener of the number-marking engine (a
// phone-number marking database with a cloud lookup, which no registry serves): the answer to a
// number query.
package com.tencent.qqpim.apps.nummark;

import java.util.List;

public interface NumberQueryListener {
    /**
     * @param infos the results, one per marked number; null when there is none
     */
    void onResult(int code, List<NumberMarkInfo> infos);
}
