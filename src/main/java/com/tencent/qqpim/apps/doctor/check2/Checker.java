package com.tencent.qqpim.apps.doctor.check2;

import com.tencent.qqpim.apps.doctor.model.CheckRequest;
import com.tencent.qqpim.apps.doctor.model.FlowControl;

/**
 * @desc : 体检检查器
 */
public interface Checker {
    /**
     * The returned flag decides whether the following check item runs.
     */
    FlowControl check(CheckRequest checkRequest);

    FlowControl repair(CheckRequest checkRequest);
}
