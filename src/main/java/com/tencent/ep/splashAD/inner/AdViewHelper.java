/*
 * Layout helpers for a splash ad: dp-to-pixel conversion and wiring the click target, either the
 * whole background view or a separate button below it.
 */
package com.tencent.ep.splashAD.inner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ep.splashAD.adpublic.AdButtonView;
import com.tencent.qqpim.discovery.AdDisplayModel;

import com.tencent.belnonor.R;

public class AdViewHelper {

    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 33 dp at density 1.5 is 49.5, plus 0.5 gives 50.
        return (int) (dipValue * scale + 0.5f);
    }

    public static void setupClickArea(Activity ctx, AdDisplayModel ad,
            ADSplashBaseView bg, ViewGroup adContainer,
            View.OnClickListener adClickListener) {
        if (ad.showButton) {
            // Reserves 16% of screen height for the button, e.g. 307 px on a 1920 px screen; 100
            // dp is used when that works out to zero.
            int adHeight = (int) (ScreenUtils.getScreenHeight() * 0.16);
            if (adHeight <= 0) {
                adHeight = AdViewHelper.dipToPx(ctx, 100);
            }

            adContainer.setPadding(0, 0, 0, adHeight);
            AdButtonView adButtonView = (AdButtonView) LayoutInflater.from(ctx)
                    .inflate(R.layout.adButtonLayout, null);
            adContainer.addView(adButtonView);
            if (!TextUtils.isEmpty(ad.buttonText)) {
                adButtonView.setText(ad.buttonText);
            }
            // Mode 1 makes only the button clickable; any other mode keeps the whole background
            // clickable alongside the button.
            if (ad.buttonClickMode == 1) {
                bg.setOnClickListener(null);
                adButtonView.setOnClickListener(adClickListener);
            } else {
                bg.setOnClickListener(adClickListener);
            }
        } else {
            bg.setOnClickListener(adClickListener);
        }
    }
}
