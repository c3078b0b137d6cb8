/*
 * Image splash ad view. setMetaData shows the bitmap, adds this view to the host container,
 * optionally adds a logo bar, and wires click handling on both the view and a click area built by
 * AdViewHelper. Clicks are routed by adType: type 324 uses an AdViewConfig parsed from extInfo, a
 * fixed set of types goes to the AdActionHandler, and type 39 may hand a click URL to the listener
 * instead. showImage, addBottomView and the click listener read the inherited model and listener
 * fields, not the method parameters.
 */
package com.tencent.ep.splashAD.adpublic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.ep.splashAD.inner.ADLog;
import com.tencent.ep.splashAD.inner.ADSplashBaseView;
import com.tencent.ep.splashAD.inner.AdViewHelper;
import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdReportUtil;
import com.tencent.qqpim.discovery.internal.model.ClickDataModel;

import com.tencent.belnonor.R;

/**
 * 图片开屏广告
 */
public class ADSplashView extends ADSplashBaseView {

    /**
     * This view's own adContainer child, found in showImage; it is distinct from the host
     * container passed to setMetaData.
     */
    private ViewGroup splashContainer;
    /**
     * Receives onAdShown and onAdClicked.
     */
    private AdActionHandler adInfo;
    /**
     * Built only for adType 324; stays null for other types.
     */
    private AdViewConfig viewConfig;

    public ADSplashView(Context context) {
        super(context, null);
    }

    public ADSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMetaData(Activity activity, AdDisplayModel adDisplayModel, AdActionHandler adInfo,
                            SplashAdActionListener listener, final ViewGroup splashContainer,
                            final Bitmap bitmap, View mTencentLogo) {
        this.adInfo = adInfo;
        // viewConfig is built first because showImage, addBottomView and the click listener read
        // it for type 324.
        if (adDisplayModel.adType == 324) {
            viewConfig = new AdViewConfig(adDisplayModel.extInfo);
        }
        // Runs before showImage, which reads the inherited model and listener.
        super.setMetaData(adDisplayModel, listener);
        showImage(bitmap);
        splashContainer.addView(this);
        if (adDisplayModel.showLogo) {
            addBottomView(activity, mTencentLogo);
        }
        //设置整个界面可跳转
        final AdDisplayModel dataModel = adDisplayModel;
        // Uses this.splashContainer, set inside showImage, rather than the host container
        // parameter.
        AdViewHelper.setupClickArea(activity, adDisplayModel, this, this.splashContainer,
                createClickListener(dataModel, adInfo));
    }

    // 添加广告标识
    private void addBottomView(Activity activity, View mTencentLogo) {
        if (mTencentLogo == null) {
            return;
        }
        // For type 324 the logo is skipped only when a config exists and disables it; a null
        // config still shows the logo.
        if (model.adType == 324) {
            //third party config
            if (viewConfig != null && !viewConfig.showAppLogo) {
                return;
            }
        }
        ViewGroup layout = (ViewGroup) findViewById(R.id.bottomContainer);
        LogoFloatView logoFloatView = super.createLogoView(activity, mTencentLogo);
        layout.addView(logoFloatView);
    }

    protected void showImage(Bitmap bitmap) {
        // 准备数据
        splashContainer = (ViewGroup) findViewById(R.id.adContainer);
        ImageView imgView = (ImageView) findViewById(R.id.splashImage);
        imgView.setImageBitmap(bitmap);

        //third party config
        if (model.adType == 324) {
            // For type 324 the listener receives the parsed config, which is non-null here because
            // setMetaData builds it first.
            listener.setViewConfig(viewConfig);
        }
        // The ad counts as shown as soon as the image is set, before the view is attached to the
        // host.
        adInfo.onAdShown(model);
        final AdDisplayModel dataModel = model;
        final AdActionHandler adPosHandler = adInfo;
         /*点击跳转动作*/
        setOnClickListener(createClickListener(dataModel, adPosHandler));

    }

    private OnClickListener createClickListener(final AdDisplayModel dataModel, final AdActionHandler adInfo) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                ADLog.info("ClickTest", "ClickingNormal:" + model.adType);
                // Type 324: viewId wins over jumpUrl; with neither set, nothing is reported and
                // the ad stays up.
                if (model.adType == 324) {
                    //third party
                    if (viewConfig.viewId > 0) {
                        listener.setViewId(viewConfig.viewId);
                        AdReportUtil.reportClick(model.reportData, new ClickDataModel());
                        listener.onADClicked();
                        dismissAd();
                    } else if (!TextUtils.isEmpty(viewConfig.jumpUrl)) {
                        listener.setJumpUrl(viewConfig.jumpUrl);
                        AdReportUtil.reportClick(model.reportData, new ClickDataModel());
                        listener.onADClicked();
                        dismissAd();
                    }
                } else if (model.adType == 25 || model.adType == 280
                        || model.adType == 308 || model.adType == 240
                        || model.adType == 213 || model.adType == 104) {
                    adInfo.onAdClicked(model);
                    dismissAd();
                } else if (model.adType == 39) {
                    String url = model.clickUrl;
                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(model.clickUrlFlag) || !"1".equals(model.clickUrlFlag)) {
                        adInfo.onAdClicked(model);
                    } else {
                        listener.setClickUrl(url);
                        AdReportUtil.reportClick(model.reportData, new ClickDataModel());
                    }
                    dismissAd();
                }
            }
        };
    }

}
