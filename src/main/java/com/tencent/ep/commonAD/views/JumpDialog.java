/*
 * Builds and shows a centred confirmation dialog with one bold line of text, reporting the user's
 * choice through JumpDialogCallback.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import uilib.components.QDialog;
import uilib.components.QLinearLayout;
import uilib.components.QTextView;

public class JumpDialog extends QDialog {

	public JumpDialog(Context context) {
		super(context);
	}

	/**
	 * The layout is rebuilt on every call. The callback must be non-null, since both buttons use
	 * it without a check.
	 */
	public void showDialog(final JumpDialogCallback jumpDialogCallback) {
		setShowPosition(1);
		QLinearLayout l = new QLinearLayout(mContext);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		QTextView qTextView = new QTextView(mContext);
		qTextView.setText("即将跳转第三方应用");
		qTextView.applyStyle("c_black");
		qTextView.setTypeface(qTextView.getTypeface(), Typeface.BOLD);
		qTextView.setGravity(Gravity.CENTER);
		l.addView(qTextView);
		setContentView(l);
		// The positive button reports onCancel and then cancels the dialog; the negative button
		// reports onConfirm and then dismisses it.
		setPositiveButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpDialogCallback.onCancel();
				cancel();
			}
		});
		setNegativeButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpDialogCallback.onConfirm();
				dismiss();
			}
		});
		show();
	}

	public interface JumpDialogCallback {
		void onConfirm();

		void onCancel();
	}

}
