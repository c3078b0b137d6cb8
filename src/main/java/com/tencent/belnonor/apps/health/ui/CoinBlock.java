/*
 * Compound view that shows a coin icon with a text label. It inflates its own layout once and then
 * lets callers set the text, the accomplished look and the coin-received icon.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class CoinBlock extends LinearLayout {

    private ImageView icon;
    private TextView text;

    public CoinBlock(Context context) {
        this(context, null, 0);
    }

    public CoinBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoinBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        initViews();
    }

    private void initViews() {
        // The layout is attached to this view, so icon and text are set before any setter can run.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.health_coin_block, this, true);
        icon = (ImageView) root.findViewById(R.id.icon);
        text = (TextView) root.findViewById(R.id.text);
    }

    public void setText(String textStr) {
        text.setText(textStr);
    }

    /**
     * Accomplished blocks get white text on the blue background, and all others get black text on
     * the gray background.
     */
    public void setAccomplished(boolean accomplished) {
        if (accomplished) {
            text.setTextColor(getResources().getColor(R.color.white));
            setBackgroundResource(R.drawable.coin_block_bg_blue);
        } else {
            text.setTextColor(getResources().getColor(R.color.black));
            setBackgroundResource(R.drawable.coin_block_bg_gray);
        }
    }

    /**
     * This only swaps the icon between the tick coin and the plain coin and leaves the text and
     * background alone.
     */
    public void setCoinGot(boolean got) {
        if (got) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.coin_tick));
        } else {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.coin));
        }
    }
}
