/*
 * A two-block feature entrance inflated from a layout. Each block has its own title, description
 * and icon. setUIData1 fills the first block and setUIData2 the second, each from string and
 * drawable resource ids. Taps on block1 and block2 are forwarded to the matching method of the one
 * listener set through setBtnClickListener. Until that listener is set, taps do nothing.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.featureentrance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.tencent.belnonor.R;

public class FeatureEntranceView extends FrameLayout {

    private FeatureEntranceListener listener;
    /**
     * The unsuffixed views belong to the first block and the views ending in 2 belong to the
     * second.
     */
    TextView titleView;
    TextView title2View;
    TextView descView;
    TextView desc2View;
    ImageView iconView;
    ImageView icon2View;

    public FeatureEntranceView(@NonNull Context context) {
        this(context, null);
    }

    public FeatureEntranceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureEntranceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View root = layoutInflater.inflate(R.layout.sync_main_feature_entrance_layout, this, true);

        titleView = root.findViewById(R.id.feature_entrance_title);
        title2View = root.findViewById(R.id.feature_entrance_title2);
        descView = root.findViewById(R.id.feature_entrance_desc);
        desc2View = root.findViewById(R.id.feature_entrance_desc2);
        iconView = root.findViewById(R.id.feature_entrance_icon);
        icon2View = root.findViewById(R.id.feature_entrance_icon2);
        // Each block has its own click target. A tap checks for a listener at click time, so a
        // listener set later still receives later taps.
        findViewById(R.id.block1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBlock1Click();
                }
            }
        });
        findViewById(R.id.block2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBlock2Click();
                }
            }
        });
    }

    /**
     * Takes resource ids, not literal text or bitmaps.
     */
    public void setUIData1(@StringRes int title, @StringRes int desc, @DrawableRes int icon) {
        titleView.setText(title);
        descView.setText(desc);
        iconView.setImageResource(icon);
    }

    public void setUIData2(@StringRes int title, @StringRes int desc, @DrawableRes int icon) {
        title2View.setText(title);
        desc2View.setText(desc);
        icon2View.setImageResource(icon);
    }

    /**
     * A null argument is ignored, so the current listener stays and cannot be cleared here.
     */
    public void setBtnClickListener(FeatureEntranceListener featureEntranceListener) {
        if (featureEntranceListener != null) {
            this.listener = featureEntranceListener;
        }
    }

    /**
     * One callback per block; onBlock1Click is for the first block and onBlock2Click for the
     * second.
     */
    public interface FeatureEntranceListener {
        void onBlock1Click();

        void onBlock2Click();
    }
}
