/*
 * Plain data holder with public fields for link, width, height, title, subtitle and kind, plus a
 * GalroDorConfigEntry; no methods.
 */
package com.tencent.belnonor.apps.uninstall;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class UninstallTaskItem {
    public String link;

    public int width;

    public int height;

    public String title;

    public String subtitle;

    public int kind;

    public GalroDorConfigEntry cmd;
}
