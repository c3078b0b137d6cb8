/*
 * Compound view that shows an avatar as a coloured circle with one character on top, inflated from
 * the round_avatar layout into itself. Every constructor calls initViews, which inflates the
 * layout and caches the background image and character text views. The setters then update those
 * cached views. setBackgroundColor is overridden so the colour fills an oval drawable on the
 * avatar image rather than this layout's own background.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 带圆角的头像View
 *
 */
public class RoundAvatarView extends RelativeLayout {

    private RelativeLayout rootLayout;
    private ImageView avatarView;
    private TextView firstCharView;

    public RoundAvatarView(Context context) {
        super(context);
        initViews();
    }

    public RoundAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RoundAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this view itself, so rootLayout is this layout
        // and the children are looked up inside it.
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.round_avatar, this, true);
        avatarView = (ImageView) rootLayout.findViewById(R.id.avatar_background);
        firstCharView = (TextView) rootLayout.findViewById(R.id.avatar_first_char);
    }

    public void setFirstChar(String firstChar) {
        if (firstCharView != null) {
            firstCharView.setText(firstChar);
        }
    }

    public void setFirstCharOfString(String str) {
        // Null or empty input leaves the current text unchanged; "Alice" shows "A". Only the first
        // UTF-16 char is taken.
        if (firstCharView != null && str != null && !str.isEmpty()) {
            firstCharView.setText(String.valueOf(str.charAt(0)));
        }
    }

    /**
     * 设置头像的圆形背景色
     */
    @Override
    public void setBackgroundColor(int color) {
        // A new oval is built on each call; it takes its bounds from the image view it is set on,
        // so the circle fills that view.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        avatarView.setBackground(shapeDrawable);
    }
}
