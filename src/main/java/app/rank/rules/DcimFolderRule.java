/*
 * Adds a bonus to each item whose path, compared in upper case, contains the DCIM directory name.
 * The bonus is 2 when the path also contains CAMERA and 1 otherwise; all other items keep their
 * score.
 */
package app.rank.rules;

import android.os.Environment;

import app.gallery.ImageInfo;
import app.rank.model.ScoredItem;

import java.util.ArrayList;

/**
 * 相机目录下面的图片推荐
 */
public class DcimFolderRule {
	private final int cameraWeight = 2;
	private final int defaultWeight = 1;

	private static final String dcimName = Environment.DIRECTORY_DCIM
			.toUpperCase();

	public void apply(ArrayList<ScoredItem> scoredItems) {

		// Lists with zero or one item get no bonus at all.
		if ((scoredItems == null) || (scoredItems.size() <= 1)) {
			return;
		}

		for (int i = 0; i < scoredItems.size(); i++) {
			ScoredItem scoredItem = scoredItems.get(i);
			ImageInfo item = scoredItem.item;
			String path = item.path.toUpperCase();

			if (!path.contains(dcimName)) { // ignore non dcim folder items
				continue;
			}

			if (path.contains("CAMERA")) { // add camera's weight when path
											// contains 'CAMERA'
				scoredItem.score += cameraWeight;
			} else {
				scoredItem.score += defaultWeight;
			}
		}
	}

}
