/*
 * A result filter that is enabled only while ResultItemBuilder's pending count is zero or below.
 */
package app.filter.impl;

import android.text.SpannableString;

import app.AppContext;
import app.filter.ItemFilter;
import app.gamecard.ResultItemBuilder;
import app.gamecard.model.SyncResultEntry;

import com.tencent.qqpim.R;
import com.tencent.wscl.wslib.platform.FileLog;

public class InvalidContactFilter implements ItemFilter {

	private static final String TAG = "b";

	@Override
	public boolean isEnabled() {
		return ResultItemBuilder.getPendingCount() <= 0;
	}

	@Override
	public boolean shouldFilter(SyncResultEntry entry) {
		// Only entries with item type 1 are caught. Their card text is replaced with the localized
		// title, formatted with the pending count read at this moment. Returning true marks the
		// entry as filtered. Every other type passes through with false.
		if (entry.itemType == 1) {
			// 过滤，并设置文字
			int invalidContactNum = ResultItemBuilder.getPendingCount();
			FileLog.logInfo(TAG, "invalidContactNum : " + invalidContactNum);
			entry.card.styledText = new SpannableString(
					AppContext.context.getString(R.string.sync_result_problem_contacts_item_title, invalidContactNum));
			return true;
		}
		return false;
	}
}
