/*
 * Builds a dialog from a DialogParams by loading the dialog_image_text layout into a title-less,
 * transparent window. It fills in the title, message, image or a custom view from the params, then
 * wires one or two buttons to the base class's message templates. The window must be set up first,
 * because the content and button steps look up views in that layout and requestFeature has to come
 * before setContentView.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class ImageTextDialog extends CustomDialog {
	
	public ImageTextDialog(Context context, DialogParams params) {
		super(context);
		this.params = params;
		setupImageWindow();
		setupImageContent();
		setupImageButtons();
	}
	
	private void setupImageButtons() {
		// Single-button mode shares one button. The positive text wins, and the negative is used
		// only when the positive text is null. With neither text set, the button is left unwired
		// but its layout stays visible.
		if (params.singleButton) {
			window.findViewById(R.id.dialog_one_button_layout).setVisibility(View.VISIBLE);
			window.findViewById(R.id.dialog_two_button_layout).setVisibility(View.GONE);
			CharSequence s = null;
			if ((s = params.positiveText) != null) {
				// The listener travels as the message obj, and BUTTON1 makes the handler pass that
				// constant as the which argument.
				positiveMessage = handler.obtainMessage(DialogInterface.BUTTON1, params.positiveListener);
				positiveButton = (Button) window.findViewById(R.id.dialog_image_button);
				positiveButton.setText(s);
				positiveButton.setOnClickListener(buttonListener);
			} else if ( (s = params.negativeText) != null ) {
				negativeMessage = handler.obtainMessage(DialogInterface.BUTTON2, params.negativeListener);
				negativeButton = (Button) window.findViewById(R.id.dialog_image_button);
				negativeButton.setText(s);
				negativeButton.setOnClickListener(buttonListener);
			}
		} else {
			window.findViewById(R.id.dialog_one_button_layout).setVisibility(View.GONE);
			window.findViewById(R.id.dialog_two_button_layout).setVisibility(View.VISIBLE);
			CharSequence s = null;
			// Two-button mode wires each side on its own. A null text leaves that button's text
			// and click listener unset.
			if ((s = params.positiveText) != null) {
				positiveMessage = handler.obtainMessage(DialogInterface.BUTTON1, params.positiveListener);
				positiveButton = (Button) window.findViewById(R.id.dialog_image_button1);
				positiveButton.setText(s);
				positiveButton.setOnClickListener(buttonListener);
			}
			if ( (s = params.negativeText) != null ) {
				negativeMessage = handler.obtainMessage(DialogInterface.BUTTON2, params.negativeListener);
				negativeButton = (Button) window.findViewById(R.id.dialog_image_button2);
				negativeButton.setText(s);
				negativeButton.setOnClickListener(buttonListener);
			}
		}
		if (params.cancelListener != null) {
			setOnCancelListener(params.cancelListener);
		}
	}

	public final void setupImageWindow() {
		CustomDialog d = this;
		Window w = d.window;

		w.requestFeature(Window.FEATURE_NO_TITLE);
		w.setBackgroundDrawableResource(R.color.transparent);

		w.setContentView(R.layout.dialog_image_text);
	}
	
	private final void setupImageContent() {
		CharSequence s = null;
		if ((s = params.title) != null) {
			((TextView) window.findViewById(R.id.dialog_image_title)).setText(s);
		}
		
		if ((s = params.message) != null) {
			TextView msg = (TextView) window.findViewById(R.id.dialog_image_message);
			msg.setText(s);
			if (params.clickListener != null) {
				msg.setOnClickListener(params.clickListener);
			}
		}
		// 0 means no image resource. A non-null drawable is applied after this and replaces
		// that background.
		if (params.iconRes != 0) {
		    ((ImageView) window.findViewById(R.id.dialog_image)).setBackgroundResource(params.iconRes);
		}
		if (params.drawable != null) {
		    ((ImageView) window.findViewById(R.id.dialog_image)).setBackground(params.drawable);
		}
		// A custom view hides the image and the message, then takes the place of dialog_image_view
		// inside parentPanel at the same child index, so the order of the other children is kept.
		if (params.customView != null) {
		    ((ImageView) window.findViewById(R.id.dialog_image)).setVisibility(View.GONE);
		    window.findViewById(R.id.dialog_image_message).setVisibility(View.GONE);
		    // replace the image view with the custom view at the same position
		    View fl = window.findViewById(R.id.parentPanel);
		    View target = fl.findViewById(R.id.dialog_image_view);
		    int index = ((ViewGroup)fl).indexOfChild(target);
		    ((ViewGroup)fl).removeView(target);
		    ((ViewGroup)fl).addView(params.customView, index);
		}
		// When cancelable is false, a back press does not cancel the dialog, so the cancel
		// listener set above is not reached that way.
		this.setCancelable(params.cancelable);
	}

}
