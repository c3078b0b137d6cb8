/*
 * Mutable holder for a label plus lists of selected and excluded integer ids, all starting empty.
 */
package com.tencent.belnonor.common.webview;

import java.util.ArrayList;
import java.util.List;

public class SyncSelection {

    public String label = "";
    public List<Integer> selectedIds = new ArrayList<Integer>();
    public List<Integer> excludedIds = new ArrayList<Integer>();
}
