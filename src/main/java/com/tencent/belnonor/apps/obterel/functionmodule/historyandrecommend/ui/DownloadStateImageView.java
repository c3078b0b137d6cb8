/*
 * ImageView that shows a sweeping bar over its icon while a download runs. setDownloadState swaps
 * the image. In the DOWNLOADING state, dispatchDraw paints a decoded bitmap moving down 2px per
 * frame inside a clip the size of the original icon, and schedules itself again every 16ms. The
 * sweep range, horizontal position and icon bounds are computed lazily and then reused. Detaching
 * recycles the bitmaps so that a later draw decodes again.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.belnonor.R;

public class DownloadStateImageView extends ImageView {
	/**
	 * RGB_565 decodes without an alpha channel at two bytes per pixel.
	 */
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	private Bitmap stateBitmap;
	private Rect iconBounds;
	/**
	 * Computed on the first DOWNLOADING frame and then kept, including across detach, so a later
	 * size change does not move it.
	 */
	private SweepRange sweepRange; // 扫光范围
	private DownloadState state;
	private int bitmapX;
	private int bitmapY;
    private Bitmap cachedBitmap;

	public enum DownloadState {
		NONE, DOWNLOADING, ERROR
	}

	public DownloadStateImageView(Context context) {
		super(context);
		state = DownloadState.NONE;
		bitmapX = 0;
		bitmapY = 0;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	public DownloadStateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = DownloadState.NONE;
		bitmapX = 0;
		bitmapY = 0;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	public DownloadStateImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		state = DownloadState.NONE;
		bitmapX = 0;
		bitmapY = 0;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	/**
	 * Does nothing when the state is unchanged, so repeated calls do not restart the sweep.
	 */
	public void setDownloadState(DownloadState newstate) {
		if (state != newstate) {
			state = newstate;

			if (state == DownloadState.DOWNLOADING) {
				// Setting Integer.MAX_VALUE puts the position past any bottom, so the first frame
				// restarts the bar at sweepRange.top.
				bitmapY = Integer.MAX_VALUE; // 设置此值会在dispatchDraw中被修改
				if (iconBounds == null) {
					// Read before the image is replaced, because afterwards getDrawable() would
					// return the transparent one. This needs a drawable to be set on the first
					// switch to DOWNLOADING.
					iconBounds = getDrawable().getBounds();
				}
				this.setImageResource(R.color.transparent);
			} else {
				// Every state other than DOWNLOADING, including NONE, shows the static download
				// drawable.
				this.setImageResource(R.drawable.download1xxhdpi);
			}
			// postInvalidate may be called from any thread, so the state can be changed off the UI
			// thread.
			postInvalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// dispatchDraw runs after the view's own drawing in View.draw, so the bar is painted over
		// the image. No other state schedules further frames, so the loop stops once the state
		// leaves DOWNLOADING.
		if (state == DownloadState.DOWNLOADING) {
			if (stateBitmap == null || stateBitmap.isRecycled()) {
				stateBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.download1xxhdpi, decodeOptions);
				// Centres the bar horizontally. With a width of 120 and a bitmap 80 wide, x is 20.
				bitmapX = (getWidth() - stateBitmap.getWidth()) >> 1;
			}
			if (sweepRange == null) {
				sweepRange = new SweepRange();
				// 计算扫描的最底部
				sweepRange.bottom = (getHeight() + iconBounds.bottom) >> 1;

				// 计算扫描的最顶部
				sweepRange.top = ((getHeight() - iconBounds.bottom) >> 1)
                        - stateBitmap.getHeight();
			}
			if (bitmapY > sweepRange.bottom) {
				bitmapY = sweepRange.top;
			}
			// Save and restore keep the clip from affecting anything drawn after this.
			canvas.save();
            canvas.clipRect(computeClipRect());
			canvas.drawBitmap(stateBitmap, bitmapX, bitmapY, null);
			canvas.restore();

			// 移动颜色条
			bitmapY += 2;
			if (bitmapY > sweepRange.bottom) {
				// 超出扫描范围，循环扫描
				bitmapY = sweepRange.top;
			}
			// Schedules the next frame, so the animation is driven by this call and not by a
			// separate timer.
			postInvalidateDelayed(16); // 16ms重绘一次，大概1秒60帧
		}
	}

	/**
	 * Builds a new rect each frame, the size of the saved icon and centred in the view. With a
	 * 120x100 view and a 60x60 icon, the rect is 30,20 to 90,80.
	 */
	private Rect computeClipRect() {
        Rect r = new Rect();
        int iconW = iconBounds.right - iconBounds.left;
        int iconH = iconBounds.bottom - iconBounds.top;
        r.left = (getWidth() - iconW) >> 1;
        r.right = r.left + iconW;
        r.top = (getHeight() - iconH) >> 1;
        r.bottom = r.top + iconH;
        return r;
    }

	private class SweepRange {
		public int top;
		public int bottom;

		public SweepRange() {
			// These extremes are overwritten as soon as the range is created in dispatchDraw.
			this.top = Integer.MIN_VALUE;
			this.bottom = Integer.MAX_VALUE;
		}
	}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling the field after recycle lets the isRecycled/null check in dispatchDraw decode a
        // fresh bitmap if the view is drawn again.
        if (stateBitmap != null) {
            try {
                stateBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            stateBitmap = null;
        }
        if (cachedBitmap != null) {
            try {
                cachedBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            cachedBitmap = null;
        }
    }
}
