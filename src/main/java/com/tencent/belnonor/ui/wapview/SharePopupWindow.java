/*
 * Shows a small popup under a given view with two share targets, and reports the tapped target
 * through the callback before closing. The constructor inflates the layout and wires the rows;
 * showNear resets the labels and positions the window, and must be called to display it.
 */
package com.tencent.belnonor.ui.wapview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
	public interface ShareCallback {
		public void onFriendShare();
		public void onTimelineShare();
	}
	
	private final Context context;
	
	private final ShareCallback callback;
	
	private final Rect anchorRect = new Rect();
	private final int[] anchorLocation = new int[2];
	
	/**
	 * Read once in the constructor; only the width is used, for horizontal placement in showNear.
	 */
	protected int screenWidth;
	protected int screenHeight;
	
	private TextView friendText;
	private TextView timelineText;

	public SharePopupWindow(Context context, ShareCallback callback) {
		super(context);
		this.context = context;
		this.callback = callback;
		
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
		
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// A non-null background is what lets this focusable, outside-touchable popup close on a
		// touch outside it.
		setBackgroundDrawable(new ColorDrawable());
		
		View view = LayoutInflater.from(this.context).inflate(R.layout.layout_webshare_popup, null);
		setContentView(view);
		// Taps on the content outside the two target rows land here and only close the popup.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		friendText = (TextView)view.findViewById(R.id.shareto_friend_text);
		timelineText = (TextView)view.findViewById(R.id.shareto_timeline_text);
		view.findViewById(R.id.shareto_friend).setOnClickListener(this);
		view.findViewById(R.id.shareto_timeline).setOnClickListener(this);
		
	}
	
	public void showNear(View anchor) {
		friendText.setText(R.string.wapshare_friend);
		timelineText.setText(R.string.wapshare_timeline);
		
		anchor.getLocationOnScreen(anchorLocation);
		// The x position in the next call uses getWidth(), which still holds WRAP_CONTENT (-2)
		// from the constructor, so x = screenWidth - 10 + 1 = screenWidth - 9; y is the anchor's
		// bottom edge in screen pixels.
		anchorRect.set(anchorLocation[0], anchorLocation[1], anchorLocation[0]+anchor.getWidth(), anchorLocation[1]+anchor.getHeight());
		
		// shown near the right edge of the screen, just below the anchor
		showAtLocation(anchor, Gravity.NO_GRAVITY, screenWidth-10-getWidth()/2, anchorRect.bottom);
	}

	@Override
	public void onClick(View v) {
		// Other ids are ignored; for either row the popup closes even when the callback is null.
		switch (v.getId()) {
		case R.id.shareto_friend: {
			if (callback != null) {
				callback.onFriendShare();
			}
			dismiss();
			break;
		}
		case R.id.shareto_timeline: {
			if (callback != null) {
				callback.onTimelineShare();
			}
			dismiss();
			break;
		}
		}
	}
	
}
