/*
 * A compound button view that inflates the compose_btn_style layout when constructed, adds it as
 * its single child filling the full width and height, and keeps the image, title and tip views
 * found in it. The three setters then push resource IDs into those views, and each setter skips a
 * view that was not found.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.utils.log.SdkLogger;

/**
 * 组合按钮
 */
public class ComposeButton extends LinearLayout {
	
	private ImageView tagImage = null;
	private TextView titleView = null;
	private TextView tipView = null;
	Handler handler = null;
	int state = 0;
	

	public ComposeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);

	}
	
	private OnClickListener clickListener = new ComposeButtonClickListener(this); 

	/**
	 * The layout is inflated with a null root, so the child gets its layout parameters from
	 * tparams. Any exception is only logged and leaves the view fields null, which turns every
	 * setter into a no-op.
	 */
	private void initViews(Context context, AttributeSet attrs) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);

			View view = inflater.inflate(R.layout.compose_btn_style, null);
			LayoutParams tparams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			this.addView(view, tparams);

			if (view != null) {
				tagImage = (ImageView) view.findViewById(R.id.TagImage);
				titleView = (TextView) view.findViewById(R.id.TagTitle);
				tipView = (TextView) view.findViewById(R.id.TagIntro);
			}
		} catch (Exception e) {
			SdkLogger.e("ComposeButton", "initUI(), " + e.toString());
		}
	}

	public void setTitleText(int sid){ 
		if(null != titleView){
        titleView.setText(sid);
		}
	}

	public void setTipText(int sid) {
		if (null != tipView)
			tipView.setText(sid);
	}
	
	public void setImageResource(int resId){
		if(null != tagImage){
			tagImage.setImageResource(resId);
		}
	}
}
