/*
 * Draws a round avatar with a letter over it. init inflates round_avatar_view into this view and
 * keeps its image view and text view. setFirstChar writes the text, and setBackgroundColor paints
 * the image view's background.
 */
package com.tencent.belnonor.officecontact.ui;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class RoundAvatarView extends RelativeLayout {
    private RelativeLayout container;
    private TextView firstChar;
    private ImageView avatar;

    public RoundAvatarView(Context context) {
        super(context);
        init();
    }

    public RoundAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.round_avatar_view, this, true);
        avatar = container.findViewById(R.id.avatar_background);
        firstChar = container.findViewById(R.id.first_char);
    }

    public void setFirstChar(String firstChar) {
        if (this.firstChar != null) {
            this.firstChar.setText(firstChar);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // The colour goes to the inner ImageView as an oval ShapeDrawable instead of this view's
        // own background. It fills the image view's bounds as an ellipse, which is a circle only
        // when those bounds are square.
        ShapeDrawable bgDrawable = new ShapeDrawable(new OvalShape());
        bgDrawable.getPaint().setColor(color);
        avatar.setBackground(bgDrawable);
    }
}
