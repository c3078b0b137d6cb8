package com.tencent.qqpim.apps.doctor.rules;

import com.tencent.qqpim.apps.doctor.check2.Scorer;
import com.tencent.qqpim.apps.doctor.model.CheckContext;

/**
 * Same rule as Penalty15A: 15 points, or 0 when skipped.
 */
public class Penalty15B implements Scorer {
    @Override
    public int score(CheckContext context) {
        if (context.skipped) {
            return 0;
        }
        return 15;
    }
}
