/*
 * Expandable list subtype that adds nothing; it has only a Context constructor, so it cannot be
 * inflated from XML.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.widget.ExpandableListView;

public class LocalsyncDataList extends ExpandableListView {
	
	public LocalsyncDataList(Context context) {
		super(context);
	}
}
