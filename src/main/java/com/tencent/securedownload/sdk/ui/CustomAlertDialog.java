/*
 * Builds an alert dialog in code from AlertParams: a rounded panel with a title, a message, a thin
 * divider and a row of one or two buttons. The constructor order is fixed. params is stored first
 * because buildLayout reads singleButton, and buildLayout must run before bindContent and
 * bindButtons, which write into the views it creates. Button taps go through the base class, whose
 * handler calls the listener from params and then dismisses the dialog.
 */
package com.tencent.securedownload.sdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class CustomAlertDialog extends BaseAlertDialog {

	public CustomAlertDialog(Context c, AlertParams params) {
		super(c);
		this.params = params;
		buildLayout();
		bindContent();
		bindButtons();

	}
	
	private TextView titleView;
	private TextView messageView;
	
	
	private void bindButtons() {

		final CharSequence pcs = params.positiveText;
		// Without positiveText the button stays visible but blank and gets no click listener, so a
		// tap neither calls back nor dismisses.
		if (pcs != null) {
			// The message's what is BUTTON_POSITIVE and its obj is the listener, which may be
			// null; the base handler then skips the callback but still dismisses.
			positiveMessage = handler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
					params.positiveListener);
        	positiveButton.setText(pcs);
        	positiveButton.setOnClickListener(buttonClickListener);
	                
		}

		final CharSequence ncs = params.negativeText;
		if (ncs != null) {
					
			// Same wiring as the positive button, tagged BUTTON_NEGATIVE so the listener can tell
			// which button was pressed.
			negativeMessage = handler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
					params.negativeListener);
			negativeButton.setText(ncs);
			negativeButton.setOnClickListener(buttonClickListener);
		}


		// The listener is reached only when the dialog is cancelled, which back presses can do
		// only if cancelable was set true in bindContent.
		if (params.cancelListener != null) {
			setOnCancelListener(params.cancelListener);
		}
	}
	
	
	public final void buildLayout() {
		// requestFeature has to come before setContentView, because the window accepts features
		// only before content is added; dropping the title bar leaves the root layout as the whole
		// dialog.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// fully transparent window background
		ColorDrawable cd = new ColorDrawable(0x00FFFFFF);
		window.setBackgroundDrawable(cd); 
		  
		LinearLayout root = new LinearLayout(context,null);
		int bw = DisplayUtil.dpToPx(0.5f);
		int cr = DisplayUtil.dpToPx(2);
		int bc = Color.parseColor("#2E3135");
		int fc = Color.parseColor("#eeeeee");
		// Panel background with a #eeeeee fill, a bw-wide #2E3135 border and corners of radius cr,
		// all sizes in pixels converted from dp.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fc);
		drawable.setCornerRadius(cr);
		drawable.setStroke(bw, bc);
		root.setBackgroundDrawable(drawable);
		root.setOrientation(LinearLayout.VERTICAL);
		// add title
		titleView = new TextView(context,null);
		titleView.setGravity(Gravity.TOP | Gravity.LEFT);
		titleView.setTextColor(Color.parseColor("#4d4d4d"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int leftMargin = DisplayUtil.dpToPx(20);
		int topMargin = DisplayUtil.dpToPx(20);
		int rightMargin = DisplayUtil.dpToPx(20);
		layoutParams.setMargins(leftMargin, topMargin, rightMargin, 0);
		root.addView(titleView, layoutParams);
		
		// add message
		messageView = new TextView(context,null);
		messageView.setGravity(Gravity.TOP | Gravity.LEFT);
		messageView.setTextColor(Color.parseColor("#959595"));
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftMargin = DisplayUtil.dpToPx(20);
		// The message sits 35dp below the title, with the same 20dp side margins as the title.
		topMargin = DisplayUtil.dpToPx(35);
		rightMargin = DisplayUtil.dpToPx(20);
		layoutParams.setMargins(leftMargin, topMargin, rightMargin, 0);
		root.addView(messageView, layoutParams);
		
		
		// add divider
				View divider = new View(context,null);
				divider.setBackgroundColor(Color.parseColor("#c8c8c8"));
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int height = DisplayUtil.dpToPx(0.5f);
				layoutParams.height = height;
				leftMargin = 0;
				topMargin = DisplayUtil.dpToPx(25);
				rightMargin = 0;
				layoutParams.setMargins(leftMargin, topMargin, rightMargin, 0);
				root.addView(divider, layoutParams);
				
				// add button layout
				LinearLayout buttonLayout = new LinearLayout(context,null);
				buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
				// Pressed buttons show #e1e1e1 and all other states #eeeeee. The pressed entry is
				// added first because a StateListDrawable uses the first state set that matches,
				// and the empty set matches every state.
				StateListDrawable sld = new StateListDrawable();
				bw = 0;
				cr = DisplayUtil.dpToPx(2);
				bc = Color.parseColor("#2E3135");
				fc = Color.parseColor("#e1e1e1"); 
				GradientDrawable pressedDrawable = new GradientDrawable();
				pressedDrawable.setColor(fc);
				pressedDrawable.setCornerRadius(cr);
				pressedDrawable.setStroke(bw, bc);
				drawable = new GradientDrawable();
				drawable.setColor(Color.parseColor("#eeeeee"));
				drawable.setCornerRadius(cr);
				drawable.setStroke(0, bc);
				sld.addState(new int[] {android.R.attr.state_pressed,android.R.attr.state_enabled}, pressedDrawable);
				sld.addState(new int[0], drawable);
				// With singleButton the negative button and the vertical divider are not created,
				// so negativeButton stays null and the positive button alone fills the row.
				if (params.singleButton == false) {
					negativeButton = new Button(context,null);
					negativeButton.setBackgroundDrawable(sld);
					negativeButton.setTextColor(Color.parseColor("#313131"));
					negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					negativeButton.setGravity(Gravity.CENTER);
					// Width MATCH_PARENT with weight 1 on both buttons splits the row into two
					// equal halves around the 0.5dp divider.
					layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT,1);
					buttonLayout.addView(negativeButton, layoutParams);
					divider = new View(context,null);
					divider.setBackgroundColor(Color.parseColor("#c8c8c8"));
					layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					int width = DisplayUtil.dpToPx(0.5f);
					layoutParams.width = width;
					buttonLayout.addView(divider, layoutParams);
				}
				// The positive button gets its own drawable instance instead of sharing the
				// negative one, since a drawable carries the state of the view it is drawn for.
				sld = new StateListDrawable();
				bw = 0;
				cr = DisplayUtil.dpToPx(2);
				bc = Color.parseColor("#2E3135");
				fc = Color.parseColor("#e1e1e1"); 
				pressedDrawable = new GradientDrawable();
				pressedDrawable.setColor(fc);
				pressedDrawable.setCornerRadius(cr);
				pressedDrawable.setStroke(bw, bc);
				drawable = new GradientDrawable();
				drawable.setColor(Color.parseColor("#eeeeee"));
				drawable.setCornerRadius(cr);
				drawable.setStroke(0, bc);
				sld.addState(new int[] {android.R.attr.state_pressed,android.R.attr.state_enabled}, pressedDrawable);
				sld.addState(new int[0], drawable);
				positiveButton = new Button(context,null);
				positiveButton.setBackgroundDrawable(sld);
				// The positive label is blue (#3e78c0), which sets it apart from the dark grey
				// negative label.
				positiveButton.setTextColor(Color.parseColor("#3e78c0"));
				positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				positiveButton.setGravity(Gravity.CENTER);
				
				
				 
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT,1);
				buttonLayout.addView(positiveButton, layoutParams);
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The row is a fixed 50dp high and inset 0.5dp on each side, matching the panel
				// border width so the buttons do not paint over the border.
				int buttonLayoutHeight = DisplayUtil.dpToPx(50);
				layoutParams.height = buttonLayoutHeight;
				leftMargin = DisplayUtil.dpToPx(0.5f);
				topMargin = 0;
				rightMargin = DisplayUtil.dpToPx(0.5f);
				layoutParams.setMargins(leftMargin, topMargin, rightMargin, 0);
				root.addView(buttonLayout, layoutParams);
				window.setContentView(root);
	}
	
	
	private final void bindContent() {
		// A null title leaves the title view empty while it keeps its margins.
		final CharSequence title = params.title;
		if (title != null) {
			titleView.setText(title);
		}
		final CharSequence cs = params.message;
		if (cs != null) {
			// A message that is empty or only whitespace is not set, and its click listener is not
			// attached either.
			if (!cs.toString().trim().equals("")) {
				messageView.setText(cs);
				if (params.messageClickListener != null) {
					messageView.setOnClickListener(params.messageClickListener);
				}
			}
		}
		// cancelable decides whether back presses cancel the dialog, which in turn reaches
		// params.cancelListener.
		setCancelable(params.cancelable);
	}

}
