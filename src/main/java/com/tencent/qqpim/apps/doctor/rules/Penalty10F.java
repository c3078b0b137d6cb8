package com.tencent.qqpim.apps.doctor.rules;

import com.tencent.qqpim.apps.doctor.check2.Scorer;
import com.tencent.qqpim.apps.doctor.model.CheckContext;

/**
 * Same rule as Penalty10A: 10 points, or 0 when skipped.
 */
public class Penalty10F implements Scorer {
    @Override
    public int score(CheckContext context) {
        if (context.skipped) {
            return 0;
        }
        return 10;
    }
}
