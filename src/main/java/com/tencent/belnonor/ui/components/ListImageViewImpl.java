/*
 * An ImageView used as a BitmapTarget that accepts a delivered bitmap only when its coordinates
 * match the position and subPosition set on this view. This lets a reused list cell ignore loads
 * meant for an earlier row.
 */
package com.tencent.belnonor.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.belnonor.R;
import ui.sync.BitmapTarget;

@SuppressLint("AppCompatCustomView")
public class ListImageViewImpl extends ImageView implements BitmapTarget {

	/**
	 * Both are 0 until set; callers set them for each bind so they can be matched in
	 * setImageBitmap(int, int, Bitmap).
	 */
	private int position;
	private int subPosition;

	
	public ListImageViewImpl(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListImageViewImpl(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ListImageViewImpl(final Context context) {
		super(context);
	}
	
	public void setSubPosition(int index){
		this.subPosition = index;
	}
	
	public void setPosition(int index){
		this.position = index;
	}

	@Override
	public void setImageBitmap(int x, int y, Bitmap bitmap) {
		// A bitmap whose x and y do not match is dropped without touching the view.
		if(this.position == x && y == this.subPosition){
			// A null or recycled bitmap shows the pic_error drawable instead.
			if (bitmap != null && !bitmap.isRecycled()) {
				setImageBitmap(bitmap);
			} else {
				this.setImageDrawable(this.getResources().getDrawable(R.drawable.pic_error));
			}
		}
	}
}
