/*
 * Shows a bitmap with a half-transparent mask laid exactly over it, and the mask can play a scan
 * animation. The image is child 0 and the mask is child 1. onMeasure depends on that order to size
 * both the whole view and the mask to the image. showMask and hideMask toggle the mask, and hiding
 * the view with GONE also stops it.
 */
package com.tencent.ep.dococr.impl.scan.ocrcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.wscl.wslib.platform.Logger;

import appcontext.AppContextHolder;

import com.tencent.belnonor.R;

public class OcrView extends FrameLayout {
    private ImageView imageView;
    private View maskView;
    private final Context context;
    private boolean animating = false;

    public OcrView(Context context) {
        this(context, null);
    }

    public OcrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OcrView(Context context, AttributeSet attrs, int defStyle) {
        // The parent view and the child views are all built from the context held by
        // AppContextHolder; the constructor's context argument is not used.
        super(AppContextHolder.getInstance().getContext(), attrs, defStyle);
        this.context = AppContextHolder.getInstance().getContext();
        initViews();
    }

    private void initViews() {
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(imageView, lp);

        maskView = new View(context);
        Drawable drawable = AppContextHolder.getInstance().getDrawable(R.color.ocrScanMask);
        // Alpha 128 out of 255 makes the mask roughly half opaque.
        drawable.setAlpha(128);
        maskView.setBackgroundDrawable(drawable);
        // Added second with the same centered params, so it draws above the image; its
        // WRAP_CONTENT size is replaced in onMeasure.
        addView(maskView, lp);

        // The mask stays hidden until showMask is called.
        maskView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so that the image's measured size is available below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            // Take the image's size and stretch the mask over it
            View v = getChildAt(0);
            int width = v.getMeasuredWidth();
            int height = v.getMeasuredHeight();
            // The view takes the image's size whatever the parent offered, e.g. a 600x400 image
            // makes this view 600x400, and the mask is then measured to exactly the same box.
            setMeasuredDimension(width, height);
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } catch (Throwable e) {
            // Any failure here, such as a missing child, is only logged, and the size set by
            // super.onMeasure is kept.
            e.printStackTrace();
            Logger.i("OcrView", e.toString());
        }

    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE clears the mask and its animation; INVISIBLE and VISIBLE leave the mask as it
        // is.
        if (visibility == View.GONE) {
            hideMask();
        }
        super.setVisibility(visibility);
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void showMask() {
        maskView.setVisibility(View.VISIBLE);
        // The animation is loaded anew on each call and replaces any animation already running on
        // the mask.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.ocrScanAnim);
        maskView.startAnimation(anim);
        animating = true;
    }

    public void hideMask() {
        maskView.clearAnimation();
        maskView.setVisibility(View.INVISIBLE);
        animating = false;
    }
}
