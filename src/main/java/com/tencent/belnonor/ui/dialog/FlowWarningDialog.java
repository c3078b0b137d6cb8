/*
 * Shows a fixed warning layout with a title, tip, sum text and cancel and confirm areas, all
 * filled in by the caller through setters after construction. Confirm and cancel clicks run only
 * the caller's listeners, so closing the dialog is up to them.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class FlowWarningDialog extends BaseDialog{
	
	private TextView mCancelButton;
	private TextView mConfirmButton;
	private RelativeLayout mCancelLayout;
	private RelativeLayout mConfirmLayout;
	private TextView mTipText;
	private TextView mFlowSumText;
	private TextView mTitleText;
	
	public FlowWarningDialog(Context context) {
		super(context);
		
		installContent();
		setupView();
	}
	
	//加载布局文件
	public final void installContent() {
		//不显示标题
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		//设置窗口背景
		mWindow.setBackgroundDrawableResource(R.drawable.dialogBackground);
		//布局文件
		mWindow.setContentView(R.layout.flowWarningDialog);
	}
	
	//初始化布局控件
	private void setupView() {
		mCancelButton = (TextView)mWindow.findViewById(R.id.flowCancelText);
		mConfirmButton = (TextView)mWindow.findViewById(R.id.flowConfirmText);
		mCancelLayout = (RelativeLayout)mWindow.findViewById(R.id.flowCancelLayout);
		mConfirmLayout = (RelativeLayout)mWindow.findViewById(R.id.flowConfirmLayout);
		mTipText = (TextView)mWindow.findViewById(R.id.flowTip);
		mFlowSumText = (TextView)mWindow.findViewById(R.id.flowSum);
		mTitleText = (TextView)mWindow.findViewById(R.id.flowTitle);
	}
	
	//设置取消按钮文字及点击事件
	public void setCancelButton(String text,View.OnClickListener listener) {
		// The listener goes on the enclosing layout, so the whole area is clickable, not just the
		// text.
		if(mCancelButton != null) {
			mCancelButton.setText(text);
			mCancelLayout.setOnClickListener(listener);
		}
	}
	//设置确定按钮文字及点击事件
	public void setConfirmButton(String text,View.OnClickListener listener) {
		if(mConfirmButton != null) {
			mConfirmButton.setText(text);
			// Like the cancel setter, this binds the click to the surrounding layout, and the
			// click does not dismiss the dialog.
			mConfirmLayout.setOnClickListener(listener);
		}
	}
	public void setTipText(String text) {
		mTipText.setText(text);
	}
	public void setFlowSumText(String text){
		mFlowSumText.setText(text);
	}
	public void setTitleText(String text){
		mTitleText.setText(text);
	}
}
