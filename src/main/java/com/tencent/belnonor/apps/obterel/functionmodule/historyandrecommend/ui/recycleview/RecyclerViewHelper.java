/*
 * Adds a header view to a RecyclerView only when its adapter is a RecoverSoftAdapter; with no
 * adapter or another adapter type the call does nothing.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHelper {

    /**
     * 添加RecyclerView headerView
     *
     * @param recyclerView
     * @param header
     */
    public static void addHeaderView(RecyclerView recyclerView, View header) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || !(adapter instanceof RecoverSoftAdapter)) {
            return;
        }
        ((RecoverSoftAdapter) adapter).addHeaderView(header);

    }
}
