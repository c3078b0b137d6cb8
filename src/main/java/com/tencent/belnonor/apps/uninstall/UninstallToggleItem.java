/*
 * Plain data holder: one public boolean plus a GalroDorConfigEntry, with no methods.
 */
package com.tencent.belnonor.apps.uninstall;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class UninstallToggleItem {
    public boolean enabled;

    public GalroDorConfigEntry cmd;
}
