package com.tencent.belnonor.apps.obterel.functionmodule.search.ui;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

/**
 * A search result row whose type picks the layout in ObterelSearchAdapter.
 */
public class ObterelSearchItem extends SoftItem {

	/**
	 * DOWNLOAD_ITEM is a full app row with a download button; DOWNLOAD_KEY shows only a name line.
	 */
	public enum SearchItemType {
		DOWNLOAD_ITEM,
		DOWNLOAD_KEY,
	}

	public SearchItemType type;
}
