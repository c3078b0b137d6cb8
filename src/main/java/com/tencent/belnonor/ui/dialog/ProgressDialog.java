/*
 * Runs a progress dialog with a title, progress bar, percent text, sub-tip and two alternating
 * button rows. All three buttons share one click listener. Pressing cancel swaps to the
 * confirmation row, switches the title to the cancel title, shows the ok button and calls
 * onCancel(mode, false). The revert button undoes that and calls onCancel(mode, true), and ok
 * clears the UI task and calls onOk. Call setCallback and setTitleResIds before the user can press
 * any button, because the click handlers read both without checks.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 进度对话框
 * 执行某一特定任务时使用进度对话框 
 *
 */
public class ProgressDialog extends CustomDialog {

	/**
	 * 进度回调接口
	 */
	public interface ProgressCallback {
		/**
		 * <p>点击确定时回调</p>
		 * @param which
		 */
		void onOk(int which);
		
		/**
		 * <p>点击取消或撤销取消时回调</p>
		 * <p>撤销取消时fakeColse为true</p>
		 * @param which
		 * @param fakeColse
		 */
		void onCancel(int which, boolean fakeColse);
	}
	
	/**
	 * String resource ids for the normal and the cancel-pending titles; both stay 0 until
	 * setTitleResIds stores them, and the click handlers pass them straight to getString.
	 */
	private int idleTitleRes = 0;
	private int cancelTitleRes = 0;
	/**
	 * Used without a null check in every click handler, so it must be set through setCallback
	 * before any button is pressed.
	 */
	private ProgressCallback callback;
	
	private ProgressBar progressBar;
	private TextView titleText;
	private TextView percentText;
	/**
	 * Only one row is visible at a time: the one-button row while running, and the two-button row
	 * while a cancel waits for confirmation.
	 */
	private LinearLayout oneButtonRow;
	private LinearLayout twoButtonRow;
	private Button okButton;
	private Button cancelButton;
	private Button cancelAgainButton;
	private TextView subtipText;
	
	/** 表示此对话框是用于什么操作 */
	private int mode = 0;
	/** 暂时保存按钮上的文字 */
	private String savedButtonText = null;
	/** 是否正在执行取消操作 */
	private boolean cancelling = false;
	
	/**
	 * 构造函数
	 * @param context 安卓Activity Context
	 * @param params 对话框参数
	 */
	public ProgressDialog(Context context, DialogParams params) {
		super(context);
		
		// params must be assigned before bindViews, which reads params.cancelListener.
		this.params = params;
		// The window is configured first because bindViews looks its views up in the content view
		// installed here.
		initWindow();
		bindViews();
	}
	
	/**
	 * 设置回调
	 * @param callback 回调接口
	 * @param mode 对话框对应的操作类型
	 */
	public void setCallback(ProgressCallback callback, int mode) {
		this.callback = callback;
		// Passed back unchanged to both callbacks; a value of 1 also makes cancel handling swap
		// the cancel button's label.
		this.mode = mode;
	}
	
