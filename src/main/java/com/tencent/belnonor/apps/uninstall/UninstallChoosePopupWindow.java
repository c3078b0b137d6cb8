/*
 * A small wrap-content popup offering two choices, by storage or by install time, and forwarding
 * them to a ChooseListener set after construction. Picking an item reports the choice and then
 * closes the popup. Every dismissal, including a touch outside, reports onDismissed to that same
 * listener, so a choice is followed by onDismissed.
 */
package com.tencent.belnonor.apps.uninstall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 卸载页选择弹窗：按存储空间或按安装时间
 *
 */
public class UninstallChoosePopupWindow extends PopupWindow {

    private ChooseListener listener = null;

    public UninstallChoosePopupWindow(Context context) {
        super(context);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setOutsideTouchable(true);
        this.setFocusable(true);

        // A background drawable is set, even a transparent one, because on older Android versions
        // PopupWindow only handles outside touches and dismissal when it has a background.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.uninstall_choose_popup_window, null, false);

        TextView storageTextView = (TextView) view.findViewById(R.id.tv_storage);
        TextView installTimeTextView = (TextView) view.findViewById(R.id.tv_install_time);

        storageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored and the popup stays open. Otherwise the
                // choice is reported first, and dismiss() then triggers onDismissed.
                if (listener != null) {
                    listener.onStorageChosen();
                    dismiss();
                }
            }
        });

        installTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInstallTimeChosen();
                    dismiss();
                }
            }
        });

        // Runs for every dismissal, whether it follows a choice or a touch outside. The listener
        // should treat onDismissed as the end of the popup in both cases.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null)
                    listener.onDismissed();
            }
        });

        this.setContentView(view);
    }

    /**
     * 设置菜单选择listener
     *
     * @param listener
     */
    public void setListener(ChooseListener listener) {
        // Safe to call at any time after construction, because the click and dismiss handlers read
        // this field when they fire, not when they were created.
        this.listener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it and register as listener.
     */
    interface ChooseListener {
        void onStorageChosen();

        void onInstallTimeChosen();

        void onDismissed();
    }
}
