/*
 * Sorts the list in place, newest first, and gives the newest item 1. Each later item gets 1 more
 * only if it lies over 1000 ms from the newer item before it, so shots within a second of that
 * item get nothing.
 */
package app.rank.rules;

import app.gallery.ImageInfo;
import app.gallery.MediaUtils;
import app.rank.model.ScoredItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 一秒连拍的图片不推荐备份
 */
public class ShortGapRule {
	private final int weight = 1;

	public void apply(ArrayList<ScoredItem> scoredItems) {
		if (scoredItems == null)
			return;

		// The sort runs before the size check, so the caller's list is reordered even when it
		// holds a single item.
		Collections.sort(scoredItems, new ScoredItem.TimeComparator());

		// 两张以上才能挑选
		if (scoredItems.size() <= 1) {
			return;
		}

		for (int i = 0; i < scoredItems.size(); i++) {
			ImageInfo item = scoredItems.get(i).item;

			if (i == 0) { // 最新的，加分
				scoredItems.get(i).score += weight;
				continue;
			}

			ImageInfo lastItem = scoredItems.get(i - 1).item;

			if (Math.abs(MediaUtils.getTimestamp(item) - MediaUtils.getTimestamp(lastItem)) > 1000) { // ms
																					// 与前一张超过一秒的，加分
				scoredItems.get(i).score += weight;
			}
		}
	}
}
