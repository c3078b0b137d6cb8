/*
 * Plain data holder of five public int fields (type, state, level, score, rank) plus a
 * GalroDorConfigEntry; no methods.
 */
package com.tencent.belnonor.apps.uninstall;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class UninstallStatItem {
    public int type;

    public int state;

    public int level;

    public int score;

    public int rank;

    public GalroDorConfigEntry cmd;
}
