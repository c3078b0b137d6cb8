/*
 * Ties the filtering logic of RestoreListManagerBase to a SoftRestoreAdapter. setDataList supplies
 * the unfiltered source, and applyList pushes each filtered result into the adapter on the list
 * view. applyFilter also reports one count per search session, then hands the constraint to the
 * base filter.
 */
package com.tencent.belnonor.ui.software.restore;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import restorebase.RestoreItemBase;
import restorebase.RestoreListManagerBase;
import app.report2.SoftUseUploadController;

public class SoftRestoreListManager extends RestoreListManagerBase {

    /**
     * True while the next applyFilter call should report; set again whenever the constraint is
     * null, empty or blank.
     */
    private boolean searchReset = true;

    public SoftRestoreListManager(View topBar, ListView listView, Handler handler) {
        super(topBar, listView, handler);
    }

    @Override
    protected void applyList(ArrayList<? extends RestoreItemBase> filtedList) {
        // Assumes the list view's adapter is a SoftRestoreAdapter; the cast throws otherwise.
        SoftRestoreAdapter adapter = (SoftRestoreAdapter) listView.getAdapter();
        // Unchecked cast: every element must be a SoftRestoreInfo, and the adapter keeps this list
        // object.
        adapter.setItems((ArrayList<SoftRestoreInfo>) filtedList);
        adapter.notifyDataSetChanged();
    }

    public void setDataList(ArrayList<? extends RestoreItemBase> dataList) {
        // Stores the caller's list itself through an unchecked cast; no copy is made.
        this.dataList = (ArrayList<RestoreItemBase>) dataList;
    }

    @Override
    protected void applyFilter(CharSequence constraint) {
        // Example: constraints "a", "ab", "", "x" report on "a" and "x" only. A blank call made
        // while the flag is set still reports once before setting it again.
        if (searchReset) {
            searchReset = false;
            SoftUseUploadController.reportCount(30369, false);
        }
        if ((constraint == null)
                || (constraint.length() == 0)
                || (constraint.toString().trim().length() == 0)) {
            searchReset = true;
        }
        super.applyFilter(constraint);
    }

}
