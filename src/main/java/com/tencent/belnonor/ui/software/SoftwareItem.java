/*
 * Holds one software entry's display and sort data, and matches the entry against a search query
 * by its name.
 */
package com.tencent.belnonor.ui.software;

import android.graphics.drawable.Drawable;

import java.util.Locale;

public abstract class SoftwareItem {
	public String name;
	public String packageName;
	public String summary;
	public Drawable icon;
	public int size;
	public int state;
	public int sortOrder;
	
	public boolean matchesQuery(CharSequence constraint) {
		if (constraint == null || constraint.length() == 0) {
			return true;
		}
		if (this.name == null) {
			return false;
		}
		// Only the name is lowered, so a constraint with capitals such as "Chat" never matches.
		String name = this.name.toLowerCase(Locale.US);
		return name.contains(constraint);
	}

}
