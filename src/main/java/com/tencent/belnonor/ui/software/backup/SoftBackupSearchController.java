/*
 * Narrows the backup list as the user types. The filtering itself comes from
 * SearchFilterController, and onFilterResult hands the matching items to the list's
 * SoftBackupAdapter and redraws it. filterItems also sends one usage report each time the input
 * turns from blank to non-blank.
 */
package com.tencent.belnonor.ui.software.backup;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import com.tencent.belnonor.ui.software.SearchFilterController;
import com.tencent.belnonor.ui.software.SoftwareItem;
import app.report2.SoftUseUploadController;

/**
 * 软件备份搜索功能控制类
 */
public class SoftBackupSearchController extends SearchFilterController {

    private SoftBackupAdapter adapter;
    private boolean firstInput = true;

    public SoftBackupSearchController(View btnSearchLaunch, ListView mListView, Handler handler) {
        super(btnSearchLaunch, mListView, handler);
    }

    @Override
    protected void onFilterResult(ArrayList<? extends SoftwareItem> matchItems) {
        // The casts assume the list view's adapter is a SoftBackupAdapter and the matches are
        // SoftBackupItems, taken from the list given to setSourceItems.
        adapter = (SoftBackupAdapter) listView.getAdapter();
        adapter.setItems((ArrayList<SoftBackupItem>) matchItems);
        adapter.notifyDataSetChanged();
    }

    public void setSourceItems(ArrayList<? extends SoftwareItem> itemsToMatch) {
        items = (ArrayList<SoftwareItem>) itemsToMatch;
    }

    @Override
    protected void filterItems(CharSequence s) {
        // Blank or whitespace-only input rearms the report, so the next real input counts once
        // more.
        if (s == null || s.length() == 0 || s.toString().trim().length() == 0) {
            firstInput = true;
        } else if (firstInput) {
            firstInput = false;
            SoftUseUploadController.reportCount(30368, false);
        }
        super.filterItems(s);
    }
}
