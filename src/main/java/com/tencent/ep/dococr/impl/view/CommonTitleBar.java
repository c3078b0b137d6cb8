/*
 * A title bar of fixed height, built from an inflated layout, with a return image, a title text
 * and an optional setting image. By default, tapping the return image finishes the Activity passed
 * to setActivity; setReturnImgClickListener replaces that behaviour. The setting image is shown or
 * hidden by whichever of its two setters ran last.
 */
package com.tencent.ep.dococr.impl.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

import appcontext.AppContextHolder;

import com.tencent.belnonor.R;

public class CommonTitleBar extends LinearLayout {

    private Activity activity;
    private Context context;
    private ImageView returnImage;
    private TextView titleText;
    private ImageView settingImage;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(AppContextHolder.getInstance().getContext(), attrs, defStyle);
        // This field keeps the constructor argument and is used only for the dp-to-pixel
        // conversion, while the view itself is built on the AppContextHolder context.
        this.context = context;
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflates with attachToRoot true, so the layout's views become children of this bar and
        // can be found just below.
        AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.commonTitleBar, this, true);
        returnImage = (ImageView) findViewById(R.id.commonTitleBarReturn);
        titleText = (TextView) findViewById(R.id.commonTitleBarTitle);
        settingImage = (ImageView) findViewById(R.id.commonTitleBarSetting);
        returnImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until setActivity is called; the field is read at click time, so
                // setting it later still takes effect.
                if (null != activity)
                    activity.finish();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always forced to exactly 55dp, whatever the parent asks; the width spec
        // passes through unchanged.
        int titleHeight = DisplayUtil.dpToPx(context, 55f);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitle(String title, int color) {
        // The color is a packed ARGB int, not a resource id.
        titleText.setText(title);
        titleText.setTextColor(color);
    }

    public void setReturnImg(Drawable drawable) {
        returnImage.setImageDrawable(drawable);
    }

    /**
     * Replaces the default listener, so the Activity is no longer finished unless the new listener
     * does it.
     */
    public void setReturnImgClickListener(OnClickListener listener) {
        returnImage.setOnClickListener(listener);
    }

    public void setSetImgClickListener(OnClickListener listener) {
        // A null listener hides the setting image. Because setSetImgIcon also toggles visibility,
        // calling it afterwards with a drawable shows the image again.
        if (null == listener) {
            settingImage.setVisibility(GONE);
        } else {
            settingImage.setVisibility(VISIBLE);
            settingImage.setOnClickListener(listener);
        }
    }

    public void setSetImgIcon(Drawable drawable) {
        if (null == drawable) {
            settingImage.setVisibility(GONE);
        } else {
            settingImage.setVisibility(VISIBLE);
            settingImage.setImageDrawable(drawable);
        }
    }
}
