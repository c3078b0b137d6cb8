/*
 * Callback through which the adapter reports the ticked count and list size after each toggle.
 */
package com.tencent.qqpim.apps.bradefen;

public interface SelectionListener {
    /** 选中数量变化时回调 */
    public void onSelectionChanged(int checkedItems, int allItems);
}
