/*
 * Shows up to four bitmaps as one 100 by 100 tile, split into one, two, three or four cells. The
 * count comes from setSize, not from how many bitmaps have arrived. setPosition tags the view, and
 * setImageBitmap accepts a bitmap only when its position matches that tag; it keeps distinct
 * bitmaps in arrival order and rebuilds the whole tile each time. Each compose method draws the
 * bitmaps unscaled at their cell corners, fills empty cells with the divider colour, and hands the
 * new bitmap to ImageView.
 */
package com.tencent.transfer.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

public class FourImageView extends ImageView implements ListImageView {
	private List<Bitmap> bitmaps;
	/**
	 * Stays -1 until setPosition runs; only setImageBitmap calls that carry the same value are
	 * accepted.
	 */
	private int position = -1;

	public FourImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FourImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FourImageView(Context context) {
		super(context);
	}

	/**
	 * Resets to the divider colour and empties the list, then recomposes with no bitmaps, so the
	 * tile shows only placeholder cells for the current size.
	 */
	public void clearImages() {
		setImageResource(R.color.install_soft_list_divider_line);
		if (bitmaps != null) {
			bitmaps.clear();
		}
		layoutBitmaps(null);
	}

	public void setImageBitmap(int position, Bitmap bitmap) {
		if (this.position == position) {
			// Once images start to arrive, any existing background is replaced with the pack
			// background colour.
			if (getBackground() != null) {
				setBackgroundColor(getResources().getColor(
						R.color.pack_background));
			}
			if (bitmaps == null) {
				bitmaps = new ArrayList<Bitmap>();
			}
			// A bitmap delivered twice is kept once, so a repeated callback does not push others
			// out of their cells. Bitmaps past the fourth are kept but never drawn.
			if (!bitmaps.contains(bitmap)) {
				bitmaps.add(bitmap);
			}
			layoutBitmaps(bitmaps);
		}
	}

	private void layoutBitmaps(List<Bitmap> bitmaps) {
		Bitmap bitmap1 = null;
		Bitmap bitmap2 = null;
		Bitmap bitmap3 = null;
		Bitmap bitmap4 = null;
		if (bitmaps != null) {
			if (bitmaps.size() >= 1) {
				bitmap1 = bitmaps.get(0);
			}
			if (bitmaps.size() >= 2) {
				bitmap2 = bitmaps.get(1);
			}
			if (bitmaps.size() >= 3) {
				bitmap3 = bitmaps.get(2);
			}
			if (bitmaps.size() >= 4) {
				bitmap4 = bitmaps.get(3);
			}
		}
		// While size is still -1 no branch matches and the image is left as it was; a size of 5 or
		// more uses the four-cell grid.
		if (size == 1) {
			composeOneImage(bitmap1);
		} else if (size == 2) {
			composeTwoImages(bitmap1, bitmap2);
		} else if (size == 3) {
			composeThreeImages(bitmap1, bitmap2, bitmap3);
		} else if (size >= 4) {
			composeFourImages(bitmap1, bitmap2, bitmap3, bitmap4);
		}
	}

	private void composeFourImages(Bitmap bitmap1, Bitmap bitmap2,
			Bitmap bitmap3, Bitmap bitmap4) {
		// Cells run from 0 to 49 and from 51 to 100 on each axis, which leaves a two-pixel
		// unpainted gap between them. Bitmaps are drawn at those offsets without scaling, so
		// larger ones spill into neighbouring cells.
		Bitmap bp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_4444);
		Canvas cs = new Canvas(bp);

