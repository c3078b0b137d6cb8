/*
 * Receives selection, page-change and add or remove events for PairRecord items.
 */
package com.tencent.qqpim.ui.sms;

import com.tencent.belnonor.transfer.peer.pair.PairRecord;

public interface ItemSelectionListener {
	void onItemSelected(PairRecord item);
	void onSelectionCleared();
	void onPageChanged(int index);
	void onItemAdded(PairRecord e);
	void onItemRemoved(PairRecord e);
}
