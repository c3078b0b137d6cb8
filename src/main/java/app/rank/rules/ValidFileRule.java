/*
 * Adds 1 to each item that matches none of four MediaUtils checks: too tall or wide, within the
 * screen size, GIF, or screenshot. Any match skips the item and leaves its score unchanged. Lists
 * of zero or one item are not touched.
 */
package app.rank.rules;

import app.gallery.ImageInfo;
import app.gallery.ImageScanner;
import app.gallery.MediaUtils;
import app.rank.model.ScoredItem;

import java.util.ArrayList;

/**
 * 不属于以下类型的图片加分
 */
public class ValidFileRule {
	private final int weight = 1;

	public void apply(ArrayList<ScoredItem> scoredItems) {
		if ((scoredItems == null) || (scoredItems.size() <= 1)) {
			return;
		}

		for (int i = 0; i < scoredItems.size(); i++) {
			ImageInfo item = scoredItems.get(i).item;

			// 规则1，过高或过宽的图片
			if (MediaUtils.isTall(item) || MediaUtils.isWide(item))
				continue;

			// 规则2，尺寸不超过屏幕的图片
			if (MediaUtils.isWithinScreen(ImageScanner.appContext, item))
				continue;

			// 规则3，Gif图片
			if (MediaUtils.isGif(item))
				continue;

			// 规则4，截屏图片
			if (MediaUtils.isScreenshot(item))
				continue;

			scoredItems.get(i).score += weight;
		}
	}
}
