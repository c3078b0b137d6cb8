/*
 * Narrows a software-restore list by search text, pushes each filtered result into the list's
 * SoftRestoreAdapter and refreshes it, and logs one search stat per search session.
 */
package com.tencent.belnonor.ui.software.restore;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.software.SearchFilterController;
import com.tencent.belnonor.ui.software.SoftwareItem;

import java.util.ArrayList;

public class SoftRestoreController extends SearchFilterController {

	public SoftRestoreController(View header, ListView parent, Handler h) {
		super(header, parent, h);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onFilterResult(ArrayList<? extends SoftwareItem> result) {
		// The list's adapter must be a SoftRestoreAdapter, or this cast throws.
		SoftRestoreAdapter softRestoreIfacees = ((SoftRestoreAdapter) listView
				.getAdapter());
		softRestoreIfacees.setItems((ArrayList<SoftRestoreItem>) result);
		softRestoreIfacees.notifyDataSetChanged();

	}

	public void setSourceItems(ArrayList<? extends SoftwareItem> result) {
		this.items = (ArrayList<SoftwareItem>) result;
	}

	private boolean listenerEnabled = true;

	@Override
	protected void filterItems(CharSequence s) {
		/* 搜索事件日志打点 */
		if (listenerEnabled) {
			// Typing "a" then "ab" logs once, because the flag stays off until the query is
			// cleared.
			listenerEnabled = false;
			PerfStatsDelegate.recordCount(30369);
		}

		if (s == null || s.length() == 0 || s.toString().trim().length() == 0) {
			// A null, empty or whitespace-only query re-arms the flag, so the next non-blank query
			// logs again.
			listenerEnabled = true;
		}
		super.filterItems(s);
	}

}
