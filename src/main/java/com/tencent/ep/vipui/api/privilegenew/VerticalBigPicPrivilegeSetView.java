/*
 * Lays out a set's rights as a horizontally scrolling row of PrivilegeRightView cards, one per
 * right, and each card reports and forwards its own tap. init places a horizontal LinearLayout
 * inside a HorizontalScrollView in the inherited container. bind fills that row after the base
 * binding, or hides the view when there are no rights.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;

import util.DensityUtil;

import app.vip.VipStatReporter;

import vip.PrivilegeRightView;
import vip.PrivilegeSetView;

import java.util.ArrayList;

/**
 * 用于填充权益大图的横向滚动视图
 */
public class VerticalBigPicPrivilegeSetView extends PrivilegeSetView {

    public static final String TAG = "VIP-" + VerticalBigPicPrivilegeSetView.class.getSimpleName();

    private Context context6;
    private LinearLayout cardContainer;

    public VerticalBigPicPrivilegeSetView(Context context) {
        super(context);
        init(context);
    }

    public VerticalBigPicPrivilegeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalBigPicPrivilegeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        context6 = context;

        HorizontalScrollView scrollView = new HorizontalScrollView(context6);
        // Only the scroll bar is hidden; the row still scrolls when the cards are wider than the
        // view.
        scrollView.setHorizontalScrollBarEnabled(false);

        cardContainer = new LinearLayout(context6);
        cardContainer.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(cardContainer);

        container.addView(scrollView);
    }

    @Override
    public void bind(final PrivilegeSet privilegeSet, final PrivilegeClickListener listener) {
        super.bind(privilegeSet, listener);
        if (privilegeSet.rights == null || privilegeSet.rights.size() == 0) {
            // empty
            setVisibility(GONE);
            return;
        }

        // cursor tracks the card index so that the outermost cards get wider edge margins.
        int cursor = 0;
        for (final PrivilegeRight right : privilegeSet.rights) {

            PrivilegeRightView rightView = new PrivilegeRightView(context6);
            rightView.bind(right);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Every card gets dip2px(6) on both sides, the first card gets dip2px(12) on the left
            // and the last gets dip2px(12) on the right. With three rights the margins are 12/6,
            // 6/6 and 6/12. A single right matches only the first branch, so it ends with 12/6.
            params.leftMargin = DensityUtil.dip2px(context6, 6);
            params.rightMargin = DensityUtil.dip2px(context6, 6);
            if (cursor == 0) {
                params.leftMargin = DensityUtil.dip2px(context6, 12);
            } else if (cursor == privilegeSet.rights.size() - 1) {
                params.rightMargin = DensityUtil.dip2px(context6, 12);
            }

            cardContainer.addView(rightView, params);

            cursor++;

            // Each listener captures its own right. A tap forwards that right with the set, then
            // reports event 277969 with the right's title and id.
            rightView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRightClick(privilegeSet, right);

                    ArrayList<String> args = new ArrayList<>();
                    args.add(right.title);
                    args.add("" + right.id);
                    VipStatReporter.reportEventWithList(277969, args);
                }
            });

        }

    }
}
