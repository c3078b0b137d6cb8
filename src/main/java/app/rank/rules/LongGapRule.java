/*
 * Sorts the list in place, newest first. It then adds 1 to the newest item and to each item taken
 * more than 60000 ms from the newer item just before it.
 */
package app.rank.rules;

import app.gallery.ImageInfo;
import app.gallery.MediaUtils;
import app.rank.model.ScoredItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 一分钟内至少有一张推荐
 */
public class LongGapRule {
	private final int weight = 1;

	public void apply(ArrayList<ScoredItem> scoredItems) {
		if (scoredItems == null)
			return;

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

			// For example, with timestamps 200000, 150000 and 50000 ms, the middle one is 50000 ms
			// from its neighbour and gets nothing. The last is 100000 ms away and gets 1.
			if (Math.abs(MediaUtils.getTimestamp(item) - MediaUtils.getTimestamp(lastItem)) > 60000) { // ms
																					// 与前一张超过一分钟的，加分
				scoredItems.get(i).score += weight;
			}
		}
	}
}
