/*
 * Shows a centred, full-width dialog with a ViewPager over an AppModel's privileges, opened at a
 * given index, plus a dot indicator row and a close button. The constructor stores its arguments
 * and sizes the dots; onCreate builds the PrivilegePagerAdapter with a callback that dismisses
 * this dialog, then wires the pager, dots and close button. The first page and each later selected
 * page report the config title and that privilege's title under an event code chosen by appId, and
 * each selection redraws the dots.
 */
package com.tencent.ep.vipui.api.privilege;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.tencent.ep.vipui.api.page.VipCenterConfig;
import uilib.components.QBaseDialog;

import app.privilege.AppModel;
import app.vip.VipManager;
import app.vip.VipStatReporter;

import util.DensityUtil;

import com.tencent.belnonor.R;

import vip.PrivilegePagerAdapter;

import java.util.ArrayList;

public class PrivilegeDialog extends QBaseDialog {
    public static final String TAG = "VIP-" + PrivilegeDialog.class.getSimpleName();

    protected Activity mContext;

    private AppModel mAppModel;
    /**
     * Index of the page shown first; onCreate also reads privileges at this index for the opening
     * report, so it must lie within the list.
     */
    private int mPosition;

    private ViewPager mViewPager;
    private PrivilegePagerAdapter mAdapter;

    private int mIndicatorMargin;
    private int mIndicatorWidth;
    private int mIndicatorHeight;
    private int mIndicatorSelectedWidth;
    private int mIndicatorSelectedHeight;

    private LinearLayout mIndicatorLayout;

    private PrivilegeConfig mConfig;
    private VipCenterConfig.StringCallback mDownloadService;

    public PrivilegeDialog(Activity context, int currentIndex, AppModel appModel,
                           PrivilegeConfig config) {
        super(context);

        mContext = context;
        mPosition = currentIndex;
        mAppModel = appModel;
        mConfig = config;

        // Every dot size comes from one 6dp value: if px6 is 12, the margin is 6 on each side, a
        // normal dot is 12 by 12 and the selected dot is 24 by 12, twice as wide at the same
        // height.
        final int px6 = DensityUtil.dip2px(context, 6);
        mIndicatorMargin = px6 / 2;
        mIndicatorWidth = px6;
        mIndicatorHeight = px6;
        mIndicatorSelectedWidth = mIndicatorHeight * 2;
        mIndicatorSelectedHeight = mIndicatorHeight;
    }

    /**
     * Rebuilds the dot row with one ImageView per privilege, giving the one at currentIndex the
     * selected drawable and wider params; an index outside the list leaves no dot selected.
     */
    private void showIndicator(int currentIndex) {
        final int size = mAppModel.privileges.size();
        // Clearing first keeps exactly one dot per privilege instead of appending a fresh row on
        // every page change.
        mIndicatorLayout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIndicatorSelectedWidth, mIndicatorSelectedHeight);
        params.setMargins(mIndicatorMargin, 0, mIndicatorMargin, 0);
        LinearLayout.LayoutParams paramsNormal = new LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorHeight);
        paramsNormal.setMargins(mIndicatorMargin, 0, mIndicatorMargin, 0);

        for (int i = 0; i < size; i++) {
            ImageView iv = new ImageView(mContext);
            if (i == currentIndex) {
                iv.setImageResource(R.drawable.indicatorSelected);
                mIndicatorLayout.addView(iv, params);
            } else {
                iv.setImageResource(R.drawable.indicatorNormal);
                mIndicatorLayout.addView(iv, paramsNormal);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        int left = DensityUtil.dip2px(mContext, 0);
        window.getDecorView().setPadding(left, 0, left, 0);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(VipManager.getInstance().getContext(mContext));
        View view = inflater.inflate(R.layout.privilegeDialog, null);

        mViewPager = view.findViewById(R.id.viewPager);
        mAdapter = new PrivilegePagerAdapter(mContext, mAppModel, new PrivilegeConfig.DismissCallback() {
            @Override
            public void onDismiss() {
                PrivilegeDialog.this.dismiss();
            }
        }, mConfig);
        // Keeps up to three pages on each side of the current one alive instead of rebuilding them
        // while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mPosition);
        // The cast requires the pager's parent in the layout to be a LinearLayout; the height is
        // changed in place before setContentView, so it applies on first layout: 430dp when
        // expanded, otherwise 382dp.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        if (mConfig.expanded) {
            layoutParams.height = DensityUtil.dip2px(mContext, 430);
        } else {
            layoutParams.height = DensityUtil.dip2px(mContext, 382);
        }

        // The page listener is added only after setCurrentItem, so opening on mPosition never
        // reaches onPageSelected; this block reports that first page by hand.
        ArrayList<String> propsStrings = new ArrayList<>();
        propsStrings.add(mConfig.title);
        int position = mPosition;
        propsStrings.add(mAppModel.privileges.get(position).title);
        // appId 3, 30 and 1 each map to their own event code; any other appId yields 0 and the
        // report is skipped.
        final int privilegeCode = mAppModel.appId == 3 ? 276325 : mAppModel.appId == 30 ? 276334 : mAppModel.appId == 1 ? 276316 : 0;
        if (privilegeCode > 0) {
            VipStatReporter.reportEventWithList(privilegeCode, propsStrings);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ArrayList<String> propsStrings = new ArrayList<>();
                propsStrings.add(mConfig.title);
                propsStrings.add(mAppModel.privileges.get(position).title);
                final int privilegeCode = mAppModel.appId == 3 ? 276325 : mAppModel.appId == 30 ? 276334 : mAppModel.appId == 1 ? 276316 : 0;
                if (privilegeCode > 0) {
                    VipStatReporter.reportEventWithList(privilegeCode, propsStrings);
                }
                if (position >= 0 && position < mAppModel.privileges.size()) {
                    showIndicator(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 设置底部指示器
        mIndicatorLayout = (LinearLayout) view.findViewById(R.id.indicatorLayout);
        // Must run after mIndicatorLayout is looked up, since showIndicator clears and fills that
        // layout; this draws the dots for the opening page.
        showIndicator(mPosition);

        // 设置关闭
        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关闭
                PrivilegeDialog.this.dismiss();
            }
        });

        // Taps outside the dialog do not close it; the close button and the adapter's dismiss
        // callback both call dismiss.
        setCanceledOnTouchOutside(false);
        super.setContentView(view);
    }
}
