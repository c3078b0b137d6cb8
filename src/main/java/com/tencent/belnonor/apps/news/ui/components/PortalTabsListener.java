/*
 * Receives portal tab info, flagged by whether it came from cache.
 */
package com.tencent.belnonor.apps.news.ui.components;

import java.util.ArrayList;

public interface PortalTabsListener {
    void onPortalTabs(ArrayList<PortalNewsTabInfo> tabs, boolean fromCache);
}
