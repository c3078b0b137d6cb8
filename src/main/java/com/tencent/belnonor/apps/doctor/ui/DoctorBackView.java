/*
 * Builds the back face of the flip card in code. It is a rounded gray box holding a single-line
 * tips text and a small green button, with an image laid over it and a 12-dp close icon pinned
 * near the box's right edge. Setters route text, visibility, click listeners and images to these
 * children. relayout tears this down and rebuilds a simpler arrangement: a scrolling tips line
 * centered on top and a 309x109-dp image below it, with the button and close icon left out.
 */
package com.tencent.belnonor.apps.doctor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppContext;
import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;
import common.display.ScreenUtil;

public class DoctorBackView extends RelativeLayout {

	public static final String TAG = DoctorBackView.class.getSimpleName();
	
	Context context;

	TextView buttonView;

	LinearLayout container;

	private ImageView closeButton;

	ImageView animImageView;

	TextView tipsView;

	/**
	 * Generated id so the close button can be placed RIGHT_OF the box by rule.
	 */
	private int anchorId = View.generateViewId();

	public DoctorBackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DoctorBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DoctorBackView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Order matters: the box and the image are added before the close button, so the icon is drawn
	 * last and sits on top where it overlaps the box.
	 */
	private void init(Context context) {
		this.context = context;
		buildContainer();
		buildImage();
        buildCloseButton();
	}

	private void buildContainer() {
		container = new LinearLayout(context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				ScreenUtil.dpToPx(245), ScreenUtil.dpToPx(75));
		containerParams.gravity = Gravity.CENTER_VERTICAL;
		// The 89-dp left padding keeps the text and button clear of the image, which has no layout
		// rules and so sits at the top-left.
		container.setPadding(ScreenUtil.dpToPx(89), 0, 0, 0);
		container.setLayoutParams(containerParams);
		container.setBackgroundResource(R.drawable.gray_round_shape);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setId(anchorId);

		tipsView = new TextView(context);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewParams.topMargin = ScreenUtil.dpToPx(10);
		textViewParams.bottomMargin = ScreenUtil.dpToPx(10);
		tipsView.setLayoutParams(textViewParams);
		// The size is converted from dp to pixels and set as raw pixels, so it follows screen
		// density but not the user's font scale.
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenUtil.dpToPx(15));
		tipsView.setTextColor(0xffffffff);
		tipsView.setSingleLine(true);

		buttonView = new TextView(context);
		buttonView.setClickable(true);
		buttonView.setSingleLine(true);
		buttonView.setTextColor(0xffffffff);
		buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenUtil.dpToPx(12));
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(100),
				ScreenUtil.dpToPx(22.5f));
		buttonView.setLayoutParams(buttonParams);
		buttonView.setGravity(Gravity.CENTER);
        buttonView.setBackgroundResource(R.drawable.pimui_btn_green_small);

		container.addView(tipsView);
		container.addView(buttonView);
		addView(container);

	}

	private void buildImage() {
		animImageView = new ImageView(context);
		animImageView.setImageResource(R.drawable.dr_anim_permission);
		addView(animImageView);
	}
	
	private void buildCloseButton() {
        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.icon_doctor_back_close);
        LayoutParams closeButtonParams = new LayoutParams(ScreenUtil.dpToPx(12),
                ScreenUtil.dpToPx(12));
        closeButtonParams.addRule(RelativeLayout.RIGHT_OF, anchorId);
        // The negative margin pulls the icon 18 dp back inside the box, so the 12-dp icon spans
        // from 18 dp to 6 dp left of the box's right edge.
        closeButtonParams.leftMargin = -ScreenUtil.dpToPx(18);
        closeButtonParams.topMargin = ScreenUtil.dpToPx(6);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setPadding(ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2),
                ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2));
        addView(closeButton);
	}

	public void setOnCloseClickListener(OnClickListener onClickListener) {
        closeButton.setOnClickListener(onClickListener);
    }

	/**
	 * The listener goes on both the button and the whole view, so a tap anywhere on the card acts
	 * as a button tap.
	 */
	public void setOnButtonClickListener(OnClickListener onClickListener) {
		buttonView.setOnClickListener(onClickListener);
		setOnClickListener(onClickListener);
	}
	
	public void setButtonText(CharSequence text) {
		buttonView.setText(text);
	}
	
	public void setButtonVisibility(boolean isShow){
		// INVISIBLE rather than GONE keeps the button's space in the box.
		buttonView.setVisibility(isShow ? VISIBLE : INVISIBLE);
	}
	
	public void setTips(CharSequence text) {
		this.tipsView.setText(text);
	}

	public void setDrawable(Drawable drawable) {
        animImageView.setImageDrawable(drawable);
	}

	public void setImageView(String url) {
	    // A placeholder shows at once and Glide then loads the URL into the same view; an
	    // exception while starting the load is only logged.
	    animImageView.setImageDrawable(AppContext.context.getResources().getDrawable(R.drawable.dr_anim_suprise));
        try {
            Glide.with(getContext()).load(url).into(animImageView);
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }
	}

    /**
     * 重新布局
     */
	public void relayout() {
	    // Both the box and this view are emptied first, so the reused tips view and image have no
	    // parent when they are added again.
	    container.removeAllViews();
	    removeAllViews();
	    setBackgroundResource(R.drawable.gray_round_shape);
	    setPadding(ScreenUtil.dpToPx(8), ScreenUtil.dpToPx(8), ScreenUtil.dpToPx(8), ScreenUtil.dpToPx(8));
	    LayoutParams containerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // For a verb rule such as CENTER_HORIZONTAL, a nonzero second argument (-1 is TRUE) turns
        // the rule on.
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        tipsView.setMaxWidth(ScreenUtil.dpToPx(309));
        // Marquee scrolling needs the view to be selected; long tips then scroll within the 309-dp
        // cap instead of being cut.
        tipsView.setSelected(true);
        tipsView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tipsView.setLayoutParams(containerParams);
        // Fixed id so the image can be anchored BELOW it.
        tipsView.setId(1);
        addView(tipsView);
        containerParams = new LayoutParams(
                ScreenUtil.dpToPx(309), ScreenUtil.dpToPx(109));
        containerParams.topMargin = ScreenUtil.dpToPx(8);
        containerParams.addRule(RelativeLayout.BELOW, tipsView.getId());
        animImageView.setLayoutParams(containerParams);
        addView(animImageView);
	}

}
