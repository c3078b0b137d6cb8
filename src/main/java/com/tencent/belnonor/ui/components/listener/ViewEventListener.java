/*
 * Click and long-click callbacks for an item addressed by group and child index.
 */
package com.tencent.belnonor.ui.components.listener;

import android.view.View;

public interface ViewEventListener {
    public void onItemClick(int groupIndex, int childIndex, View view, Object obj);

    public void onItemLongClick(int groupIndex, int childIndex, View view, Object obj);
}
