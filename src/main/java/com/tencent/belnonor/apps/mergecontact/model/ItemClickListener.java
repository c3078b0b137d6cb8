/*
 * Callback for a click on a child view, given its group and child positions.
 */
package com.tencent.belnonor.apps.mergecontact.model;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(int groupPosition, int childPosition, View child);
}
