/*
 * Base activity for a two-button prompt: onCreate inflates one layout and caches its title view,
 * message view and two buttons in protected fields. Subclasses then fill text and click handlers
 * through the final setters. Subclasses must call super.onCreate before using the setters, because
 * the fields stay null until then.
 */
package com.tencent.belnonor.ui;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 对话框基类
 */
public abstract class BaseDialog extends Activity {

	/**
	 * Set in onCreate; null before that, or if the layout has no view with the looked-up id, in
	 * which case the text setters do nothing.
	 */
	protected TextView titleText = null;
	protected TextView messageText = null;
	protected Button positiveButton = null;
	protected Button negativeButton = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		setContentView(R.layout.c4);

    	titleText = (TextView) findViewById(R.id.a8);
    	messageText = (TextView) findViewById(R.id.a7);
    	positiveButton = (Button) findViewById(R.id.b);
    	negativeButton = (Button) findViewById(R.id.a);
    	
		super.onCreate(savedInstanceState);
	}

	protected final void setTitleText(@Nullable String string) {
		if (titleText != null) {
			titleText.setText(string);
		}
	}

	protected final void setMessageText(@Nullable String string) {
		if (messageText != null) {
			messageText.setText(string);
		}
	}
	
	protected final void setPositiveText(int res) {
		if (positiveButton != null) {
			positiveButton.setText(res);
		}
	}
	
	protected final void setNegativeText(int res) {
		if (negativeButton != null) {
			negativeButton.setText(res);
		}
	}

	/**
	 * Overrides the Activity title so the resource id goes into the layout's title view instead;
	 * does nothing before onCreate has found that view.
	 */
	@Override
	public void setTitle(int resId) {
		if (titleText != null) {
			titleText.setText(resId);
		}
	}

	protected final void setMessageTextResource(int resId) {
		if (messageText != null) {
			messageText.setText(resId);
		}
	}
	
	/**
	 * Needs onCreate to have run, because the button is used without a null check.
	 */
	protected final void setNegativeClickListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}

	protected final void setPositiveClickListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

}
