/*
 * Full-screen guide overlay that shows one of two image-and-text tips, chosen by a type number,
 * and fades in and out. showGuide fills in the content and fades the overlay in over 200 ms. If
 * hideGuide removed it less than 300 ms earlier, it instead reappears at full opacity with no
 * fade. Either close control fades the overlay out and reports the shown type to the
 * DismissListener. hideGuide instead hides it at once and records the time.
 */
package com.tencent.ep.dococr.impl.page.camera.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import appcontext.AppContextHolder;
import com.tencent.belnonor.R;

public class NewUserScanGuideView extends FrameLayout {

    private View rootView;
    private ImageView guideImage;
    private TextView guideText;
    private ObjectAnimator alphaAnimator;
    private DismissListener dismissListener;
    /**
     * Last type passed to showGuide, echoed back to the listener on dismissal.
     */
    private int guideType = 0;
    /**
     * Wall-clock milliseconds of the last hideGuide that actually hid the view. It stays 0 until
     * then, so the first showGuide always fades in.
     */
    private long lastDismissTime = 0;

    private final Context context;

    public NewUserScanGuideView(Context context) {
        this(context, null, 0);
    }

    public NewUserScanGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewUserScanGuideView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setOnScanGuideDismissListener(
            DismissListener onScanGuideDismissListener) {
        this.dismissListener = onScanGuideDismissListener;
    }

    /**
     * Types other than 1 and 2 keep whatever image and text were shown before.
     */
    public void showGuide(int guideType) {
        this.guideType = guideType;
        if (guideType == 2) {
            guideImage.setImageResource(R.color.ic_scan_guide_type_2);
            guideText.setText(context.getString(R.string.scan_guide_type_2_tip));
        }

        if (guideType == 1) {
            guideImage.setImageResource(R.color.ic_scan_guide_type_1);
            guideText.setText(context.getString(R.string.scan_guide_type_1_tip));
        }

        rootView.setVisibility(View.VISIBLE);

        // Example: hideGuide at t=1000 and showGuide at t=1200 gives 200, which is not above 300,
        // so the overlay snaps back without a fade.
        if (new Date().getTime() - lastDismissTime > 300) {
            rootView.setAlpha(0f);
            animateAlpha(true);
        } else {
            rootView.setAlpha(1f);
        }

    }

    /**
     * Returns early when already hidden, so lastDismissTime is not refreshed. The close buttons
     * hide through animateAlpha and never set it.
     */
    public void hideGuide() {
        if (rootView.getVisibility() == GONE) {
            return;
        }
        rootView.setVisibility(View.GONE);
        lastDismissTime = new Date().getTime();
    }

    private void animateAlpha(boolean show) {
        // Cancelling runs the old animator's end callback, which for a fade-out sets GONE; the
        // VISIBLE call below undoes that.
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }

        float initAl;
        float start = show ? 0f : 1f;
        float end = show ? 1f : 0f;
        initAl = show ? 0f : 1f;
        alphaAnimator = ObjectAnimator.ofFloat(rootView, "alpha", start, end);
        alphaAnimator.setDuration(200);

        alphaAnimator.start();
        // Pins the starting alpha. The overlay is kept VISIBLE during a fade-out so the fade can
        // be seen.
        rootView.setAlpha(initAl);
        rootView.setVisibility(VISIBLE);

        // Added after start, yet it still receives the end event because the animation finishes on
        // later frames.
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (show) {
                    rootView.setAlpha(1f);
                } else {
                    // A completed or cancelled fade-out hides the view here, and lastDismissTime
                    // is left unchanged.
                    rootView.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initViews() {
        rootView = AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.new_user_scan_guide,
                this, true);

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume clicks on the guide overlay
            }
        });

        rootView.findViewById(R.id.guide_close_button).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateAlpha(false);
                        if (dismissListener != null) {
                            dismissListener.onDismiss(guideType);
                        }
                    }
                });

        rootView.findViewById(R.id.guide_dismiss_button).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateAlpha(false);
                        if (dismissListener != null) {
                            dismissListener.onDismiss(guideType);
                        }
                    }
                });

        // Starts hidden until showGuide is called.
        rootView.setVisibility(View.GONE);
        guideImage = rootView.findViewById(R.id.guide_image);
        guideText = rootView.findViewById(R.id.title_text);
    }

    public interface DismissListener {

        void onDismiss(int guideType);
    }
}
