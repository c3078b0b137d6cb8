/*
 * Shows a fixed warning layout with a title, a tip line, a flow-sum line and two tappable button
 * areas, and lets callers fill in each text and attach the two click handlers. The constructor
 * applies the window layout first and only then looks up the views. Every setter therefore works
 * on view references cached once at construction.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class FlowWarningDialog extends BaseDialog {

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

    public final void installContent() {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
        mWindow.setContentView(R.layout.flow_warning_dialog);
    }

    private void setupView() {
        mCancelButton = (TextView) mWindow.findViewById(R.id.flow_warning_cancel_button);
        mConfirmButton = (TextView) mWindow.findViewById(R.id.flow_warning_confirm_button);
        mCancelLayout = (RelativeLayout) mWindow.findViewById(R.id.flow_warning_cancel_layout);
        mConfirmLayout = (RelativeLayout) mWindow.findViewById(R.id.flow_warning_confirm_layout);
        mTipText = (TextView) mWindow.findViewById(R.id.flow_warning_tip);
        mFlowSumText = (TextView) mWindow.findViewById(R.id.flow_warning_flow_sum);
        mTitleText = (TextView) mWindow.findViewById(R.id.flow_warning_title);
    }

    /**
     * @description 设置取消按钮的文字和点击事件
     */
    public void setCancelButton(String str, View.OnClickListener clickListener) {
        if (mCancelButton != null) {
            mCancelButton.setText(str);
            // The listener goes on the enclosing layout rather than on the text, so a tap anywhere
            // in the button area counts. The null check covers only the text view and assumes its
            // layout is present alongside it.
            mCancelLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * @description 设置确认按钮的文字和点击事件
     */
    public void setConfirmButton(String str, View.OnClickListener clickListener) {
        if (mConfirmButton != null) {
            mConfirmButton.setText(str);
            mConfirmLayout.setOnClickListener(clickListener);
        }
    }

    public void setTipText(String content) {
        mTipText.setText(content);
    }

    public void setFlowSumText(String content) {
        mFlowSumText.setText(content);
    }

    public void setTitleText(String content) {
        mTitleText.setText(content);
    }
}