		if (bitmap1 != null) {
			cs.drawBitmap(bitmap1, 0, 0, null);
		} else {
			Paint painter = new Paint();
			painter.setColor(getContext().getResources().getColor(
					R.color.install_soft_list_divider_line));
			cs.drawRect(0, 0, 49, 49, painter);
		}
		if (bitmap2 != null) {
			cs.drawBitmap(bitmap2, 51, 0, null);
		} else {
			Paint painter = new Paint();
			painter.setColor(getContext().getResources().getColor(
					R.color.install_soft_list_divider_line));
			cs.drawRect(51, 0, 100, 49, painter);
		}
		if (bitmap3 != null) {
			cs.drawBitmap(bitmap3, 0, 51, null);
		} else {
			Paint painter = new Paint();
			painter.setColor(getContext().getResources().getColor(
					R.color.install_soft_list_divider_line));
			cs.drawRect(0, 51, 49, 100, painter);
		}
		if (bitmap4 != null) {
			cs.drawBitmap(bitmap4, 51, 51, null);
		} else {
			Paint painter = new Paint();
			painter.setColor(getContext().getResources().getColor(
					R.color.install_soft_list_divider_line));
			cs.drawRect(51, 51, 100, 100, painter);
		}
		super.setImageBitmap(bp);
	}

	/** only one image */
	private void composeOneImage(Bitmap bitmap1) {
		Bitmap bp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_4444);
		Canvas cs = new Canvas(bp);
		if (bitmap1 != null) {
			cs.drawBitmap(bitmap1, 0, 0, null);
		} else {
			Paint painter = new Paint();
			painter.setColor(getContext().getResources().getColor(
					R.color.install_soft_list_divider_line));
			cs.drawRect(0, 0, 100, 100, painter);
		}
		super.setImageBitmap(bp);
	}

	/** two image */
	private void composeTwoImages(Bitmap bitmap1, Bitmap bitmap2) {
		Bitmap bp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_4444);
		Canvas cs = new Canvas(bp);

		if (bitmap1 != null) {
			cs.drawBitmap(bitmap1, 0, 0, null);
		} else {
			Paint painter = new Paint();
			painter.setColor(getContext().getResources().getColor(
					R.color.install_soft_list_divider_line));
			cs.drawRect(0, 0, 49, 100, painter);
		}
		if (bitmap2 != null) {
			cs.drawBitmap(bitmap2, 51, 0, null);
		} else {
			Paint painter = new Paint();
			painter.setColor(getContext().getResources().getColor(
					R.color.install_soft_list_divider_line));
			cs.drawRect(51, 0, 100, 100, painter);
		}
		super.setImageBitmap(bp);
	}

	/** three image: a full-height image goes left, the others stack on the right */
	private void composeThreeImages(Bitmap bitmap1, Bitmap bitmap2,
			Bitmap bitmap3) {
		// Any bitmap exactly 100 pixels tall takes the left column; if several are, the last one
		// wins. The others fill the top right, then the bottom right cell. Heights 49, 100, 49 put
		// bitmap2 on the left, bitmap1 top right and bitmap3 bottom right. Three short bitmaps
		// leave the left column as a placeholder, and the third takes the second's place at bottom
		// right.
		Bitmap mainImage = null;
		Bitmap b1 = null;
		Bitmap b2 = null;
		if (bitmap1 != null) {
			if (bitmap1.getHeight() == 100) {
				mainImage = bitmap1;
			} else {
				b1 = bitmap1;
			}
		}
		if (bitmap2 != null) {
			if (bitmap2.getHeight() == 100) {
				mainImage = bitmap2;
			} else {
				if (b1 == null) {
					b1 = bitmap2;
				} else {
					b2 = bitmap2;
				}
			}
		}
		if (bitmap3 != null) {
			if (bitmap3.getHeight() == 100) {
				mainImage = bitmap3;
			} else {
				if (b1 == null) {
					b1 = bitmap3;
				} else {
					b2 = bitmap3;
				}
			}
		}
		Bitmap bp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_4444);
		Canvas cs = new Canvas(bp);
		if (mainImage != null) {
			cs.drawBitmap(mainImage, 0, 0, null);
		} else {
			Paint painter = new Paint();
			painter.setColor(getContext().getResources().getColor(
					R.color.install_soft_list_divider_line));
			cs.drawRect(0, 0, 49, 100, painter);
		}
		if (b1 != null) {
			cs.drawBitmap(b1, 51, 0, null);
		} else {
			Paint painter = new Paint();
			painter.setColor(getContext().getResources().getColor(
					R.color.install_soft_list_divider_line));
			cs.drawRect(51, 0, 100, 49, painter);
		}
		if (b2 != null) {
			cs.drawBitmap(b2, 51, 51, null);
		} else {
			Paint painter = new Paint();
			painter.setColor(getContext().getResources().getColor(
					R.color.install_soft_list_divider_line));
			cs.drawRect(51, 51, 100, 100, painter);
		}
		super.setImageBitmap(bp);
	}

	public void setPosition(int pos) {
		position = pos;
	}

	/**
	 * The chosen cell count; it stays -1 until setSize runs, and until then layoutBitmaps draws
	 * nothing.
	 */
	private int size = -1;

	public void setSize(int size) {
		this.size = size;
	}
}
