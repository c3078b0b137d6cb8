/*
 * Check box that carries an integer position, which starts at -1 until setPosition sets it;
 * nothing here uses the value itself.
 */
package com.tencent.qqpim.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class MergeContactCheckBox extends CheckBox {
	
	private int position=-1;
	
	public MergeContactCheckBox(Context context) {
		super(context);
	}
	
	public MergeContactCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
}
