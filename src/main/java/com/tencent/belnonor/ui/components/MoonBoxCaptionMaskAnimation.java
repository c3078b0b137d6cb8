/*
 * A RelativeLayout inflating a mask whose top, top-right and body views and a PierceCircleView
 * share one black colour that fades in. start2 posts message 1 after 1600 ms. WeakHandler then
 * raises progress by 62 every 16 ms, sets alpha to progress*178/1000, and stops once progress
 * reaches 1000. On the first step, when PlatformInfo.isAnimationSupported() is true, the caption
 * and mask image slide 20 dp right and up over 1000 ms. Clicking the circle reports a count, runs
 * this layout's own click, and opens SoftwareBoxActivityV3.
 */
package com.tencent.belnonor.ui.components;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.ui.components.obterel.PierceCircleView;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import app.report2.SoftUseUploadController;

import java.lang.ref.WeakReference;

import common.display.ScreenUtil;

public class MoonBoxCaptionMaskAnimation extends RelativeLayout {
    /**
     * 20 dp in pixels, computed once when the class loads.
     */
    private static final float SLIDE_DISTANCE = 20 * ScreenUtil.getDensity();

    private View topView;
    private View topRightView;
    private View bodyView;

    private View maskImage;

    private CaptionTextView captionText;

    private PierceCircleView circleView;

    /**
     * Holds the view weakly, so queued messages do not keep a detached layout alive.
     */
    private Handler handler = new WeakHandler(this);

    private final static class WeakHandler extends Handler {
        private WeakReference<MoonBoxCaptionMaskAnimation> animationRef;
        /**
         * Never reset in the shown code, so after a full fade a later message 1 only makes the
         * body visible.
         */
        private int progress = 0;

        WeakHandler(MoonBoxCaptionMaskAnimation animation) {
            animationRef = new WeakReference<>(animation);
        }

        @Override
        public void handleMessage(Message msg) {
            MoonBoxCaptionMaskAnimation animation = animationRef.get();

            if (animation == null || msg == null) {
                return;
            }

            // Every message 1 steps the mask; the first one, where supported, also starts the
            // slides from the views' current positions.
            if (msg.what == 1) {
                // Read before updateMask advances progress, so only the first message starts the
                // slides.
                boolean first = progress == 0;
                updateMask();

                if (first && PlatformInfo.isAnimationSupported()) {
                    animation.animateView(animation.captionText);
                    animation.animateView(animation.maskImage);
                }
            }
        }

        private void updateMask() {
            MoonBoxCaptionMaskAnimation animation = animationRef.get();

            if (animation == null) {
                return;
            }

            animation.bodyView.setVisibility(View.VISIBLE);
            // Steps run at progress 0, 62, ... 992, which is 17 colour updates. The last gives
            // 992*178/1000 = 176 alpha, and the next message only makes the body visible.
            if (progress < 1000) {
                int color = progress * 178 / 1000;
                // Alpha goes in the top byte with RGB 0, so the colour is black; progress 500
                // gives 89, which is 0x59000000.
                animation.setMaskColor(color << 24);
                progress += 62;
                sendEmptyMessageDelayed(1, 16);
            }
        }
    }

    public MoonBoxCaptionMaskAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public MoonBoxCaptionMaskAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MoonBoxCaptionMaskAnimation(Context context) {
        super(context);
        initViews(context);
    }

    public void setCaption(SpannableString caption) {
        captionText.setCaption(caption);
    }

    private void initViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mainui_moonbox_mask, this, true);

        topView = findViewById(R.id.mask_top);
        topRightView = findViewById(R.id.mask_top_right);
        bodyView = findViewById(R.id.mask_body);

        maskImage = findViewById(R.id.mask_img);

        captionText = (CaptionTextView) findViewById(R.id.mask_text);

        circleView = (PierceCircleView) findViewById(R.id.mask_circle);
        circleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the count first, then performClick runs any OnClickListener set on this
                // layout, then the activity opens.
                SoftUseUploadController.reportCount(30716, false);
                performClick();
                SoftwareBoxActivityV3.jump2Me(context, ObterelEntryScene.MAINUI);
            }
        });
    }

    public void start2() {
        handler.sendEmptyMessageDelayed(1, 1600);
    }

    private void setMaskColor(int color) {
        circleView.setColor(color);
        topView.setBackgroundColor(color);
        topRightView.setBackgroundColor(color);
        bodyView.setBackgroundColor(color);
    }

    @TargetApi(11)
    public void animateView(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Slides start from the view's current position, so each call moves it a further 20
            // dp.
            float x = view.getX(), y = view.getY();

            PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("X", x, x + SLIDE_DISTANCE );
            // Subtracting makes Y smaller, so the view moves up as it moves right.
            PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("Y", y, y + (0 - SLIDE_DISTANCE) );
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holder1, holder2);
            animator.setDuration(1000);
            animator.start();
        }
    }
}
