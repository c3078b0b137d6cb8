/*
 * Callback for long presses on a list row that returns a boolean.
 */
package com.tencent.transfer.ui.adapter;

import android.view.View;

public interface IListViewAdapterLongClickObsv {

    public boolean onLongClick(int position, View view, Object object);
}
