/*
 * A clickable text span drawn in a fixed blue with no underline; a tap opens a fixed policy URL
 * through the registered ActivityLauncher service, using the application context.
 */
package com.tencent.belnonor.apps.acccancellation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import app.AppContext;
import app.launch.ActivityLauncher;
import app.service.ServiceRegistry;

/**
 * 隐私链接
 */

public class PrivacyLinkSpan extends ClickableSpan {

    private Context context;

    public PrivacyLinkSpan(Context context) {
        this.context = context;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        // super applies the default link styling first; the next two lines then override its
        // colour and underline.
        super.updateDrawState(textPaint);
        textPaint.setColor(Color.parseColor("#2289ff"));
        textPaint.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View view) {
        // The address is passed to the launcher in the bundle under the "url" key.
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://policy.example/v/2021070610424811897");
        ServiceRegistry.getInstance().getService(ActivityLauncher.class).launch(AppContext.context, bundle);
    }
}
