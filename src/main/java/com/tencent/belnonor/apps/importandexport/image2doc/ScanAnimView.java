/*
 * Scanning animation view that inflates view_scan_anim and, while scanning, slides itself
 * horizontally and mirrors its shade image on a fixed beat. startScan starts both effects and
 * stopScan ends both.
 */
package com.tencent.belnonor.apps.importandexport.image2doc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;

/**
 * 图片转文档扫描效果
 */
public class ScanAnimView extends RelativeLayout {
    private ImageView card;
    private ImageView shade;
    private boolean scanning = false;
    /**
     * Flips the shade vertically by negating scaleY, so a scale of 1 alternates with -1. It
     * reposts itself every 200 ms only while scanning is true, which lets stopScan end the chain
     * even if a run is already underway.
     */
    private Runnable shadeFlipper = new Runnable() {
        @Override
        public void run() {
            shade.setScaleY(-shade.getScaleY());
            if (scanning) {
                postDelayed(shadeFlipper, 200);
            }
        }
    };
    private ValueAnimator scanAnimator;

    public ScanAnimView(Context context) {
        this(context, null);
    }

    public ScanAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(com.tencent.belnonor.R.layout.view_scan_anim, this, true);
        card = (ImageView) findViewById(R.id.card);
        shade = (ImageView) findViewById(R.id.shade);
    }

    public void startScan(int scanWidth) {
        scanning = true;
        // Animates from scanWidth down to 0 and applies the negated value. For scanWidth 300 the
        // view moves from translationX -300 to 0 over 1000 ms, decelerating, then jumps back and
        // repeats indefinitely.
        scanAnimator = ValueAnimator.ofInt(scanWidth, 0);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setTranslationX(-value);
            }
        });
        scanAnimator.setDuration(1000);
        scanAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
        scanAnimator.setRepeatMode(ValueAnimator.RESTART);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.start();

        post(shadeFlipper);
    }

    /**
     * Leaves the view at whatever translation and shade orientation it had when cancelled.
     */
    public void stopScan() {
        scanning = false;
        removeCallbacks(shadeFlipper);
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
    }

}
