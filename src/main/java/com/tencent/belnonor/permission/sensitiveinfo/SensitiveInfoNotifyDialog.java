/*
 * Shows a notice dialog built from a SensitiveInfoData and forwards its close, confirm, cancel and
 * back-key events to an ISensitiveInfoNotifyDialogListener. onCreate fills title and description,
 * adds one bullet row per permission tip, and wires the buttons only when a listener is present.
 * Confirm records the scene as confirmed through SensitiveInfoNotifyUtil before calling the
 * listener, and button clicks report a counter chosen by scene. The dialog never dismisses itself
 * on a click; the listener must.
 */
package com.tencent.belnonor.permission.sensitiveinfo;

import app.report2.SoftUseUploadController;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.permission.R;

/**
 * 敏感信息提示对话框
 */
public class SensitiveInfoNotifyDialog extends Dialog {

    /**
     * 监听
     */
    private ISensitiveInfoNotifyDialogListener listener = null;

    /**
     * 场景数据
     */
    private SensitiveInfoData data = null;

    /**
     * Sets only the theme; data and listener stay null.
     */
    public SensitiveInfoNotifyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 构造函数
     */
    public SensitiveInfoNotifyDialog(Context context, SensitiveInfoData sensitiveInfoData, ISensitiveInfoNotifyDialogListener listener) {
        // Uses the default dialog theme, not the sensitive_info_dialog style; onCreate makes the
        // window untitled and transparent itself.
        super(context);
        this.listener = listener;
        this.data = sensitiveInfoData;
    }

    /**
     * 构造函数
     */
    private SensitiveInfoNotifyDialog(Context context) {
        // Applies the sensitive_info_dialog style; data and listener stay null.
        this(context, R.style.sensitive_info_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must come before any content is set, which is why it precedes
        // super.onCreate and setContentView; called later it throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Transparent window, so only the layout's own background shows.
        getWindow().setBackgroundDrawableResource(R.color.pimui_transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sensitive_info_notify);

        // 设置标题、描述
        ((TextView) findViewById(R.id.title)).setText(data.title);
        ((TextView) findViewById(R.id.desc)).setText(data.desc);

        // 初始化权限
        initPermissionView();

        // 点击外部区域，不消失
        setCanceledOnTouchOutside(false);

        //按钮监听
        if (listener != null) {
            // 关闭
            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listener first, then the report with confirm false.
                    listener.onCloseClick(SensitiveInfoNotifyDialog.this);
                    uploadEvent(data.scene, false);
                }
            });
            // 确定
            if (!data.confirmBtnText.isEmpty()) {
                ((TextView) findViewById(R.id.confirm)).setText(data.confirmBtnText);
            }
            findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置已确认状态
                    SensitiveInfoNotifyUtil.setSensitiveInfoConfirmedState(data.scene, true);
                    // isNeverAsk is always false from this dialog, so StoragePermissionRequest
                    // dismisses it; the confirmed state was already recorded for data.scene just
                    // above.
                    listener.onConfirm(false, SensitiveInfoNotifyDialog.this);
                    uploadEvent(data.scene, true);
                }
            });
            // 取消
            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancelClick(SensitiveInfoNotifyDialog.this);
                    uploadEvent(data.scene, false);
                }
            });

            // Outside taps are blocked, but the back key still cancels; that path goes to
            // onCloseClick with no report, unlike the close button.
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onCloseClick(SensitiveInfoNotifyDialog.this);
                }
            });
        }
    }

    /**
     * 上报对应的场景打点
     */
    private void uploadEvent(int scene, boolean confirm) {
        // Maps scene to a confirm/dismiss counter pair; 1 to 3, 7, 8, 11, 14, 15, 17 and 18 share
        // one pair, and 19, 20 to 23 and unknown ids report nothing. For example, confirming scene
        // 23 reports nothing here, while StoragePermissionRequest reports its own counter.
        switch (scene) {
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 11:
            case 14:
            case 15:
                if (confirm) {
                    SoftUseUploadController.reportCount(38556, false);
                } else {
                    SoftUseUploadController.reportCount(38557, false);
                }
                break;
            case 4:
            case 10:
            case 12:
            case 13:
            case 16:
                if (confirm) {
                    SoftUseUploadController.reportCount(38562, false);
                } else {
                    SoftUseUploadController.reportCount(38563, false);
                }
                break;
            case 5:
            case 6:
            case 9:
                if (confirm) {
                    SoftUseUploadController.reportCount(38559, false);
                } else {
                    SoftUseUploadController.reportCount(38560, false);
                }
                break;
            case 17:
            case 18:
                if (confirm) {
                    SoftUseUploadController.reportCount(38556, false);
                } else {
                    SoftUseUploadController.reportCount(38557, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化权限View
     */
    private void initPermissionView() {
        // Rows are appended to the layout's container without clearing it first.
        LinearLayout root = ((LinearLayout) findViewById(R.id.permissions));
        // Null and empty tips both leave the container as inflated, which is what scene 23
        // produces.
        if (data.permissionTips == null || data.permissionTips.length == 0) {
            return;
        }

        // One row per tip, in array order: a 4.5dp dot 16dp from the left, then the tip text 5.5dp
        // further, each row 10dp below the one before.
        for (int i = 0; i < data.permissionTips.length; i++) {
            // root
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = DisplayUtil.dpToPx(10f);
            linearLayout.setLayoutParams(lp);

            // 小圆点
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.bg_sensitive_info_blue_dot);
            android.widget.LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(4.5f), DisplayUtil.dpToPx(4.5f));
            lp2.leftMargin = DisplayUtil.dpToPx(16f);
            lp2.gravity = Gravity.CENTER_VERTICAL;
            dot.setLayoutParams(lp2);
            linearLayout.addView(dot);

            // 文本
            TextView desc = new TextView(getContext());
            desc.setText(data.permissionTips[i]);
            // Opaque gray; setTextSize with no unit is in sp.
            desc.setTextColor(0xFF999999);
            desc.setGravity(Gravity.CENTER);
            desc.setTextSize(13);
            android.widget.LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp3.leftMargin = DisplayUtil.dpToPx(5.5f);
            lp3.gravity = Gravity.CENTER_VERTICAL;
            desc.setLayoutParams(lp3);
            linearLayout.addView(desc);

            root.addView(linearLayout);
        }

        root.invalidate();
    }
}
