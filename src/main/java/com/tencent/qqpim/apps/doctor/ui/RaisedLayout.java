/*
 * Builds a card view in code: a fixed-width rounded container holding a title, a subtitle, a
 * divider and a button, plus an ImageView centred in the frame. Every constructor runs init, which
 * creates all the children, so the setters may be called right after construction. onMeasure
 * forces the width to the 205 dp value. Once the container has a measured height h, it makes the
 * frame 2h tall and moves the container down by h, so the centred image sits across the card's top
 * edge.
 */
package com.tencent.qqpim.apps.doctor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class RaisedLayout extends FrameLayout {

    Context context;
    /**
     * Pixel sizes are 160 dp and 205 dp times the density; at density 2 they are 320 px and 410
     * px. height only feeds the title's top padding, while width fixes both the container and the
     * measured width.
     */
    int height;
    int width;

    LinearLayout container;
    ImageView image;
    Button button;
    View divider;
    TextView title, subtitle;

    public RaisedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public RaisedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RaisedLayout(Context context) {
        super(context);

        init();
    }

    OnClickListener onButtonClickListener;

    public void setOnButtonClickListener(OnClickListener listener) {
        onButtonClickListener = listener;
        button.setOnClickListener(listener);
    }

    public void setButtonText(CharSequence chars) {
        button.setText(chars);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the divider and button keep their space and the card's
     * height does not change.
     */
    public void setButtonVisibility(boolean visibility) {
        divider.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        button.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTips1(CharSequence chars) {
        title.setText(chars);
    }

    public void setTips2(CharSequence chars) {
        subtitle.setText(chars);
    }

    public void setDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    void init() {
        context = getContext();
        height = (int) (160 * DisplayUtil.getDensity());
        width = (int) (205 * DisplayUtil.getDensity());
        // The container is added before the image, so the FrameLayout draws the image on top of
        // the card.
        addView(createContainer());
        addView(createImage());
    }

    LinearLayout createContainer() {
        container = new LinearLayout(context);
        // The container has a fixed width and wraps its height; onMeasure later reads that wrapped
        // height.
        LayoutParams layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(createTitle());
        container.addView(createSubtitle());
        container.addView(createDivider());
        container.addView(createButton());
        container.setBackgroundResource(R.drawable.white_round_shape);
        return container;
    }

    ImageView createImage() {
        image = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        image.setLayoutParams(layoutParams);
        return image;
    }

    TextView createTitle() {
        title = new TextView(context);
        title.setTextSize(21);
        title.setTextColor(0xFF000000);
        title.setGravity(Gravity.CENTER);
        // Top padding is (height + 12 dp) / 2. At density 2, if dpToPx(12) gives 24 px, that is
        // (320 + 24) >> 1 = 172 px of space above the title text.
        title.setPadding(0, (height + DisplayUtil.dpToPx(12)) >> 1, 0, 0x0);
        return title;
    }

    TextView createSubtitle() {
        subtitle = new TextView(context);
        subtitle.setTextSize(14);
        subtitle.setTextColor(0xFF000000);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setPadding(0, DisplayUtil.dpToPx(7), 0, DisplayUtil.dpToPx(25));
        return subtitle;
    }

    View createDivider() {
        divider = new View(context);
        // Half a dp tall, so the divider is a hairline across the container's width.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(0.5f));
        divider.setBackgroundColor(0xFFDDDDDD);
        divider.setLayoutParams(layoutParams);
        return divider;
    }

    Button createButton() {
        button = new Button(context);
        button.setTextSize(18);
        button.setTextColor(0xFF3885E3);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(40));
        layoutParams.gravity = Gravity.CENTER;
        button.setGravity(Gravity.CENTER);
        button.setLayoutParams(layoutParams);
        button.setBackgroundResource(R.drawable.btn_green_bottom_round);
        return button;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasureSpecMode = MeasureSpec
                .getMode(widthMeasureSpec);
        int heightMeasureSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // The incoming mode is kept, but the size is always replaced by width, so the parent's
        // offered width is ignored.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMeasureSpecMode);
        // On the first pass the container has not been measured yet, so h is 0 and the height spec
        // passes through unchanged. The setLayoutParams call below requests another layout, and
        // the values set there take effect on that later pass.
        int h = container.getMeasuredHeight();
        if (h > 0) {
            // Reserve the upper half for the raised image above the card
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h << 1, heightMeasureSpecMode);
            LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
            layoutParams.topMargin = h;
            container.setLayoutParams(layoutParams);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
