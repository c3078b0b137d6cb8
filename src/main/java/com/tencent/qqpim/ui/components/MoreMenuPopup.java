/*
 * Shows a wrap-content popup menu of six rows, inflated from one of two layouts chosen by the
 * isMiui flag. Every row forwards its click to the single listener passed in. A tap on the popup's
 * root view, or outside the popup, dismisses it. Screen size in pixels is read once at
 * construction.
 */
package com.tencent.qqpim.ui.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;

public class MoreMenuPopup extends PopupWindow{
	
	/**
	 * context
	 */
	private final Context context;
	
	/**
	 * 屏幕宽度
	 */
	protected int screenWidth;
	
	/**
	 * 屏幕高度
	 */
	protected int screenHeight;
	
	protected final int padding = 10;
	
	private final Rect anchorRect = new Rect();
	
	private final int[] location = new int[2];
	
	private final int gravity = 0;
	
	private final RelativeLayout syncItem;
	private final RelativeLayout doctorItem;
	private final RelativeLayout contactItem;
	private final RelativeLayout accountItem;
	private final RelativeLayout adItem;
	private final RelativeLayout feedbackItem;
	
	private final TextView syncText;
	private final TextView doctorText;
	private final TextView contactText;
	private final TextView accountText;
	private final TextView adText;
	private final TextView feedbackText;
	
	public MoreMenuPopup(Context context, View.OnClickListener listener, boolean isMiui) {
		super(context);
		
		// 初始化
		this.context = context;
		// Pixel values come from the display metrics at construction and are not refreshed if the
		// screen rotates later.
		this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		this.screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
		
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// A non-null background is what lets outside touches dismiss a PopupWindow on older
		// platform versions; together with focusable and outside-touchable it closes the popup on
		// a tap elsewhere.
		this.setBackgroundDrawable(new ColorDrawable());
		
		View view = null;
		if(isMiui)
			view=LayoutInflater.from(this.context).inflate(R.layout.miui_title_popup_new, null);
		else
			view=LayoutInflater.from(this.context).inflate(R.layout.title_popup_new, null);
		
		this.setContentView(view);
		
		// Rows have their own click listeners and take their clicks first, so a row tap reaches
		// the caller's listener and does not dismiss here; the caller closes the popup if needed.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoreMenuPopup.this.dismiss();
			}
		});
		
		// Both layouts must define each of these ids with a matching view type, or the cast fails
		// or a field stays null and the setOnClickListener calls below throw.
		syncItem = (RelativeLayout) view.findViewById(R.id.pop_more_sync_relative);
		doctorItem = (RelativeLayout) view.findViewById(R.id.pop_doctor_detect_relative);
		contactItem = (RelativeLayout) view.findViewById(R.id.pop_contact_manage_relative);
		accountItem = (RelativeLayout) view.findViewById(R.id.pop_acc_set_relative);
		adItem = (RelativeLayout) view.findViewById(R.id.pop_ad_activity_relative);
		feedbackItem = (RelativeLayout) view.findViewById(R.id.pop_feedback_relative);
		
		syncText = (TextView) view.findViewById(R.id.pop_more_sync_tv);
		doctorText = (TextView) view.findViewById(R.id.pop_doctor_detect_tv);
		contactText = (TextView) view.findViewById(R.id.pop_contact_manage_tv);
		accountText = (TextView) view.findViewById(R.id.pop_acc_set_tv);
		adText = (TextView) view.findViewById(R.id.pop_ad_activity_tv);
		feedbackText = (TextView) view.findViewById(R.id.pop_feedback_tv);
		
		
		// One listener serves all six rows; it can tell them apart by the clicked view's id.
		syncItem.setOnClickListener(listener);
		doctorItem.setOnClickListener(listener);
		contactItem.setOnClickListener(listener);
		accountItem.setOnClickListener(listener);
		adItem.setOnClickListener(listener);
		feedbackItem.setOnClickListener(listener);
	}
}
