/*
 * Makes a span of text look like a blue underlined link and, when tapped, opens a fixed privacy
 * document in whatever app handles viewing web addresses.
 */
package com.tencent.belnonor.common.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class PrivacyClickableSpan extends ClickableSpan {

    /**
     * Kept so onClick can start the viewing activity from it.
     */
    private Context context;

    public PrivacyClickableSpan(Context context) {
        this.context = context;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Calling super first applies the default link styling before the colour and underline are
        // set.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#2289ff"));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(@NonNull View widget) {
        Uri uri = Uri.parse("https://privacy.vendor.example/document/preview/92ada2f0cfae411cb11945eb5ca49f1f");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }
}
