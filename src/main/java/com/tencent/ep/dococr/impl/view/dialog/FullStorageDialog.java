/*
 * Shows a centered dialog five sixths of the screen wide, with a check-storage button and a close
 * icon. The button forwards its click to the listener set through setOnCheckStorageListener and
 * then dismisses; the close icon only dismisses.
 */
package com.tencent.ep.dococr.impl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import common.display.ScreenUtil;

import com.tencent.belnonor.R;

public class FullStorageDialog extends Dialog {

    /**
     * Read at click time, so it can be set after construction; when it is null, the button only
     * dismisses.
     */
    private View.OnClickListener mListener;

    public FullStorageDialog(Context context) {
        super(context);
        init(context);
    }

    public void setOnCheckStorageListener(View.OnClickListener listener) {
        this.mListener = listener;
    }


    /**
     * requestWindowFeature has to come before setContentView, which is why it runs first.
     */
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // 去掉边框
        window.setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_full_storage, null);
        setContentView(view);

        View btnConfirm = view.findViewById(R.id.btn_check_storage);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v);
                }

                dismiss();
            }
        });

        View btnClose = view.findViewById(R.id.iv_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置dialog宽度、位置
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Multiplying before dividing keeps more of the integer result: a 1085 px screen gives
        // 1085 * 5 / 6 = 904 px, while dividing first would give 900.
        layoutParams.width = ScreenUtil.getScreenWidth() * 5 / 6;
        window.setAttributes(layoutParams);
    }


}
