package com.tencent.qqpim.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.components.listener.BitmapCallback;
import com.tencent.wscl.wslib.platform.Logger;

/**
 *@Description mark girl image view
 */
public class GirlImageView extends ImageView implements BitmapCallback {
	private int position;
	private int subPosition;

	public GirlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GirlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GirlImageView(Context context) {
		super(context);
	}

	/**
	 * Only the slot matching both position and sub-position reacts. Both default to 0.
	 */
	@Override
	public void setImageBitmap(int pos, int subPos, Bitmap bitmap) {
		if (position == pos && subPos == subPosition) {
			if (bitmap != null && !bitmap.isRecycled()) {
				Logger.i("GirlImageView", "set image pos = " + pos);
				setImageBitmap(bitmap);
			} else {
				// A null or recycled bitmap shows the error picture instead.
				setImageDrawable(getResources().getDrawable(R.drawable.pic_error));
			}
		}
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSubPosition(int subPosition) {
		this.subPosition = subPosition;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Lets go of the picture shown (the image cache keeps its bitmap); the adapter binds it again
	 * when the slot comes back into view.
	 */
	public void release() {
		setImageDrawable(null);
	}
}
