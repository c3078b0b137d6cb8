/*
 * Builds a vertical, horizontally centred column in code, with a 40dp icon above a single-line
 * title and a minimum width of 64dp. The icon starts with a default drawable. bindBenefit sets the
 * title from a PrivilegeModel and asks the ImageLoader service to load its sLogo into the icon.
 * While loading it shows the same default as a placeholder, and it resizes the image to 40dp
 * square so the result fills the icon's slot.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import imageapi.ImageLoader;
import app.privilege.PrivilegeModel;
import com.tencent.belnonor.R;
import service.ServiceLocator;
import util.DensityUtil;
import app.vip.VipManager;

public class PrivilegeItemView extends LinearLayout {



    public static final String TAG = "VIP-" + PrivilegeItemView.class.getSimpleName();

    private TextView titleView;
    private ImageView icon;
    private Activity activity;


    public PrivilegeItemView(Activity context ){
        super(context);
        initViews(context);
    }


    private void initViews(Activity activity) {

            this.activity = activity;

            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);

            // dip2px turns density-independent sizes into pixels for this activity's screen, so
            // the column keeps the same physical size across densities.
            setMinimumWidth(DensityUtil.dip2px(this.activity, 64));

            icon = new ImageView(activity);
            icon.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.icon_privilege_default));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this.activity, 40), DensityUtil.dip2px(this.activity, 40));
            params.bottomMargin = DensityUtil.dip2px(this.activity, 6);
            params.topMargin = DensityUtil.dip2px(this.activity, 12);
            // The side margins are 8dp each, so the 40dp icon takes 56dp of width, which fits
            // inside the 64dp minimum.
            params.leftMargin = DensityUtil.dip2px(this.activity, 8);
            params.rightMargin = DensityUtil.dip2px(this.activity, 8);
            addView(icon,params);

            titleView = new TextView(activity);
            titleView.setSingleLine();
            // Long titles end in an ellipsis instead of wrapping, so every item stays the same
            // height.
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextSize(12);
            // The colour string is in ARGB form, so its first byte sets the alpha of the text
            // colour.
            titleView.setTextColor(Color.parseColor("#80141414"));
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(titleView, titleParams);

    }





    public void bindBenefit(PrivilegeModel benefit) {
        // A null model leaves the title and icon as they were.
        if (benefit == null){
            return;
        }
        titleView.setText(benefit.title);
        ServiceLocator.get(ImageLoader.class)
                .load(Uri.parse(benefit.sLogo))
                .placeholder(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.icon_privilege_default))
                .resize(DensityUtil.dip2px(activity, 40), DensityUtil.dip2px(activity, 40))
                .into(icon);
    }

}
