/*
 * Shows a popup menu with friend, timeline and an optional extra share item next to an anchor
 * view, and forwards taps to a ShareMenuListener. The constructor inflates the layout, caches the
 * item views and wires their clicks. showBelow or showAbove set the labels and place the popup,
 * and showMoreItem reveals the extra item. Each item tap calls the listener, if set, and then
 * dismisses; a tap elsewhere in the content or outside the popup also dismisses.
 */
package com.tencent.belnonor.common.webview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.StringUtil;
import common.display.ScreenUtil;

/**
 * share popup window
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    public SharePopupWindow(Context context, ShareMenuListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        // getWidth() then returns WRAP_CONTENT (-2) rather than a pixel width.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        popupView = LayoutInflater.from(this.context).inflate(R.layout.layout_webshare_popup, null);
        setContentView(popupView);
        // Taps on the content outside the three item views, which have their own listener, close
        // the popup.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        friendText = (TextView) popupView.findViewById(R.id.shareto_friend_text);
        timelineText = (TextView) popupView.findViewById(R.id.shareto_timeline_text);
        moreText = (TextView) popupView.findViewById(R.id.more_click_text);
        popupView.findViewById(R.id.shareto_friend).setOnClickListener(this);
        popupView.findViewById(R.id.shareto_timeline).setOnClickListener(this);
        moreView = popupView.findViewById(R.id.more_click);
        moreView.setOnClickListener(this);
    }

    public void showBelow(View anchor) {
        friendText.setText(R.string.wapshare_friend);
        timelineText.setText(R.string.wapshare_timeline);
        showAtAnchor(anchor, false);
    }

    public void showAbove(View anchor) {
        friendText.setText(R.string.wapshare_friend);
        timelineText.setText(R.string.wapshare_timeline);
        showAtAnchor(anchor, true);
    }

    private void showAtAnchor(View anchor, boolean isAboveAnchor) {
        anchor.getLocationOnScreen(anchorLocation);
        // Before the content has been laid out its height is 0, so the first show falls back to an
        // estimated 100 dp.
        int yOff = popupView.getHeight();
        if (yOff == 0) {
            yOff = ScreenUtil.dpToPx(100.0F);
        }
        if (isAboveAnchor) {
            // Only the rect's bottom is used later: here it is the anchor's top minus the popup
            // height, e.g. anchor top 600 and popup height 300 give a popup top of 300.
            anchorRect.set(anchorLocation[0], anchorLocation[1] - anchor.getHeight(),
                    anchorLocation[0] + anchor.getWidth(), anchorLocation[1] - yOff);
        } else {
            // Bottom is the anchor's bottom edge, e.g. top 200 and height 50 put the popup's top
            // at 250.
            anchorRect.set(anchorLocation[0], anchorLocation[1], anchorLocation[0] + anchor.getWidth(),
                    anchorLocation[1] + anchor.getHeight());
        }
        // With getWidth() at -2, -2 / 2 = -1 and xOff is screenWidth - 9, e.g. 1071 on a
        // 1080-pixel screen.
        int xOff = screenWidth - 10 - getWidth() / 2;
        yOff = anchorRect.bottom;
        // With NO_GRAVITY, xOff and yOff place the popup's top-left corner relative to the
        // top-left of the anchor's window.
        showAtLocation(anchor, Gravity.NO_GRAVITY, xOff, yOff);
    }

    /**
     * Does nothing unless both a non-blank label and a drawable are given.
     */
    public void showMoreItem(String text, Drawable drawable) {
        if (StringUtil.isBlank(text)) {
            return;
        }
        if (drawable == null) {
            return;
        }
        moreText.setText(text);
        // setCompoundDrawables draws the drawable with the bounds it already has, so callers must
        // set them first.
        moreText.setCompoundDrawables(drawable, null, null, null);
        moreView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareto_friend:
                if (listener != null) {
                    listener.onShareFriend();
                }
                break;
            case R.id.shareto_timeline:
                if (listener != null) {
                    listener.onShareTimeline();
                }
                break;
            case R.id.more_click:
                if (listener != null) {
                    listener.onShareMore();
                }
                break;
        }
        // Runs for any clicked item, so the popup closes after every choice even with no listener.
        dismiss();
    }

    public interface ShareMenuListener {
        void onShareTimeline();

        void onShareFriend();

        void onShareMore();
    }

    protected int screenWidth;
    protected int screenHeight;
    private View popupView;

    private TextView friendText;
    private TextView timelineText;
    private TextView moreText;

    private final Rect anchorRect = new Rect();
    private final int[] anchorLocation = new int[2];

    private final Context context;
    private View moreView;

    private final ShareMenuListener listener;
}
