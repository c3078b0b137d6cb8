/*
 * Fills a three-image ad row with a title, subtitle, icon, call-to-action button and close
 * control. The ad overload copies the ad's fields into the list overload and then binds the button
 * to the ad, after the text CTA has been set. Each of the three images waits for its first layout
 * pass, then loads at a height scaled from the stored picture size. The stored ad is used only to
 * send negative feedback when the close control is clicked.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.tg.nativ.NativeUnifiedADData;

import adcore.AdEventListener;
import com.tencent.belnonor.R;

import service.ServiceLocator;
import imageapi.ImageLoader;
import adview.Refreshable;

import java.util.List;

public class TripleImageStyle extends LinearLayout
        implements Refreshable {

    private NativeUnifiedADData adData; // 拉取的广告实例

    /**
     * Read by the layout callbacks when they fire, so they reflect the most recent setData call.
     */
    private int pictureHeight;
    private int pictureWidth;

    public TripleImageStyle(Context context, AttributeSet attris, int style) {
        super(context, attris, style);
    }

    public TripleImageStyle(Context context, AttributeSet attris) {
        super(context, attris);
    }

    public TripleImageStyle(Context context) {
        super(context);
    }

    public void setData(NativeUnifiedADData adData) {
        // The button is bound after the list overload has set its text, so the ad binding is
        // applied last.
        setData(adData.getImgList(), adData.getIconUrl(), adData.getTitle(),
                adData.getDesc(), adData.getPictureWidth(), adData.getPictureHeight(),
                adData.getCTAText());
        ADBtn btn = (ADBtn) findViewById(
                R.id.adButton);
        btn.setNativeUnifiedADData(adData);
        // Stored after binding. setCloseListener reads it at click time, so the order of setData
        // and setCloseListener does not matter for feedback.
        this.adData = adData;
    }

    public void setData(List<String> imageUrls, String iconUrl,
            String title, String subTitle, int picWidth,
            int picHeight, String ctaText) {
        this.pictureWidth = picWidth;
        this.pictureHeight = picHeight;

        TextView tvTitle = (TextView) findViewById(
                R.id.primaryText);
        tvTitle.setText(title);

        TextView tvDescription = (TextView) findViewById(
                R.id.secondaryText);
        tvDescription.setText(subTitle);

        ImageLoader loader = ServiceLocator.get(ImageLoader.class);

        ImageView ivLogo = (ImageView) findViewById(
                R.id.icon);
        loader.load(Uri.parse(iconUrl)).resize(-1, -1).configure().build().into(
                ivLogo);

        // Images load only when there are exactly three URLs; a null list or any other count
        // leaves the image views untouched.
        if (imageUrls != null && imageUrls.size() == 3) {
            final ImageView img_1 = (ImageView) findViewById(R.id.image1);
            loadImageOnLayout(img_1, imageUrls.get(0));
            final ImageView img_2 = (ImageView) findViewById(R.id.image2);
            loadImageOnLayout(img_2, imageUrls.get(1));
            final ImageView img_3 = (ImageView) findViewById(R.id.image3);
            loadImageOnLayout(img_3, imageUrls.get(2));
        }

        ADBtn btn = (ADBtn) findViewById(
                R.id.adButton);
        btn.setCta(ctaText);
    }

    /**
     * A null listener leaves the close view without a click handler. On click the listener runs
     * before negative feedback is sent.
     */
    public void setCloseListener(final AdEventListener eventListener) {
        if (eventListener != null) {
            final View clickView = findViewById(R.id.closeView);
            clickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventListener.onCloseClicked(clickView);
                    if (adData != null) {
                        adData.negativeFeedback();
                    }
                }
            });
        }

    }

    // 布局完成后按原图宽高比计算高度再加载图片
    private void loadImageOnLayout(final ImageView view, final String imageUrl) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                ImageLoader loader = ServiceLocator.get(ImageLoader.class);
                // Removed at once so each registration loads its image a single time; every
                // loadImageOnLayout call registers its own listener.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int coverImageWidth = view.getMeasuredWidth();


                // A pictureWidth of zero loads the image unresized. Example: a width of 360
                // with a 690x388 picture gives 360*388/690 = 202.
                int coverImageHeight = -1;
                // A zero pictureHeight with a nonzero width gives a height of zero.
                if (pictureWidth != 0) {
                    coverImageHeight = coverImageWidth * pictureHeight / pictureWidth;
                } else {
                    coverImageWidth = -1;
                }
                loader.load(Uri.parse(imageUrl)).resize(coverImageWidth, coverImageHeight).configure().build().into(
                        view);

            }
        });
    }

    @Override
    public void playCtaAnimation() {
        ADBtn btn = (ADBtn) findViewById(
                R.id.adButton);
        btn.refresh();
    }
}
