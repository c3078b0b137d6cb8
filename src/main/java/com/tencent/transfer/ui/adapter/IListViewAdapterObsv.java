/*
 * Callback pair the adapters use to report row taps and checkbox taps.
 */
package com.tencent.transfer.ui.adapter;

import android.view.View;

public interface IListViewAdapterObsv {
    public void onClick(int position, View view, Object object);

    public void onClickButton(int position, View view, Object object);
}
