/*
 * List view that draws an extra header over its top. The adapter's getPinnedHeaderState for a
 * position decides whether the header is hidden, pinned, or pushed up and faded. The header is
 * measured in onMeasure, laid out in onLayout and drawn in dispatchDraw after the rows, so it sits
 * above them.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
	
	private View pinnedHeader;
	private int headerWidth;
	private int headerHeight;
	private boolean headerVisible;
	private PinnedHeaderAdapter pinnedAdapter;
	
	public PinnedHeaderListView(Context context) {
		super(context);
	}
	
	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PinnedHeaderListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setPinnedHeaderView(View view) {
		pinnedHeader = view;
		if (pinnedHeader != null) {
			// Fading edges are turned off while a header is set; requestLayout then gets the
			// header measured.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}
	
	@Override
	public void setAdapter(ListAdapter aAdapter) {
		super.setAdapter(aAdapter);
		// The adapter must implement PinnedHeaderAdapter, or this cast throws.
		pinnedAdapter = (PinnedHeaderAdapter) aAdapter;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedHeader != null) {
			measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
			headerWidth = pinnedHeader.getMeasuredWidth();
			headerHeight = pinnedHeader.getMeasuredHeight();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedHeader != null) {
			pinnedHeader.layout(0, 0, headerWidth, headerHeight);
			int firstPos = getFirstVisiblePosition();
			// Every layout pass refreshes the header for the first visible row.
			updatePinnedHeader(firstPos);
		}
	}
	
	public void updatePinnedHeader(int index) {
		if (pinnedHeader == null) return;
		if (pinnedAdapter == null) return;
		
		int state = pinnedAdapter.getPinnedHeaderState(index);
		int alpha;
		int moveY;
		int t;
		// States other than 0 to 2 leave headerVisible as it was.
		switch (state) {
		case 0:
			headerVisible = false;
			break;
		case 1:
			// State 1 draws the header at full opacity at the top, laying it out again only if it
			// had moved.
			pinnedAdapter.configurePinnedHeader(pinnedHeader, index, 255);
			t = pinnedHeader.getTop();
			if (t != 0) {
				pinnedHeader.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case 2:
			View view = getChildAt(0);
			int bottom = view.getBottom();
			int itemHeight = view.getHeight();
			int headerHeight = pinnedHeader.getHeight();
			
			if (bottom < headerHeight) {
				// State 2 example: a header of 40 and a first-row bottom of 25 give moveY -15 and
				// alpha 25*255/40 = 159.
				moveY = bottom - headerHeight;
				alpha = (headerHeight + moveY) * 255 / headerHeight;
			} else {
				moveY = 0;
				alpha = 255;
			}
		
			pinnedAdapter.configurePinnedHeader(pinnedHeader, index, alpha);
			t = pinnedHeader.getTop();
			
			if (t != moveY) {
				pinnedHeader.layout(0, moveY, headerWidth, this.headerHeight + moveY);
			}
			headerVisible = true;
			break;
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			if (pinnedHeader != null) {
				long time = getDrawingTime();
				drawChild(canvas, pinnedHeader, time);
			}
		}
	}
	
}
