package com.tencent.qqpim.apps.doctor.check2;

import com.tencent.qqpim.apps.doctor.model.CheckContext;

/**
 * @desc : 体检打分器
 */
public interface Scorer {
    /**
     * Returns points for this context; the penalty rules return 0 when skipped.
     */
    public int score(CheckContext context);
}
