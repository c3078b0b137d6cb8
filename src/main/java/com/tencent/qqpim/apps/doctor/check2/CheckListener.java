package com.tencent.qqpim.apps.doctor.check2;

import com.tencent.qqpim.apps.doctor.model.CheckItem;

/**
 * @desc : 体检检查项结果
 */
public interface CheckListener {
    /**
     * Receives each finished check item together with its context and score.
     */
    void accept(CheckItem item);
}
