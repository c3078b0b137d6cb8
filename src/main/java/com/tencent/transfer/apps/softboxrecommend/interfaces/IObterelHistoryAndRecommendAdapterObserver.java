/*
 * Callback contract for the history-and-recommendation list adapter. One call fires when an item
 * is shown, with its position. The other fires when a position is clicked, and passes the adapter
 * and its backing item list.
 */
package com.tencent.transfer.apps.softboxrecommend.interfaces;

import com.tencent.transfer.apps.softboxrecommend.object.SoftItem;
import com.tencent.transfer.apps.softboxrecommend.ui.adapter.ObterelHistoryAndRecommendAdapter;

import java.util.ArrayList;

public interface IObterelHistoryAndRecommendAdapterObserver {

	void onShow(SoftItem softItem, int pos);

	void onClickPosition(ObterelHistoryAndRecommendAdapter adapter, ArrayList<SoftItem> arrSoftFeaturedData, int position);

}
