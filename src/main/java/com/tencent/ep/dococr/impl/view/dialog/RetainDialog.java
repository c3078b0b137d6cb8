/*
 * Shows a centered two-button dialog, five sixths of the screen wide. The caller sets its title,
 * body, button text and button colours after construction. The constructor inflates the layout
 * into mView, which every text and colour setter reads, so those setters work as soon as the
 * dialog is built. The cancel and confirm views each run their optional listener and then dismiss.
 */
package com.tencent.ep.dococr.impl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import common.display.ScreenUtil;

import com.tencent.belnonor.R;

public class RetainDialog extends Dialog {

    private final Context mContext;
    private View.OnClickListener mCancelListener;
    private View.OnClickListener mConfirmListener;
    /**
     * Root of the inflated layout, kept so the setters can find child views. It is assigned in
     * init, which the constructor runs before any public method can be called.
     */
    private View mView;

    public RetainDialog(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) rather than overriding it, since the parameter
     * type differs; it writes into the layout's own title view.
     */
    public void setTitle(String title) {
        TextView tvTitle = mView.findViewById(R.id.tv_title);
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        TextView tvContent = mView.findViewById(R.id.tv_content);
        tvContent.setText(content);
    }

    /**
     * The confirm and cancel labels are themselves the click targets, so text and colour changes
     * apply to the buttons directly.
     */
    public void setConfirmText(String content) {
        TextView tvContent = mView.findViewById(R.id.tv_confirm);
        tvContent.setText(content);
    }

    public void setCancelText(String content) {
        TextView tvContent = mView.findViewById(R.id.tv_cancel);
        tvContent.setText(content);
    }

    public void setConfirmTextColor(int color) {
        TextView tvContent = mView.findViewById(R.id.tv_confirm);
        tvContent.setTextColor(color);
    }

    public void setCancelTextColor(int color) {
        TextView tvContent = mView.findViewById(R.id.tv_cancel);
        tvContent.setTextColor(color);
    }

    /**
     * Both listeners are read at click time and may be null; when one is null, its button only
     * dismisses.
     */
    public void setOnCancelClickListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        mConfirmListener = listener;
    }


    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // 去掉边框
        window.setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        mView = layoutInflater.inflate(R.layout.dialog_retain, null);
        setContentView(mView);

        // 设置dialog宽度、位置
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A 1080 px wide screen gives 1080 * 5 / 6 = 900 px.
        layoutParams.width = ScreenUtil.getScreenWidth() * 5 / 6;
        window.setAttributes(layoutParams);

        View btnCancel = mView.findViewById(R.id.tv_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so the dialog is still showing when it is
                // called.
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }

                dismiss();
            }
        });

        View btnConfirm = mView.findViewById(R.id.tv_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmListener != null) {
                    mConfirmListener.onClick(v);
                }

                dismiss();
            }
        });

    }
}
