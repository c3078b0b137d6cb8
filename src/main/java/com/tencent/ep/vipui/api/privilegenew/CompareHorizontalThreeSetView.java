/*
 * Shows three rights of a PrivilegeSet side by side as PrivilegeView icons joined by "+" labels,
 * as the right-hand view of an AbstractPrivilegeBannerView. createRightView builds the row and
 * keeps its five children in fields; bind, which needs those fields, styles all three icons with
 * one shared ViewConfig, binds rights 0, 1 and 2 and sends a tap on each icon to the listener with
 * its own right.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;

import util.DensityUtil;

import vip.AbstractPrivilegeBannerView;
import vip.PrivilegeView;

public class CompareHorizontalThreeSetView extends AbstractPrivilegeBannerView {
    public static final String TAG = "VIP-" + CompareHorizontalThreeSetView.class.getSimpleName();

    private PrivilegeView setView1;
    private TextView plusLabel1;
    private PrivilegeView setView2;
    private TextView plusLabel2;
    private PrivilegeView setView3;

    public CompareHorizontalThreeSetView(Context context) {
        super(context);

        init(context);
    }

    public CompareHorizontalThreeSetView(Context context, @Nullable AttributeSet
            attrs) {
        super(context, attrs);

        init(context);
    }

    public CompareHorizontalThreeSetView(Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {

    }

    @Override
    protected View createRightView() {
        // Icons keep their natural width while each "+" label has width 0 and weight 1, so the two
        // labels split the leftover width equally: in a 300px content width with 60px icons, each
        // label gets 60px and the icons sit evenly spaced.
        LinearLayout linearLayout = new LinearLayout(context2);
        linearLayout.setPadding(0, 0, DensityUtil.dip2px(context2, 16), 0);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        setView1 = new PrivilegeView(context2);
        linearLayout.addView(setView1);

        plusLabel1 = new TextView(context2);
        plusLabel1.setText("+");
        plusLabel1.setTextSize(16f);
        plusLabel1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        linearLayout.addView(plusLabel1, layoutParams);

        setView2 = new PrivilegeView(context2);
        linearLayout.addView(setView2);

        plusLabel2 = new TextView(context2);
        plusLabel2.setText("+");
        plusLabel2.setTextSize(16f);
        plusLabel2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.weight = 1;
        linearLayout.addView(plusLabel2, layoutParams2);

        setView3 = new PrivilegeView(context2);
        linearLayout.addView(setView3);

        return linearLayout;
    }

    @Override
    public void bind(final PrivilegeSet privilegeSet, final PrivilegeClickListener listener) {
        super.bind(privilegeSet, listener);

        // Three is the minimum; a null list or fewer than three rights hides the banner, and any
        // rights after the third are not shown.
        if (privilegeSet.rights == null || privilegeSet.rights.size() < 3) {
            setVisibility(GONE);
            return;
        }

        // One config object serves all three icons: 30dp size, 4dp bottom margin, text size 10 and
        // the icon URL of the whole set rather than of each right.
        PrivilegeView.ViewConfig config = new PrivilegeView.ViewConfig();
        config.bottomMargin = DensityUtil.dip2px(context2, 4);
        config.size = DensityUtil.dip2px(context2, 30);
        config.textColor = "#FFFFE6A6";
        config.textSize = 10;
        config.iconUrl = privilegeSet.iconUrl;

        // The "+" labels take the same #AARRGGBB string as the icon text, parsed by
        // Color.parseColor.
        plusLabel2.setTextColor(Color.parseColor(config.textColor));
        plusLabel1.setTextColor(Color.parseColor(config.textColor));

        setView1.applyConfig(config);
        setView1.bindPrivilege(privilegeSet.rights.get(0));
        // Each handler reads its fixed index from rights at tap time, so the right passed matches
        // the one bound here as long as the list is unchanged.
        setView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRightClick(privilegeSet, privilegeSet.rights.get(0));
            }
        });

        setView2.applyConfig(config);
        setView2.bindPrivilege(privilegeSet.rights.get(1));
        setView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRightClick(privilegeSet, privilegeSet.rights.get(1));
            }
        });

        setView3.applyConfig(config);
        setView3.bindPrivilege(privilegeSet.rights.get(2));
        setView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRightClick(privilegeSet, privilegeSet.rights.get(2));
            }
        });
    }
}
