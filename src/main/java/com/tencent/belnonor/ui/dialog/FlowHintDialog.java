/*
 * Shows a top-anchored notice window that neither dims nor takes focus, with a title, a
 * description, a right-bottom button and a close button. Callers chain the setters before the
 * first show; onCreate reads those fields once to fill the views, since the platform runs it only
 * once per dialog. Both buttons only forward to the ActionListener with this dialog, so closing on
 * click is up to the listener. Each show schedules its own dismissal after autoDismissTime, and
 * showCount keeps an earlier show's timer from closing a later one.
 */
package com.tencent.belnonor.ui.dialog;

import com.tencent.belnonor.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * 流量提示框
 */
public class FlowHintDialog extends Dialog {
    public FlowHintDialog(Context context, ActionListener listener) {
        super(context);
        this.listener = listener;
    }

    String titleStr;
    String descStr;
    String rbStr;
    /**
     * Delay in milliseconds from each show to the automatic dismiss, read when the show happens.
     */
    long autoDismissTime = 3000;
    /** Counts shows, so a timer left over from an earlier show can tell it is stale. */
    int showCount;
    ActionListener listener;

    public FlowHintDialog setTitle(String str) {
        this.titleStr = str;
        return this;
    }

    public FlowHintDialog setDesc(String str) {
        this.descStr = str;
        return this;
    }

    public FlowHintDialog setRightBottomBtnText(String str) {
        this.rbStr = str;
        return this;
    }

    public FlowHintDialog setAutoDismissTime(long time) {
        this.autoDismissTime = time;
        return this;
    }

    View view;
    TextView btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Feature requests must come before setContentView below, or the window rejects them.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.drawable.dialogBackground);
        this.getWindow().setGravity(Gravity.TOP);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Assigning rather than OR-ing replaces all flags set so far with this one, so the window
        // is not focusable and focus stays with the window behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.getWindow().setAttributes(params);

        // With a null parent the root's XML layout params are dropped, hence the explicit
        // full-width, wrap-height params set next.
        view = LayoutInflater.from(getContext()).inflate(R.layout.flowHintLayout, null);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(ll);
        setContentView(view);

        btn = (TextView) view.findViewById(R.id.rightBottomButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onRightBottomButtonClick(FlowHintDialog.this);
            }
        });
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        // 显示后经过 autoDismissTime 自动关闭
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Example: the first show captures 1; if the dialog is dismissed and shown again
                // within the delay, showCount becomes 2, so the first timer sees 1 != 2 and leaves
                // the second show open.
                final int shownAt = ++showCount;
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing() && shownAt == showCount)
                            dismiss();
                    }
                }, autoDismissTime);
            }
        });
        ((TextView) view.findViewById(R.id.titleText)).setText(titleStr == null ? "" : titleStr);
        ((TextView) view.findViewById(R.id.descText)).setText(descStr == null ? "" : descStr);
        ((TextView) view.findViewById(R.id.rightBottomButton)).setText(rbStr == null ? "" : rbStr);

        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onCloseClick(FlowHintDialog.this);
            }
        });
    }

    public interface ActionListener {
        void onCloseClick(Dialog dialog);

        void onRightBottomButtonClick(Dialog dialog);
    }
}