	private final void initWindow() {
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.dialog_progress);
	}
	
	private final void bindViews() {
		titleText = (TextView)window.findViewById(R.id.dialog_progress_title);
		progressBar = (ProgressBar)window.findViewById(R.id.dialog_progress_progressbar);
		percentText = (TextView)window.findViewById(R.id.dialog_progress_percent);
		oneButtonRow = (LinearLayout)window.findViewById(R.id.dialog_progress_one_button_layout);
		twoButtonRow = (LinearLayout)window.findViewById(R.id.dialog_progress_two_button_layout);
		okButton = (Button)window.findViewById(R.id.dialog_progress_btn_ok);
		cancelButton = (Button)window.findViewById(R.id.dialog_progress_btn_cancel);
		cancelAgainButton = (Button)window.findViewById(R.id.dialog_progress_btn_cancel_cancel);
		subtipText = (TextView)window.findViewById(R.id.dialog_progress_tv_subtip);
		
		okButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);
		cancelAgainButton.setOnClickListener(buttonClickListener);
		
		if (params.cancelListener != null) {
			setOnCancelListener(params.cancelListener);
		}
	}
	
	public void setTitleResIds(int idle, int cancel) {
		// The idle title is shown at once; the cancel title is only stored and appears when cancel
		// is pressed.
		titleText.setText(idle);
		idleTitleRes = idle;
		cancelTitleRes = cancel;
	}
	
	/** 设置为不定进度的进度条显示 */
	public void setIndeterminate(boolean indeterminate) {
		if (progressBar != null) {
			if (indeterminate) {
				// Only hides the percent views; calling with false later leaves them hidden and
				// just returns the bar to determinate mode.
				window.findViewById(R.id.dialog_progress_just_percent).setVisibility(View.GONE);
				percentText.setVisibility(View.GONE);
			} 

			progressBar.setIndeterminate(indeterminate);
		}
	}
	
	/**
	 * 设置新title
	 * @param title
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}
	
	/**
	 * 仅显示subtip
	 */
	public void showSubtipOnly() {
		if(subtipText != null) {
			subtipText.setVisibility(View.VISIBLE);
		}
		// With both rows gone the dialog offers no ok or cancel button.
		oneButtonRow.setVisibility(View.GONE);
		twoButtonRow.setVisibility(View.GONE);
	}
	
	/**
	 * 设置subtip
	 * @param tip
	 */
	public void setSubtip(String tip) {
		if(subtipText != null) {
			subtipText.setText(tip);
		}
	}
	
	
	private void onOkClicked() {
		Logger.e("ProgressDisplayDialog", "clear removeTask 这里");
		// The UI task is cleared and the cancelling flag reset before the callback runs.
		UITaskManager.clearTask();
		setCancelling(false);
		callback.onOk(mode);
	}
	
	private void onCancelClicked() {
		setCancelling(true);
		
		// In mode 1 the current label is kept for onCancelReverted; for example, a button reading
		// "Stop" is saved and relabelled with the standard cancel string, then set back to "Stop"
		// on revert.
		if (mode == 1) {
			savedButtonText = cancelButton.getText().toString();
			if (!savedButtonText.equals(context.getString(R.string.str_CANCEL))) {
				cancelButton.setText(context.getString(R.string.str_CANCEL));
			}
		}

		titleText.setText(context.getString(cancelTitleRes));
		okButton.setVisibility(View.VISIBLE);
		callback.onCancel(mode, false);
	}
	
	private void onCancelReverted() {
		setCancelling(false);
		
		if (mode == 1) {
			// Relies on onCancelClicked having stored the label in mode 1 earlier.
			cancelButton.setText(savedButtonText);
		}

		titleText.setText(context.getString(idleTitleRes));
		okButton.setVisibility(View.GONE);
		callback.onCancel(mode, true);
	}
	
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int vid = view.getId();
			
			// Cancel shows the confirmation row after onCancelClicked; revert restores the
			// one-button row before onCancelReverted.
			if (R.id.dialog_progress_btn_ok == vid) {
				onOkClicked();
			} else if (R.id.dialog_progress_btn_cancel == vid) {
				onCancelClicked();
			      twoButtonRow.setVisibility(View.VISIBLE);
	          oneButtonRow.setVisibility(View.GONE);
			} else if (R.id.dialog_progress_btn_cancel_cancel == vid) {
			  twoButtonRow.setVisibility(View.GONE);
        oneButtonRow.setVisibility(View.VISIBLE);
				onCancelReverted();
			}
		}
	};

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
		if (percentText != null) {
			// Shows the raw number with no percent sign, so 42 appears as "42" whatever the bar's
			// maximum is.
			percentText.setText(progress + "");
		}
	}

	public void setCancelling(boolean cancelling) {
		this.cancelling = cancelling;
	}

	public void setCancelButtonVisibility(int visibility) {
		// Null-guarded, so it is harmless if the button was not found.
		if (cancelButton != null) {
			cancelButton.setVisibility(visibility);
		}
	}
}
