/*
 * Pairs an image with an integer score that the ranking rules add to. It offers two orderings over
 * these pairs: by score, highest first, and by image timestamp, newest first. wrapAll builds the
 * starting list with every score at zero.
 */
package app.rank.model;

import app.gallery.ImageInfo;
import app.gallery.MediaUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class ScoredItem {
	public int score = 0;
	public ImageInfo item;

	/**
	 * Higher scores sort first and null entries last. For example, comparing scores 3 and 1 gives
	 * 1 - 3 = -2, which maps to -1, so the 3 comes first.
	 */
	public static class ScoreComparator implements Comparator {
		@Override
		public int compare(Object oA, Object oB) {
			ScoredItem a = (ScoredItem) oA;
			ScoredItem b = (ScoredItem) oB;

			return compareByScore(a, b);
		}

		public int compareByScore(ScoredItem a, ScoredItem b) {
			if ((a == null) || (b == null)) {
				return (a == null) && (b == null) ? 0 : (a == null ? 1 : -1);
			}

			int result = b.score - a.score;
			return result == 0 ? 0 : (result > 0 ? 1 : -1);
		}
	}

	/**
	 * Orders newest first by MediaUtils.getTimestamp(item), and entries with a null item sort last. The
	 * difference is taken as a long, so it is not cut to int.
	 */
	public static class TimeComparator implements Comparator {
		@Override
		public int compare(Object oA, Object oB) {
			ScoredItem a = (ScoredItem) oA;
			ScoredItem b = (ScoredItem) oB;

			return compareByTime(a, b);
		}

		public int compareByTime(ScoredItem a, ScoredItem b) {
			if ((a.item == null) || (b.item == null)) {
				return a.item == null && b.item == null ? 0
						: (a.item == null ? 1 : -1);
			}

			long result = MediaUtils.getTimestamp(b.item) - MediaUtils.getTimestamp(a.item);
			return result > 0 ? 1 : (result < 0 ? -1 : 0);
		}
	}

	/**
	 * Returns null for a null list and a new empty list for an empty one. Otherwise it returns one
	 * wrapper per input item, in the same order, each starting at score 0.
	 */
	public static ArrayList<ScoredItem> wrapAll(ArrayList<ImageInfo> items) {
		if (items == null)
			return null;

		ArrayList<ScoredItem> scoredItems = new ArrayList<ScoredItem>();
		if (items.size() < 1)
			return scoredItems;

		for (ImageInfo item : items) {
			ScoredItem scoredItem = new ScoredItem();
			scoredItem.item = item;
			scoredItems.add(scoredItem);
		}

		return scoredItems;
	}
}
