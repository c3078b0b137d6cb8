package com.tencent.belnonor.apps.gamereservate.ui.object;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

/**
 * Game list entry that adds a title, a second summary, a second icon URL and a release date to
 * SoftItem.
 */
public class GameNewItem extends SoftItem {
	public String title;
	public String summary2;
	public String iconUrl2;
	public String releaseDate;
}
