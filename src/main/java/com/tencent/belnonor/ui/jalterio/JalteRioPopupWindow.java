/*
 * Shows a full-width popup just under an anchor view, built from an inflated layout with two rows:
 * a sync row and a contact-manage row. The two rows pass their clicks to the listener given to the
 * constructor. A tap anywhere else on the content view closes the popup. showDiscardLabel and
 * showQuitLabel switch the contact-manage row's text between two strings. showAtView measures the
 * anchor on screen each time it is called and places the popup at the anchor's bottom edge.
 */
package com.tencent.belnonor.ui.jalterio;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 自定义列表控件下方弹出层
 *
 */
public class JalteRioPopupWindow extends PopupWindow {
    /**
     * 屏幕宽度
     */
    protected int screenWidth;

    /**
     * 屏幕高度
     */
    protected int screenHeight;

    /**
     * 屏边距
     */
    protected final int margin = 10;

    /**
     * Both buffers are reused and overwritten by every showAtView call, so they hold the last
     * anchor's geometry and nothing else.
     */
    private final Rect anchorRect = new Rect();
    private final int[] locationBuffer = new int[2];

    /**
     * 上下间距
     */
    private final int baseOffset = 0;

    /**
     * 操作名片的权限控件
     */
    private final RelativeLayout syncLayout;

    /**
     * 管理名片夹控件
     */
    private final RelativeLayout contactManageLayout;

    /**
     * 名片夹标题
     */
    private final TextView contactManageText;

    /**
     * 上下文
     */
    private final Context context;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param listener 点击事件监听器
     */
    public JalteRioPopupWindow(Context context, View.OnClickListener listener) {
        super(context);

        this.context = context;

        // Focusable and outside-touchable let the back key or a tap outside the popup close it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // The screen size is read once here, so it does not follow later rotation or resizing.
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older platform versions, PopupWindow only closes on outside touches when a background
        // is set, so an empty drawable is supplied.
        setBackgroundDrawable(new BitmapDrawable());

        View rightPopup = LayoutInflater.from(this.context).inflate(R.layout.jalterio_right_popup, null);
        setContentView(rightPopup);
        // Only taps that no child consumes reach this root listener. Taps on the two rows go to
        // the caller's listener instead and do not close the popup.
        rightPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JalteRioPopupWindow.this.dismiss();
            }
        });

        // The layout ids must be a RelativeLayout and a TextView. A wrong type throws
        // ClassCastException, and a missing id fails at setOnClickListener below.
        syncLayout = (RelativeLayout) rightPopup.findViewById(R.id.pop_more_sync_relative);
        contactManageLayout = (RelativeLayout) rightPopup.findViewById(R.id.pop_contact_manage_relative);
        contactManageText = (TextView) rightPopup.findViewById(R.id.pop_contact_manage_tv);

        syncLayout.setOnClickListener(listener);
        contactManageLayout.setOnClickListener(listener);
    }

    /**
     * 显示"丢弃名片组"
     */
    public void showDiscardLabel() {
        contactManageText.setText(R.string.discard_wechat_group_text);
    }

    /**
     * 显示"退出名片组"
     */
    public void showQuitLabel() {
        contactManageText.setText(R.string.quit_wechat_group_text);
    }

    /**
     * 显示定位View
     */
    public void showAtView(View anchor) {
        anchor.getLocationOnScreen(locationBuffer);

        anchorRect.set(locationBuffer[0], locationBuffer[1], locationBuffer[0] + anchor.getWidth(), locationBuffer[1] + anchor.getHeight());

        // The width was set to MATCH_PARENT in the constructor, so x is 0 unless setWidth changes
        // it. Otherwise, for example, screen 1080, margin 10 and width 400 give x = 1080 - 10 -
        // 200 = 870.
        int x = getWidth() == ViewGroup.LayoutParams.MATCH_PARENT ? 0 : screenWidth - margin - getWidth() / 2;
        // NO_GRAVITY treats x and y as screen coordinates. The popup's top sits 4 px above the
        // anchor's bottom, so an anchor at y 200 with height 96 gives y = 292.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x,
                anchorRect.bottom - 4);

    }

}
