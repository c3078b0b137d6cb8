/*
 * An ImageView used as a BitmapTarget that shows a delivered bitmap only when its coordinates
 * match this view's position and subPosition. Matches are logged, and a null or recycled bitmap
 * leaves the current image unchanged.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.wscl.wslib.platform.FileLog;
import ui.sync.BitmapTarget;

public class OneImageView extends ImageView implements BitmapTarget {

	private int position;
	private int subPosition;

	public OneImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public OneImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public OneImageView(final Context context) {
		super(context);
	}

	public void setImageBitmap(int x, int y, Bitmap bitmap) {
		// Coordinates that do not match are ignored without logging.
		if (this.position == x && y == this.subPosition) {
			FileLog.logDebug("OneImageView", "setImageBitmap() x:" + x + " y:" + y);
			// Unlike the list variant, no error image is set here; the previous image stays.
			if (bitmap != null && !bitmap.isRecycled()) {
				setImageBitmap(bitmap);
			}
		}
	}

	public void setPosition(int num) {
		this.position = num;
	}

	public void setSubPosition(int num) {
		this.subPosition = num;
	}
}
