/*
 * Builds a loading panel from the component_data_loading layout, with four parts: a
 * CircleProgress, an icon, a text line and a status icon. Both constructors inflate the layout
 * into the frame and cache those children, so each setter writes straight to a child found
 * earlier.
 */
package com.tencent.transfer.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * Component of data loading view
 * 
 */
public class DataLoadingComponent extends FrameLayout {
	/** the loading progress */
	private CircleProgress progressBar = null;
	/** the icon */
	private ImageView imageView = null;
	/** text info */
	private TextView textView = null;
	/** status icon */
	private ImageView statusIcon = null;
	/** the context */
	private Context context;

	/**
	 * Each constructor must run initViews, because every setter uses the cached children without a
	 * null check.
	 */
	public DataLoadingComponent(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public DataLoadingComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private final void initViews() {
		// Inflating with a null root drops the layout root's own layout params, so the child is
		// attached here with full width and content height. The children are then looked up
		// through this frame, which now contains them.
		View v = LayoutInflater.from(context).inflate(
				R.layout.component_data_loading, null);
		this.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		if (v != null) {
			progressBar = (CircleProgress) findViewById(R.id.data_loading_progressbar);
			imageView = (ImageView) findViewById(R.id.data_loading_imageview);
			textView = (TextView) findViewById(R.id.data_loading_text);
			statusIcon = (ImageView) findViewById(R.id.data_loading_status);
		}
	}

	/**
	 * set progress
	 * 
	 * @param pro
	 */
	public void setProgress(int pro) {
		progressBar.setValue(pro);
	}

	/**
	 * set icon
	 * 
	 * @param resId
	 */
	public void setImage(int resId) {
		imageView.setImageResource(resId);
	}

	/**
	 * set text
	 * 
	 * @param text
	 */
	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * set status icon
	 * 
	 * @param resId
	 */
	public void setStatusIcon(int resId) {
		statusIcon.setImageResource(resId);
	}

}
