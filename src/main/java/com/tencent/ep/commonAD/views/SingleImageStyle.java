/*
 * Fills a single-image ad row with an image, two text lines, a call-to-action button and a close
 * control. Data comes from plain strings or, once setData has run, from the native unified ad,
 * which then drives the button and receives negative feedback on close. setBannerData shrinks the
 * image to a fixed square and then delegates to the same fill path. Through Refreshable and
 * FeedbackStateProvider, callers can refresh the button and read the feedback flag.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.tg.nativ.NativeUnifiedADData;

import adcore.AdEventListener;
import com.tencent.belnonor.R;

import service.ServiceLocator;
import imageapi.ImageLoader;
import adview.Refreshable;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class SingleImageStyle extends RelativeLayout
        implements FeedbackStateProvider, Refreshable {

    /**
     * Package-private and false by default; isFeedbackEnabled reports it unchanged.
     */
    boolean feedbackEnabled = false;
    private NativeUnifiedADData adData; // 拉取的广告实例


    public SingleImageStyle(Context context) {
        super(context);
    }

    public SingleImageStyle(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SingleImageStyle(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    public void setBannerData(String imgUrl, String desc, String title, String ctaText,
                              AdEventListener listener) {
        // 横幅样式的图片固定为 50dp
        ImageView image = (ImageView) findViewById(R.id.singleImage);
        // The size is changed on the existing params so any other layout rules on the image stay
        // in place.
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        lp.width = DisplayUtil.dpToPx(getContext(), 50.0F);
        lp.height = DisplayUtil.dpToPx(getContext(), 50.0F);
        image.setLayoutParams(lp);
        setSingleData(imgUrl, desc, title, ctaText, listener);
    }

    public void setSingleData(String imgUrl, String desc, String title, String ctaText,
                              final AdEventListener listener) {
        ImageView image = (ImageView) findViewById(R.id.singleImage);
        ImageLoader loader = ServiceLocator.get(ImageLoader.class);
        loader.load(Uri.parse(imgUrl)).resize(-1, -1).configure().build().into(image);

        TextView tvDescription = (TextView) findViewById(
                R.id.primaryText);
        tvDescription.setText(desc);

        TextView tvTitle = (TextView) findViewById(
                R.id.secondaryText);
        tvTitle.setText(title);

        ADBtn btn = (ADBtn) findViewById(
                R.id.adButton);
        // The ad binding takes precedence over ctaText. With neither an ad nor non-empty text, the
        // button is left as it was. setData must run before this call for the ad branch to be
        // taken.
        if (adData != null) {
            btn.setNativeUnifiedADData(adData);
            btn.refresh();
        } else if (!TextUtils.isEmpty(ctaText)) {
            btn.setCta(ctaText);
        }

        if (listener != null) {
            final View clickView = findViewById(R.id.closeView);
            clickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCloseClicked(clickView);

                    // Checked at click time, so an ad set by setData after this method has run
                    // still gets the feedback.
                    if (adData != null) {
                        adData.negativeFeedback();
                    }
                }
            });
        }
    }

    /**
     * Only stores the ad. Call it before setSingleData if the button should bind to the ad.
     */
    public void setData(NativeUnifiedADData adData) {
        this.adData = adData;
    }


    @Override
    public void playCtaAnimation() {
        ADBtn btn = (ADBtn) findViewById(
                R.id.adButton);
        btn.refresh();
    }

    @Override
    public boolean isFeedbackEnabled() {
        return feedbackEnabled;
    }
}
