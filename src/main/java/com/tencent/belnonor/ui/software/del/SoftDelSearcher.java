/*
 * Connects a search input and list view through SearchFilterController, and pushes each filtered
 * result into the list's SoftDelAdapter. bindItems sets the source list by reference.
 */
package com.tencent.belnonor.ui.software.del;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.tencent.belnonor.ui.software.SearchFilterController;
import com.tencent.belnonor.ui.software.SoftwareItem;

import java.util.ArrayList;

public class SoftDelSearcher extends SearchFilterController {

	public SoftDelSearcher(View aSearchInputView, ListView aListView, Handler aHandler) {
		super(aSearchInputView, aListView, aHandler);
	}

	@Override
	protected void onFilterResult(ArrayList<? extends SoftwareItem> filteredList) {
		// The list view's adapter must be a SoftDelAdapter, or this cast throws
		// ClassCastException.
		SoftDelAdapter adapter = (SoftDelAdapter) listView.getAdapter();
		ArrayList<SoftDelItem> items = (ArrayList<SoftDelItem>) filteredList;
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	public void bindItems(ArrayList<? extends SoftwareItem> mainItems) {
		items = (ArrayList<SoftwareItem>) mainItems;
	}
}
