package com.tencent.qqpim.apps.doctor.rules;

import com.tencent.qqpim.apps.doctor.check2.Scorer;
import com.tencent.qqpim.apps.doctor.model.CheckContext;

/**
 * Largest fixed penalty here, 20 points, or 0 when skipped.
 */
public class Penalty20 implements Scorer {
    @Override
    public int score(CheckContext context) {
        if (context.skipped) {
            return 0;
        }
        return 20;
    }
}
