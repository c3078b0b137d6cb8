/*
 * Shows a full-width dialog anchored to the bottom, offering merge options and a cancel view that
 * dismisses. Callers attach behaviour to the options through setters after construction; this
 * works because the constructor has already set the content view those setters look up.
 */
package com.tencent.ep.dococr.impl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.belnonor.R;

public class MergeMethodDialog extends Dialog {
    private final Context mContext;

    public MergeMethodDialog(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public void setOnMergeToNewDocListener(View.OnClickListener listener) {
    }

    /**
     * The lookup works only because the constructor already ran setContentView. The listener goes
     * straight onto the view, so choosing this option does not dismiss the dialog unless the
     * listener does.
     */
    public void setOnMergeNotRetainDocListener(View.OnClickListener listener) {
        View btnNotMergeDoc = findViewById(R.id.ll_merge_not_retain);
        btnNotMergeDoc.setOnClickListener(listener);
    }

    /**
     * The no-title feature must be requested before setContentView, so it is the first step.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // 去掉边框
        window.setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.dialog_merge_method, null);
        setContentView(view);

        View btnCancel = view.findViewById(R.id.tv_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置dialog宽度、位置
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width plus bottom gravity anchor the dialog to the bottom of the screen as a sheet.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }


}
