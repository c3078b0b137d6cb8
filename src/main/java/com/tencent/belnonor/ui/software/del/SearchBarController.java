/*
 * Keeps a search bar's filtered results in step with a ListView. updateList pushes each filtered
 * list into the SoftDelAdapter that is already set on the list and refreshes it. setSourceList
 * swaps the list that the base class searches.
 */
package com.tencent.belnonor.ui.software.del;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import restore.RestoreItemBase;
import restore.SearchBarControllerBase;

import java.util.ArrayList;

public class SearchBarController extends SearchBarControllerBase {

    public SearchBarController(View topBar, ListView listView, Handler handler) {
        super(topBar, listView, handler);
    }

    @Override
    protected void updateList(ArrayList<? extends RestoreItemBase> searchList) {

        // The list view's adapter must be a SoftDelAdapter, or this cast throws
        // ClassCastException.
        SoftDelAdapter adapter = (SoftDelAdapter) listView.getAdapter();

        adapter.setItems((ArrayList<SoftDelItem>) searchList);
        adapter.notifyDataSetChanged();
    }

    public void setSourceList(ArrayList<? extends RestoreItemBase> list) {
        // Stores the caller's list itself in the inherited sourceList field, so later changes to
        // that list are seen by the search.
        this.sourceList = (ArrayList<RestoreItemBase>) list;
    }

}
