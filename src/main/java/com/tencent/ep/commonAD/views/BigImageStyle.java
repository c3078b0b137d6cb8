/*
 * Binds native ad data into a big-image card: two text lines, an icon, a large picture sized from
 * the ad's picture dimensions, and an ad button. The big picture is loaded only after the first
 * layout pass, once the view's measured width is known. A corner view added through addCornerView
 * carries the close control, so addCornerView must run before setMixADEventListener. refresh only
 * re-syncs the button's state.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.tg.nativ.NativeUnifiedADData;

import common.AdConfig;
import common.AdEventListener;
import com.tencent.belnonor.R;

import service.ServiceLocator;
import imageapi.ImageLoader;
import refresh.Refreshable;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class BigImageStyle extends FrameLayout implements Refreshable {
    private ImageView bigImageView;
    /**
     * Stays null until addCornerView runs, and setMixADEventListener dereferences it.
     */
    CornerView cornerView;
    RelativeLayout adContainer;
    private Context context;
    public static String logTag = "CommonAD-BigImageStyle";
    /**
     * Kept only by the NativeUnifiedADData overload of setData, so that a close can send negative
     * feedback.
     */
    private NativeUnifiedADData adData;

    public BigImageStyle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    public BigImageStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public BigImageStyle(Context context) {
        super(context);
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Passes the title as text1 and the description as text2, then binds the same ad data to the
     * button. updateState therefore runs after the call-to-action text has been set.
     */
    public void setData(NativeUnifiedADData data) {
        setData(data.getIconUrl(), data.getImgUrl(), data.getTitle(), data.getDesc(), data.getPictureWidth(), data
                        .getPictureHeight(),
                data.getCTAText());
        ADBtn btn = (ADBtn) findViewById(R.id.adButton);
        btn.setNativeUnifiedADData(data);
        btn.updateState();
        adData = data;
    }

    public void setData(String icon, final String bigImage, String text1, String text2, final int picW,
                        final int picH, String cta) {
        TextView tv1 = (TextView) findViewById(R.id.text1);
        tv1.setText(text1);
        TextView tv2 = (TextView) findViewById(R.id.text2);
        tv2.setText(text2);
        // The icon is given MATCH_PARENT in both dimensions, so unlike the big image it does not
        // wait for layout.
        final ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);
        imageLoader
                .load(Uri.parse(icon))
                .resize(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT).centerCrop().noPlaceholder().into((ImageView) findViewById(AdResourceIds.ViewIds
                .icon));
        bigImageView = (ImageView) findViewById(R.id.bigImage);
        if (AdConfig.debug) {
            Log.i(logTag, "iconUrl:" + icon);
            Log.i(logTag, "bigUrl:" + bigImage);
            Log.i(logTag, "text1:" + text1);
            Log.i(logTag, "text2:" + text2);
            Log.i(logTag, "picW:" + picW);
            Log.i(logTag, "picH:" + picH);
            Log.i(logTag, "cta:" + cta);
        }
        // Loading is deferred until layout so that getMeasuredWidth returns a real width. The
        // listener removes itself on its first callback, so each setData call loads the picture
        // once.
        bigImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bigImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = bigImageView.getMeasuredWidth();
                // Keeps the picture's aspect ratio, e.g. 720 * 1080 / 1280 = 607 (integer
                // division). A picW of zero loads the image unresized.
                int height = -1;
                if (picW != 0) {
                    height = picH * width / picW;
                } else {
                    width = -1;
                }
                if (AdConfig.debug) {
                    Log.i(logTag, "h:" + height);
                    Log.i(logTag, "w:" + width);
                }
                imageLoader
                        .load(Uri.parse(bigImage))
                        .resize(width, height).centerCrop().noPlaceholder().into(bigImageView);
            }
        });

        // The button text is set right away, before the deferred picture load runs.
        ADBtn btn = (ADBtn) findViewById(R.id.adButton);
        btn.setCta(cta);
    }

    public void setMixADEventListener(final AdEventListener listener) {
        cornerView.setOnCloseListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener a tap does nothing, and no negative feedback is sent
                // either.
                if (listener != null) {
                    listener.onCloseClick(view);
                    // The listener's onCloseClick runs before feedback is sent, and feedback is
                    // sent only if ad data was bound by the NativeUnifiedADData overload.
                    if (adData != null) {
                        adData.negativeFeedback();
                    }
                }
            }
        });
    }

    /**
     * Pins the view to the top-right of imageContainer with 5dp margins, converted to pixels with
     * the constructor's context. A view that already has a parent makes addView throw, so the same
     * view cannot be added twice.
     */
    public void addCornerView(CornerView view) {
        cornerView = view;
        adContainer = (RelativeLayout) findViewById(R.id.imageContainer);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.topMargin = DisplayUtil.dpToPx(context, 5f);
        layoutParams.rightMargin = DisplayUtil.dpToPx(context, 5f);
        adContainer.addView(cornerView, layoutParams);
    }

    @Override
    public void refresh() {
        // Texts and images are left as they are; only the ad button's state is read again.
        ADBtn btn = (ADBtn) findViewById(R.id.adButton);
        btn.updateState();
    }
}
