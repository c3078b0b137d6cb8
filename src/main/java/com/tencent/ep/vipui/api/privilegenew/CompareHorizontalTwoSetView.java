/*
 * Shows two rights of a PrivilegeSet as PrivilegeView icons with a "+" label between them, as the
 * right-hand view of an AbstractPrivilegeBannerView. createRightView builds the row into fields
 * that bind then needs; bind styles both icons with one shared ViewConfig, binds rights 0 and 1
 * and passes a tap on either icon to the listener with its right.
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

public class CompareHorizontalTwoSetView extends AbstractPrivilegeBannerView {
    public static final String TAG = "VIP-" + CompareHorizontalTwoSetView.class.getSimpleName();

    private PrivilegeView setView1;
    private TextView plusLabel;
    private PrivilegeView setView2;

    public CompareHorizontalTwoSetView(Context context) {
        super(context);

        init(context);
    }

    public CompareHorizontalTwoSetView(Context context, @Nullable AttributeSet
            attrs) {
        super(context, attrs);

        init(context);
    }

    public CompareHorizontalTwoSetView(Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {

    }

    @Override
    protected View createRightView() {
        // Weights are the reverse of the three-set row: here the icons take width 0 and weight 1
        // while the "+" keeps its natural width, so each icon gets half the leftover space; in a
        // 300px content width with a 20px label, each icon slot is 140px.
        LinearLayout linearLayout = new LinearLayout(context2);
        linearLayout.setPadding(0, 0, DensityUtil.dip2px(context2, 16), 0);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        setView1 = new PrivilegeView(context2);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.weight = 1;
        linearLayout.addView(setView1, params1);

        plusLabel = new TextView(context2);
        plusLabel.setText("+");
        plusLabel.setTextSize(16f);
        plusLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        linearLayout.addView(plusLabel);

        setView2 = new PrivilegeView(context2);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.weight = 1;
        linearLayout.addView(setView2, params2);

        return linearLayout;
    }

    @Override
    public void bind(final PrivilegeSet privilegeSet, final PrivilegeClickListener listener) {
        super.bind(privilegeSet, listener);

        // Two is the minimum; a null list or a single right hides the banner, and rights after the
        // second are not shown.
        if (privilegeSet.rights == null || privilegeSet.rights.size() < 2) {
            setVisibility(GONE);
            return;
        }

        // Icon size 30dp, 4dp bottom margin and text size 10, with the set's icon URL shared by
        // both icons.
        PrivilegeView.ViewConfig config = new PrivilegeView.ViewConfig();
        config.bottomMargin = DensityUtil.dip2px(context2, 4);
        config.size = DensityUtil.dip2px(context2, 30);
        config.textColor = "#FFFFE6A6";
        config.textSize = 10;
        config.iconUrl = privilegeSet.iconUrl;

        // The "+" is tinted with the same ARGB string used for the icon text.
        plusLabel.setTextColor(Color.parseColor(config.textColor));

        setView1.applyConfig(config);
        setView1.bindPrivilege(privilegeSet.rights.get(0));
        // The handler reads rights index 0 at tap time; the second handler below does the same
        // with index 1.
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
    }
}
