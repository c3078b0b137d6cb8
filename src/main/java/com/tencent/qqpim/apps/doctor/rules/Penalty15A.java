package com.tencent.qqpim.apps.doctor.rules;

import com.tencent.qqpim.apps.doctor.check2.Scorer;
import com.tencent.qqpim.apps.doctor.model.CheckContext;

/**
 * Fixed 15-point penalty; a skipped context always yields 0 instead.
 */
public class Penalty15A implements Scorer {

    @Override
    public int score(CheckContext context) {
        if (context.skipped) {
            return 0;
        }
        return 15;
    }
}
