/*
 * Inflates a layout holding a clickable container and a text view, adds it so it fills this
 * LinearLayout, and gives the container a click listener built with this view. Callers can store a
 * handler with an int type, and a string value, on it. If inflation or lookup throws, the error is
 * logged and the view fields stay null, so setText then does nothing.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.wscl.wslib.platform.Logger;

public class BtnLayout extends LinearLayout { 
	private TextView countryCodeView = null;
	private LinearLayout container = null;
	/**
	 * Package-visible, as is type, so the click listener created with this view can read both.
	 */
	Handler handler = null;
	int type = 0;
	private String value = null;

	public BtnLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public void setHandler(Handler h, int type) {
		handler = h;
		this.type = type;
	}
	
	public void setText(String s) {
		if (countryCodeView != null) {
			countryCodeView.setText(s);
		}
	}
	
	private final void initViews(Context c) {
		try {
			// Inflated with no parent, so the explicit FILL_PARENT params on the next line supply
			// its size. It is added before the lookups below because findViewById searches only
			// this view's own tree.
			View content = LayoutInflater.from(c).inflate(R.layout.layout_btn_countrycode, null);
			addView(content, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			if (content != null) {
				container = (LinearLayout) findViewById(R.id.btn_layout);		
				countryCodeView = (TextView) findViewById(R.id.tv_country_code);
				
				container.setOnClickListener(new BtnLayoutClickListener(this));
			}
		} catch (Exception e) {
			Logger.e("BtnLayout",  "initUI(), " + e.toString());
		}
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}
}
