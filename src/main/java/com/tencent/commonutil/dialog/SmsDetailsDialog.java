/*
 * Shows a message's title, date and body in a title-less dialog, with the body scrollable inside
 * its view. Null params fields are shown as empty text, and the date is cut down to a month-day
 * label. The negative button always gets the click handler, while the positive one is wired and
 * given the enabled colour only when a positive listener is supplied.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import com.tencent.belnonor.R;

public class SmsDetailsDialog extends BaseDialog {

	public SmsDetailsDialog(Context context, DialogParams params) {
		super(context);
		this.mDialogParams = params;

		setupView();
	}

	private void setupView() {
		// 设置no title窗口，背景等
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
		mWindow.setContentView(R.layout.sms_details_dialog);

		// 获取布局中的view
		TextView titleView = (TextView) mWindow
				.findViewById(R.id.sms_title);
		TextView dateView = (TextView) mWindow
				.findViewById(R.id.sms_date);
		TextView contentView = (TextView) mWindow
				.findViewById(R.id.dialog_message);
		// Long bodies scroll inside the text view instead of stretching the dialog.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		mButtonPositive = (Button) mWindow.findViewById(R.id.sms_positive);
		mButtonNegative = (Button) mWindow.findViewById(R.id.sms_negative);

		// 给view赋值
		titleView.setText(validateString(mDialogParams.title));
		dateView.setText(formatDateString(validateString(mDialogParams.date)));
		contentView.setText(validateString(mDialogParams.message));

		// 设置按钮事件响应函数
		mButtonNegative.setOnClickListener(mButtonListener);
		// Without a listener, the positive button gets no click handler and the disabled text
		// colour.
		if (mDialogParams.positiveButtonListener != null) {
			mButtonPositiveMessage = mHandler.obtainMessage(
					DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveButtonListener);
			mButtonPositive.setOnClickListener(mButtonListener);
			mButtonPositive.setTextColor(mContext.getResources().getColor(
					R.drawable.button_text_enabled));
		} else {
			mButtonPositive.setTextColor(mContext.getResources().getColor(
					R.drawable.button_text_disabled));
		}
	}

	// 如果为null，则返回空字符串
	private String validateString(CharSequence input) {
		return ((input == null) ? "" : input.toString());
	}

	// 格式化日期字符串
	private String formatDateString(String input) {
		if(TextUtils.isEmpty(input)){
			return "";
		}
		
		String output = "";
		// Only a 'T' after the first character triggers formatting. With no 'T', or one at index
		// 0, the result is empty. For input whose first eight characters are c0 through c7, the
		// output is c4c5-c6c7, the month and day of a yyyyMMdd prefix.
		int pos = input.indexOf('T');
		if (pos > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(input.substring(4, 6));	// 将第5、6位（月份）取出来
			builder.append("-");
			builder.append(input.substring(6, 8));	// 将第7、8位（日）取出来
			output = builder.toString();
		}
		return output;
	}
	
}
