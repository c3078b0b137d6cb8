/*
 * Shows a centered dialog five sixths of the screen wide; the VipDialogType given to the
 * constructor chooses its icon, title and text. The open button first notifies the
 * OpenVipListener, if one is set. It then asks the host API from AppContextHolder to open the
 * purchase flow with the source value, and finally dismisses. The close button only dismisses.
 */
package com.tencent.ep.dococr.impl.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import common.display.ScreenUtil;

import appcontext.AppContextHolder;

import com.tencent.belnonor.R;

public class OpenVipDialog extends Dialog {

    /**
     * Selects which of the three icon, title and content sets the dialog shows.
     */
    public enum VipDialogType {
        SETTINGS,
        CONVERSION,
        OCR
    }

    public interface OpenVipListener {
        /**
         * 点击"开通会员"按钮回调
         */
        void onOpenVip();
    }

    /**
     * Checked at click time, so it may be set after construction.
     */
    private OpenVipListener mListener;

    /**
     * The constructor assigns both of these before calling init, so init can read them while
     * building the view.
     */
    private final VipDialogType mType;
    /**
     * Forwarded unchanged as the second argument of jumpToBuyVip.
     */
    private final int mSource;

    public OpenVipDialog(Context context, VipDialogType type, int source) {
        super(context);
        this.mType = type;
        this.mSource = source;
        init(context);
    }

    public void setOnClickOpenVipListener(OpenVipListener listener) {
        mListener = listener;
    }


    /**
     * The context is final because the open-button handler uses it later to start the purchase.
     */
    private void init(final Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // 去掉边框
        window.setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_open_vip, null);
        setContentView(view);

        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView ivIcon = view.findViewById(R.id.iv_icon);

        // Each case sets all three views. A null type would throw here, because a switch on an
        // enum dereferences it.
        switch (mType) {
            case CONVERSION:
                ivIcon.setImageResource(R.color.ic_vip_conversion);
                tvTitle.setText(context.getString(R.string.vip_conversion_title));
                tvContent.setText(context.getString(R.string.vip_conversion_content));
                break;
            case SETTINGS:
                ivIcon.setImageResource(R.color.ic_vip_settings);
                tvTitle.setText(context.getString(R.string.vip_settings_title));
                tvContent.setText(context.getString(R.string.vip_settings_content));
                break;
            case OCR:
                ivIcon.setImageResource(R.color.ic_vip_ocr);
                tvTitle.setText(context.getString(R.string.vip_ocr_title));
                tvContent.setText(context.getString(R.string.vip_ocr_content));
                break;
            default:
                break;
        }

        View btnConfirm = view.findViewById(R.id.btn_open_vip);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOpenVip();
                }

                // The cast requires the dialog's context to be an Activity; any other context
                // throws ClassCastException on this click. The listener runs before this call and
                // has no way to stop it.
                AppContextHolder.getInstance().getHostApi().jumpToBuyVip((Activity) context, mSource);

                dismiss();
            }
        });

        View btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置dialog宽度、位置
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Multiplies before dividing: a 720 px screen gives 720 * 5 / 6 = 600 px.
        layoutParams.width = ScreenUtil.getScreenWidth() * 5 / 6;
        window.setAttributes(layoutParams);
    }


}
