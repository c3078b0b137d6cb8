/*
 * Binds native ad data into a big-image card laid out as a LinearLayout: text lines, an icon, a
 * picture scaled to the view's measured width, and an ad button. The picture loads in a one-shot
 * global layout callback after the width is known. Taps on the layout's closeButton go to an
 * AdEventListener, and refresh re-reads only the button state. No ad data is stored, so closing
 * sends no negative feedback.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.tg.nativ.NativeUnifiedADData;

import common.AdEventListener;
import com.tencent.belnonor.R;

import service.ServiceLocator;
import imageapi.ImageLoader;
import refresh.Refreshable;

public class GDTBigImageStyle extends LinearLayout implements Refreshable {
    private ImageView bigImageView;

    public GDTBigImageStyle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GDTBigImageStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GDTBigImageStyle(Context context) {
        super(context);
    }

    /**
     * Passes the description as text1 and the title as text2. It then hands the ad data to the
     * button and updates its state after the call-to-action text is set.
     */
    public void setData(NativeUnifiedADData data) {
        setData(data.getIconUrl(), data.getImgUrl(), data.getDesc(), data.getTitle(), data.getPictureWidth(), data
                        .getPictureHeight(),
                data.getCTAText());
        ADBtn btn = (ADBtn) findViewById(R.id.adButton);
        btn.setNativeUnifiedADData(data);
        btn.updateState();
    }

    public void setData(String icon, final String bigImage, String text1, String text2, final int picW, final int
            picH, String cta) {
        TextView tv1 = (TextView) findViewById(R.id.text1);
        tv1.setText(text1);
        TextView tv2 = (TextView) findViewById(R.id.text2);
        tv2.setText(text2);
        // The icon load starts at once with MATCH_PARENT sizes; only the big picture waits for
        // layout.
        final ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);
        imageLoader
                .load(Uri.parse(icon))
                .resize(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT).centerCrop().noPlaceholder().into((ImageView) findViewById(AdResourceIds.ViewIds
                .icon));
        bigImageView = (ImageView) findViewById(R.id.bigImage);
        // Without waiting for layout, getMeasuredWidth could still be zero and the computed height
        // would collapse to zero. The listener unregisters itself so the picture loads only once
        // per setData call.
        bigImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bigImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = bigImageView.getMeasuredWidth();
                // Multiplying before dividing keeps precision, e.g. 720 * 1080 / 1280 = 607. A picW
                // of zero loads the image unresized.
                int height = -1;
                if (picW != 0) {
                    height = picH * width / picW;
                } else {
                    width = -1;
                }
                imageLoader
                        .load(Uri.parse(bigImage))
                        .resize(width, height).centerCrop().noPlaceholder().into(bigImageView);
            }
        });

        // Set before the deferred picture load runs.
        ADBtn btn = (ADBtn) findViewById(R.id.adButton);
        btn.setCta(cta);
    }

    /**
     * The closeButton view must exist in the inflated layout. A null listener leaves a handler
     * that does nothing on tap.
     */
    public void setMixADEventListener(final AdEventListener listener) {
        final View adView = findViewById(R.id.closeButton);
        adView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The close button view is passed to the listener, not a view supplied by the
                    // click event.
                    listener.onCloseClick(adView);
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Only the button is updated; text and images are not reloaded.
        ADBtn btn = (ADBtn) findViewById(R.id.adButton);
        btn.updateState();
    }
}
