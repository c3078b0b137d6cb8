/*
 * Builds a download button entirely in code as a vertical stack. On top is a 70dp square frame
 * that layers a pressed-state icon, a hidden progress ring, and a centred percent label; below it
 * is a text label. Callers switch states through the public methods: setNormal shows the icon and
 * clears the percent, setLoading swaps the icon for a ring reset to zero, and setProgress updates
 * the ring and the percent text together. Nothing here tracks the current state, so callers choose
 * the order of these calls.
 */
package com.tencent.securedownload.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.securedownload.sdk.common.asset.AssetImageLoader;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.CircleProgressBarView;

// Download button showing an icon, a circular progress ring with a percentage,
// and a label below.
public class DownloadButton extends RelativeLayout {

    private final Context context;

    private ImageView iconView;

    private CircleProgressBarView progressView;

    private TextView percentText;

    private TextView labelText;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        setGravity(Gravity.CENTER);

        LinearLayout linearLayout = new LinearLayout(this.context, null);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout layout = new RelativeLayout(context, null);
        layout.setGravity(Gravity.CENTER);

        iconView = new ImageView(this.context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setClickable(false);
        // The icon is not clickable, so without duplicating the parent's state it would never
        // enter the pressed state. The pressed drawable would then not show when the button is
        // tapped.
        iconView.setDuplicateParentStateEnabled(true);

        StateListDrawable d = new StateListDrawable();
        Drawable d1 = AssetImageLoader.loadDrawable(this.context, "download/d_miui_index_btn_download_def.png");
        Drawable d2 = AssetImageLoader.loadDrawable(this.context, "download/d_miui_index_btn_download_pre.png");
        // A StateListDrawable uses the first state set that matches. The pressed state must
        // therefore be added before EMPTY_STATE_SET, which matches every state and would otherwise
        // always win.
        d.addState(View.PRESSED_ENABLED_STATE_SET, d2);
        d.addState(View.EMPTY_STATE_SET, d1);
        iconView.setBackgroundDrawable(d);
        LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layout.addView(iconView, fullParams);

        progressView = new CircleProgressBarView(this.context);
        // A max of 100 makes the value given to setProgress a percentage, which matches the "%"
        // text shown in setProgress.
        progressView.setMax(100);
        layout.addView(progressView, fullParams);
        // The ring stays hidden until setLoading makes it visible and hides the icon in its place.
        progressView.setVisibility(View.GONE);

        percentText = new TextView(this.context);
        percentText.setGravity(Gravity.CENTER);
        percentText.setTextColor(0xff3e78c0);
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The percent text fills the same frame as the ring, so its centred text sits inside the
        // circle.
        layout.addView(percentText, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // The icon, ring and percent frame are fixed at 70dp by 70dp, whatever the button's own
        // size is.
        linearLayout.addView(layout, new LinearLayout.LayoutParams(DisplayUtil
                .dpToPx(70), DisplayUtil.dpToPx(70)));

        labelText = new TextView(this.context);
        labelText.setTextColor(0xff434343);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelText.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DisplayUtil.dpToPx(15), 0, 0);
        linearLayout.addView(labelText, params);

        addView(linearLayout);
    }

    public void setNormal() {
        // setNormal is the only method here that changes the enabled state; no other method
        // disables the button.
        this.setEnabled(true);
        iconView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        // The percent text is cleared here because setLoading does not touch it. Otherwise an old
        // value would remain until the next setProgress.
        percentText.setText("");
    }

    public void setLoading() {
        iconView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // The ring is reset to 0, but the percent text keeps whatever it held until the first
        // setProgress call.
        progressView.setProgress(0);
    }

    public void setProgress(int progress) {
        progressView.setProgress(progress);
        // For example, 42 sets the ring to 42 of 100 and the text to "42%". The value is not
        // clamped, so 150 would show as "150%".
        percentText.setText(progress + "%");
    }

    public void setButtonText(String label) {
        // A null or empty label leaves the previous text unchanged instead of blanking it.
        if (!TextUtils.isEmpty(label))
            labelText.setText(label);
    }

}
