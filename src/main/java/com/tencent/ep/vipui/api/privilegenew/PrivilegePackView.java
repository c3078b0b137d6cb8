/*
 * Card view for one privilege pack: a title row with a title, a subtitle and a detail button,
 * followed by one child view per set in the pack, stacked vertically. Every constructor calls
 * initView, which builds the fixed parts. bindPack fills the texts, creates each set view through
 * PrivilegeSetFactory, and starts exposure detection that reports the pack once it is exposed. It
 * also makes a tap on the card report the pack and pass it to the PrivilegeClickListener.
 * Subclasses use the container and detailButton directly and build on bindPack.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;

import com.tencent.wscl.wslib.platform.Logger;

import util.DensityUtil;

import com.tencent.belnonor.R;

import app.vip.VipManager;
import app.vip.VipStatReporter;

import vip.PrivilegeSetView;

import java.util.ArrayList;

/**
 * SVIP新权益 权益包
 */
public class PrivilegePackView extends ExposureDetectView {

    public final static String TAG = "VIP-" + PrivilegePackView.class.getSimpleName();
    /**
     * Vertical stack that gets the title row first and the set views after it; subclasses add
     * their own views here too.
     */
    protected LinearLayout container;

    private Context context;
    private TextView titleView;
    private TextView subtitleView;
    protected TextView detailButton;

    public PrivilegePackView(Context context) {
        super(context);
        initView(context);
    }

    public PrivilegePackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);

        setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.packBackground));
        // Padding is dip2px(6) at the sides and dip2px(33) at the bottom, with none at the top;
        // the title row supplies its own top padding.
        setPadding(DensityUtil.dip2px(context, 6),
                0,
                DensityUtil.dip2px(context, 6),
                DensityUtil.dip2px(context, 33));

        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setPadding(DensityUtil.dip2px(context, 12),
                DensityUtil.dip2px(context, 12),
                DensityUtil.dip2px(context, 12),
                DensityUtil.dip2px(context, 5));
        titleContainer.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout texContainer = new LinearLayout(context);
        texContainer.setOrientation(LinearLayout.VERTICAL);

        // Zero width with weight 1 lets the text column take all the room the detail button
        // leaves, so a long title ends in an ellipsis instead of pushing the button out.
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParam.weight = 1;

        titleContainer.addView(texContainer, containerParam);

        //头部标题
        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setTextSize(16);
        // Any failure to create the medium typeface is swallowed, and the title keeps the default
        // typeface.
        try {
            Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            titleView.setTypeface(typeface);
        } catch (Throwable t) {
        }
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.parseColor("#FF151515"));
        titleView.setPadding(0, DensityUtil.dip2px(context, 3), 0, 0);

        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParam.bottomMargin = DensityUtil.dip2px(context, 6);
        titleParam.topMargin = DensityUtil.dip2px(context, 8);

        texContainer.addView(titleView, titleParam);

        subtitleView = new TextView(context);
        subtitleView.setSingleLine();
        subtitleView.setTextSize(12);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextColor(Color.parseColor("#80151515"));
        texContainer.addView(subtitleView);

        detailButton = new TextView(context);
        detailButton.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.detailButtonBg));
        detailButton.setGravity(Gravity.CENTER);
        detailButton.setTextColor(Color.parseColor("#FF8A4508"));
        detailButton.setText("权益详情");
        detailButton.setTextSize(14);

        // The button has a fixed size of dip2px(72) by dip2px(30) and sits at the right end of the
        // title row.
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                DensityUtil.dip2px(context, 72),
                DensityUtil.dip2px(context, 30));

        titleContainer.addView(detailButton, buttonParams);

        container.addView(titleContainer);
    }

    public void bindPack(final PrivilegePack pack, final PrivilegeClickListener listener) {

        // A null pack, or one with no sets, hides the card and skips detection, texts and the
        // click handler.
        if (pack == null || pack.sets.size() <= 0) {
            // empty
            setVisibility(View.GONE);
            return;
        }
        // The value 200 is passed to startDetect unchanged. onExposed reports event 277964 with
        // the pack title and the product id as strings.
        startDetect(new ExposureCallback() {

            @Override
            public void onShown() {

            }

            @Override
            public void onExposed() {
                Logger.d(TAG, "曝光" + pack.title);
                ArrayList<String> args = new ArrayList<>();
                args.add(pack.title);
                args.add("" + pack.productId);
                VipStatReporter.reportEventWithList(277964, args);
            }
        }, 200);

        // An empty title or description leaves the matching TextView unchanged instead of clearing
        // it.
        if (!TextUtils.isEmpty(pack.title)) {
            titleView.setText(pack.title);
        }

        if (!TextUtils.isEmpty(pack.desc)) {
            subtitleView.setText(pack.desc);
        }

        for (PrivilegeSet set : pack.sets) {

            // An unknown style id still yields a view, because the factory falls back to the base
            // PrivilegeSetView.
            PrivilegeSetView setView = PrivilegeSetFactory.createSetView(set.styleId, context);
            // tryShownOneSecDetect is started only when the pack has a single set.
            if (pack.sets.size() <= 1) {
                setView.tryShownOneSecDetect();
            }

            setView.bind(set, listener);
            // Set views are appended after the title row. bindPack removes none of them, so a
            // second call adds another batch.
            container.addView(setView);
        }


        // A tap on the card first forwards the pack, then reports event 277967 with the same title
        // and product id arguments as the exposure report.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPackClick(pack);

                ArrayList<String> args = new ArrayList<>();
                args.add(pack.title);
                args.add("" + pack.productId);
                VipStatReporter.reportEventWithList(277967, args);
            }
        });
    }

}
