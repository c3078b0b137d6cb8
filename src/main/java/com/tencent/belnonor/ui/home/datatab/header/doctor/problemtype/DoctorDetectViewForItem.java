/*
 * Compound card view that inflates the item layout into itself and exposes setters for its title,
 * tip line and icon, plus a spinning loading state. The icon is drawn as a background resource.
 * Every setImageSrc call, including the one inside startLoading, first clears any running
 * rotation.
 */
package com.tencent.belnonor.ui.home.datatab.header.doctor.problemtype;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.tencent.belnonor.R;

public class DoctorDetectViewForItem extends RelativeLayout {
    private Context context;
    private View rootView;
    private View containerView;

    private TextView titleView;
    private TextView moreTipsView;
    private ImageView iconView;
    private ImageView rightIconView;

    public DoctorDetectViewForItem(Context context) {
        super(context);
        init(context);
    }

    public DoctorDetectViewForItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoctorDetectViewForItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        try {
            rootView = LayoutInflater.from(this.context).inflate(R.layout.doctordetect_layoutforitem, this, true);
            titleView = (TextView) rootView.findViewById(R.id.data_management_problem_title);
            iconView = (ImageView) rootView.findViewById(R.id.data_management_problem_icon);
            moreTipsView = (TextView) rootView.findViewById(R.id.more_tips);
            containerView = rootView.findViewById(R.id.data_management_view);
            // A failed inflation is only printed, leaving the child view fields unset.
            rightIconView = (ImageView) rootView.findViewById(R.id.data_management_right_icon);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setMoreTipsGone() {
        moreTipsView.setVisibility(View.GONE);
    }

    /**
     * Showing tips makes the line visible again after setMoreTipsGone hid it.
     */
    public void setMoreTips(String text) {
        moreTipsView.setVisibility(View.VISIBLE);
        moreTipsView.setText(text);
    }

    public void setOnViewClickListener(View.OnClickListener listener) {
        // The same listener is set on the item container and on the right-hand icon, so both
        // trigger one action.
        rootView.findViewById(R.id.data_fragment_doctor_item).setOnClickListener(listener);
        rightIconView.setOnClickListener(listener);
    }

    public void setText(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * The drawable goes to the background rather than the image, so an image set on the ImageView
     * itself stays in place underneath any change here.
     */
    public void setImageSrc(@DrawableRes int resId) {
        iconView.clearAnimation();
        iconView.setBackgroundResource(resId);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void clearIconAnimation() {
        iconView.clearAnimation();
    }

    public void startLoading() {
        setImageSrc(R.drawable.doctor_loading);
        // Spins the loading drawable about its own centre, with the pivot at 0.5 of width and
        // height, one full turn every 1200 ms at constant speed. It restarts forever until
        // clearIconAnimation or setImageSrc clears it.
        RotateAnimation animation = new RotateAnimation(0, 360,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1200);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        iconView.startAnimation(animation);
    }
}
