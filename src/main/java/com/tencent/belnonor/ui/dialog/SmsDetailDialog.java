/*
 * Shows one SMS in a dialog, with params.title as the contact, params.subtitle as the date and
 * params.message as a scrollable body. The negative button always uses the inherited button
 * listener. The positive button is wired only when params.positiveListener exists; in that case
 * its click is queued as a BUTTON_POSITIVE message on the inherited handler and it gets a
 * different text colour.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 自定义对话框实现
 * 显示短信详情 
 *
 */
public class SmsDetailDialog extends CustomDialog {

	/**
	 * 显示短信详情对话框
	 * @param context 安卓Activity Context
	 * @param params 对话框参数 
	 */
	public SmsDetailDialog(Context context, DialogParams params) {
		super(context);
		this.params = params;
		initViews();
	}

	private final void initViews() {
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.layout_smsdetail_dialog);
		
		TextView smsContact = (TextView) window.findViewById(R.id.sms_contact);
		TextView smsDate = (TextView) window.findViewById(R.id.sms_date);
		TextView smsMessage = (TextView) window.findViewById(R.id.dialog_button_message);
		// Lets long message bodies scroll inside the text view.
		smsMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		positiveButton = (Button) window.findViewById(R.id.dialog_left_button);
		negativeButton = (Button) window.findViewById(R.id.dialog_right_button);
		
		smsContact.setText(toText(params.title));
		smsDate.setText(formatDate(toText(params.subtitle)));
		smsMessage.setText(toText(params.message));
		
		negativeButton.setOnClickListener(buttonListener);
		if (params.positiveListener != null) {
			// Without a positive listener the button gets no click handler and is only recoloured.
			positiveMessage = handler.obtainMessage(DialogInterface.BUTTON_POSITIVE, params.positiveListener);
			positiveButton.setOnClickListener(buttonListener);
			positiveButton.setTextColor(context.getResources().getColor(R.color.dialog_sub_message_color));
		} else {
			positiveButton.setTextColor(context.getResources().getColor(R.color.dialog_message_color));
		}
	}
	
	private final String toText(CharSequence cs) {
		// Maps null to an empty string so setText and formatDate always receive a string.
		return (cs == null) ? "" : cs.toString();
	}
	
	private final String formatDate(String dateFormat) {
		if (TextUtils.isEmpty(dateFormat)) return "";
		String result = "";
		int idx = dateFormat.indexOf('T');
		// Only a 'T' after the first character counts; otherwise the result stays empty. For a
		// value shaped like yyyyMMddTHHmmss this returns MM-dd, dropping the year and the time.
		if (idx > 0) {
			result = dateFormat.substring(4, 6) + "-" + dateFormat.substring(6, 8);
		}
		
		return result;
	}
}
