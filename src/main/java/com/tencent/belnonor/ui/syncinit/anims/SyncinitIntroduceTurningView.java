/*
 * Draws a count badge: a background image filling the view, with an inflated label layout centred
 * on top. Its name text comes from a string resource, and its number text shows a count only when
 * that count is positive. Only the four-argument constructor builds these children, so with the
 * other constructors numberText stays null. refreshNumber fills in a number later only if none is
 * shown, and setNumber applies it on the UI thread through post.
 */
package com.tencent.belnonor.ui.syncinit.anims;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.StringUtil;

public class SyncinitIntroduceTurningView extends RelativeLayout {
    private TextView numberText;

    public SyncinitIntroduceTurningView(Context context) {
        super(context);
    }

    public SyncinitIntroduceTurningView(Context context,
                                        AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncinitIntroduceTurningView(Context context, final int resId, final int textId, int number) {
        super(context);
        initViews(resId, textId, number);
    }

    private void initViews(int resId, int textId, int number) {

        //布局背景
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(resId);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        iv.setLayoutParams(lp);
        this.addView(iv);

        // Inflated with attachToRoot false so the centring params set here apply when it is added.
        // The lookups below find its children only after this addView.
        View containerView = LayoutInflater.from(getContext()).inflate(R.layout.syncinit_introduce_turning_layout, this, false);
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        clp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        containerView.setLayoutParams(clp);
        this.addView(containerView);

        numberText = (TextView) findViewById(R.id.number);
        ((TextView) findViewById(R.id.name)).setText(getContext().getString(textId));
        // A count of 0 or less hides the number and leaves its text as inflated, which is what
        // later lets refreshNumber fill it in.
        if (number <= 0)
            numberText.setVisibility(GONE);
        else
            numberText.setText(String.valueOf(number));
    }

    public void refreshNumber(int number) {
        // Example: a badge built with 0 keeps its inflated text, so if that text is blank,
        // refreshNumber(12) shows 12. A badge built with 5 shows "5" and ignores the refresh.
        if (StringUtil.isBlank(numberText.getText().toString())) {
            setNumber(number);
        }
    }

    public void setNumber(final int number) {
        post(new Runnable() {
            @Override
            public void run() {
                if (number <= 0)
                    numberText.setVisibility(GONE);
                else {
                    numberText.setText(String.valueOf(number));
                    // Visibility is restored because initViews or an earlier call may have hidden
                    // the text.
                    numberText.setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setTitle() {

    }
}
