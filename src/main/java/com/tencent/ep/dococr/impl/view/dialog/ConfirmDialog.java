/*
 * Shows a titleless message dialog three quarters of the screen wide, with one confirm button that
 * closes it; setContent supplies the text.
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

public class ConfirmDialog extends Dialog {

    private TextView mTvContent;

    public ConfirmDialog(Context context) {
        super(context);
        init(context);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.confirmDialog, null);
        this.setContentView(view);

        WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();
        // Multiplying first keeps precision: a 1080 px wide screen gives 1080 * 6 / 8 = 810 px.
        windowLayoutParams.width = ScreenUtil.getScreenWidth() * 6 / 8;
        dialogWindow.setAttributes(windowLayoutParams);

        // Found during construction, so setContent may be called before show().
        mTvContent = (TextView) view.findViewById(R.id.contentText);
        view.findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
            }
        });
    }
}
