package login.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import login.LoginConfig;

/**
 * Link drawn in a fixed blue without underline. A click opens the privacy document through
 * the login listener the app has set in LoginConfig.
 */
public class PrivacyLinkSpan extends ClickableSpan {

    private Context context;

    public PrivacyLinkSpan(Context context) {
        this.context = context;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super runs first so the colour and underline set below override the defaults.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#2289ff"));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {
        LoginConfig.LoginListener listener = LoginConfig.getLoginListener();
        if (listener != null) {
            listener.openUrl("https://privacy.example/document/preview/92ada2f0cfae411cb11945eb5ca49f1f");
        }
    }
}
