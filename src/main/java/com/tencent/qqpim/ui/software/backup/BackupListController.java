/*
 * Tracks search input for the backup list and pushes each filtered result straight into the list's
 * adapter. filterItems resets a flag whenever the query is empty or blank, and records count 30368
 * once on the first non-blank input after that, before deferring to inherited filtering.
 * onFilterResult expects a BackupListAdapter on the list and BackupItem results.
 */
package com.tencent.qqpim.ui.software.backup;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.ui.software.SearchFilterController;
import com.tencent.qqpim.ui.software.SoftwareListItem;

import java.util.ArrayList;

/**
 * 备份软件列表搜索控制器
 */
public class BackupListController extends SearchFilterController {

    private BackupListAdapter adapter;

    public BackupListController(View ctrl, ListView list, Handler handler) {
        super(ctrl, list, handler);
    }

    @Override
    protected void onFilterResult(ArrayList<? extends SoftwareListItem> results) {
        adapter = (BackupListAdapter) listView.getAdapter();
        adapter.onFilterResult((ArrayList<BackupItem>) results);
        adapter.notifyDataSetChanged();
    }

    public void setList(ArrayList<? extends SoftwareListItem> list) {
        this.items = (ArrayList<SoftwareListItem>) list;
    }

    private boolean firstInput = true;

    @Override
    protected void filterItems(CharSequence seq) {
        // 清空搜索框后firstInput置为true
        if (seq == null || seq.length() == 0
                || seq.toString().trim().length() == 0) {
            firstInput = true;
        } else if (firstInput) {
            firstInput = false;
            PerfStatsDelegate.recordCount(30368);
        }
        super.filterItems(seq);
    }

}
