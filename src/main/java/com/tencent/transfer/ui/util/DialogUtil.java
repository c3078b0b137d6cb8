/*
 * Builds styled dialogs from layouts, styles and view ids looked up by name through
 * ResourceIdUtils. showTopDialog and showBaseCustomDialog inflate a layout, fill in its texts and
 * size the content to the full screen width. They route button clicks through the package's
 * wrapper listeners, which call the caller's listener and then dismiss. Both return the dialog
 * without showing it, or null when context is null. The two showLoadingDialog overloads create a
 * ProgressDialog, show it at once, then replace its content with a rotating loading layout.
 */
package com.tencent.transfer.ui.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.belnonor.ui.components.RotateImageView;

/**
 * 弹出Dialog工具
 * 
 */
public class DialogUtil {

    /**
     * 根据资源id获取字符串
     * 
     * @param id
     *            资源id
     * @return 字符串
     */
    public static String getString(Context context, int id) {
        // A null context yields "" rather than throwing.
        if (context == null) {
            return "";
        }
        return context.getString(id);
    }

    /**
     * 根据内层消息Msg显示信息,只有一个OK按钮
     * 
     * @param content
     *            Dialog显示的信息
     * @param okText
     *            OK按钮的文字
     * @param okListener
     *            OK按钮的监听器
     * @param transparent
     *            弹出框背景是否透明
     * 
     */
    public static Dialog showTopDialog(Context context, String content, String okText,
                                       OnClickListener okListener, OnCancelListener cancelListener,
                                       boolean transparent) {
        Dialog dialog = null;
        if (context == null) {
            return dialog;
        }
        // Screen width in pixels becomes the content width set below. On a 1080-pixel-wide
        // display, for example, the top dialog is 1080 pixels wide and as tall as its content.
        int width = context.getResources().getDisplayMetrics().widthPixels;

        // 弹出框资源
        int dialogStyleId;
        // transparent only picks which style name is resolved; both branches build the dialog the
        // same way.
        if (transparent) {
            dialogStyleId = ResourceIdUtils.getStyleResIDByName(context, "transfer_transparentDialog");
            // 必须是带透明背景的theme
            dialog = new Dialog(context, dialogStyleId);
        } else {
            dialogStyleId = ResourceIdUtils.getStyleResIDByName(context, "transfer_dialog");
            dialog = new Dialog(context, dialogStyleId);
        }

        // 出现在屏幕顶部
        dialog.getWindow().setGravity(Gravity.TOP);

        // 弹出框xml
        int dialoglayoutId = ResourceIdUtils.getLayoutResIDByName(context, "transfer_top_dialog_layout");
        // Inflated without a parent, so the layout parameters passed to setContentView below
        // decide its size.
        View dialogLayout = LayoutInflater.from(context).inflate(dialoglayoutId, null);
        // 控件
        int wordId = ResourceIdUtils.getIdResIDByName(context, "top_dialog_word");
        int bg_buttonId = ResourceIdUtils.getIdResIDByName(context, "top_dialog_bg_button");
        int buttonId = ResourceIdUtils.getIdResIDByName(context, "top_dialog_button");

        TextView msgWord = (TextView) dialogLayout.findViewById(wordId);
        msgWord.setText(content);

        // The background button and the visible button share one listener, and both report
        // BUTTON_POSITIVE. Tapping either area therefore acts as OK and then dismisses.
        Button dialogTopBg = (Button) dialogLayout.findViewById(bg_buttonId);
        Button dialogTopButton = (Button) dialogLayout.findViewById(buttonId);

        // A null okText keeps the button text from the layout.
        if (okText != null) {
            dialogTopButton.setText(okText);
        }
        // The wrappers accept a null okListener and cancelListener; a click still dismisses the
        // dialog.
        TopDialogCancelListener tdc = new TopDialogCancelListener(cancelListener);
        TopDialogClickListener clickkListener = new TopDialogClickListener(okListener,
                bg_buttonId, dialog, buttonId);
        dialogTopBg.setOnClickListener(clickkListener);
        dialogTopButton.setOnClickListener(clickkListener);

        // Only a cancel reaches cancelListener; a button's dismiss does not call it.
        dialog.setOnCancelListener(tdc);
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setContentView(dialogLayout, layoutParam);

        // Returned unshown; the caller must call show().
        return dialog;
    }

    /**
     * 根据外层消息Msg和内层消息Msg显示信息. 内层消息可为空（null）为空,不显示内层消息的TextView
     * 
     * @param msg_out
     *            外层消息
     * @param msg
     *            内层消息
     * @param okText
     *            OK按钮的文字
     * @param cancelText
     *            Cancel按钮的文字
     * @param okListener
     *            按钮的监听器
     * @param cancelListener
     *            取消Dialog的监听器
     */
    public static Dialog showCustomDialog(Context context, String msg_out, String msg,
                                          CharSequence msgExt, int iconId, String okText, String cancelText,
                                          OnClickListener okListener, OnCancelListener cancelListener,
                                          boolean infomational, int marginTop) {
        Dialog dialog = null;
        if (context == null) {
            return dialog;
        }

        // Delegates to the public overload, which passes a null user click listener to the private
        // builder.
        dialog = showBaseCustomDialog(context, msg_out, msg, msgExt, iconId, okText, cancelText,
                okListener, cancelListener, infomational, marginTop);
        return dialog;
    }

    public static Dialog showBaseCustomDialog(Context context, String msg_out, String msg,
                                              CharSequence msgExt, int iconId, String okText, String cancelText,
                                              OnClickListener okListener, OnCancelListener cancelListener,
                                              boolean infomational, int marginTop) {
        return showBaseCustomDialog(context, msg_out, msg, msgExt, iconId, okText, cancelText,
                okListener, cancelListener, infomational, marginTop, null);
    }

    /**
     * @param infomational
     *            如果为true，只有一个ok按钮
     *            如果为false，有两个按钮
     */
    private static Dialog showBaseCustomDialog(Context context, String msg_out, String msg,
                                               CharSequence msgExt, int iconId, String okText, String cancelText,
                                               OnClickListener okListener, OnCancelListener cancelListener,
                                               boolean infomational, int marginTop, View.OnClickListener userClickListener) {
        // Returns null for a null context; otherwise the dialog is built but not shown.
        Dialog dialog = null;
        if (context == null) {
            return dialog;
        }

        int width = context.getResources().getDisplayMetrics().widthPixels;

        // 弹出框资源
        int dialogStyleId = ResourceIdUtils.getStyleResIDByName(context, "transfer_dialog");
        dialog = new Dialog(context, dialogStyleId);

        // 弹出框显示在屏幕底部
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // 要修改弹出窗口宽度,必须设置宽度信息改变才有效果
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int originalWidth = lp.width;
        // Sets the window attribute width to the screen width in pixels. The dialog is not shown
        // yet, so this value is already in place when its window is added.
        lp.width = width;

        // 弹出框xml
        int dialoglayoutId = ResourceIdUtils.getLayoutResIDByName(context, "transfer_dialog_content_layout");
        View dialogLayout = LayoutInflater.from(context).inflate(dialoglayoutId, null);
        ImageView dialogIcon = (ImageView) dialogLayout.findViewById(ResourceIdUtils.getIdResIDByName(context, "dialog_icon"));

        // 有外层或内层消息时,显示相关View
        int dailogWordLayout = ResourceIdUtils.getIdResIDByName(context, "image_dailog_word_layout");
        int dailogWordSmall = ResourceIdUtils.getIdResIDByName(context, "image_dailog_word_small");
        LinearLayout dailog_word_layout = (LinearLayout) dialogLayout.findViewById(dailogWordLayout);
        // msg_out is written into the view whose id name is image_dailog_word_small, and msg below
        // into image_dailog_word_big.
        TextView dailog_word_big = (TextView) dialogLayout.findViewById(dailogWordSmall);

        // A null or empty message leaves its text view, and the enclosing word layout, with the
        // visibility the layout XML gives them. Either non-empty message makes the word layout
        // visible.
        if (msg_out != null && msg_out.length() > 0) {
            dailog_word_layout.setVisibility(View.VISIBLE);
            dailog_word_big.setText(msg_out);
            dailog_word_big.setVisibility(View.VISIBLE);
        }

        TextView dailog_word_small = (TextView) dialogLayout
                .findViewById(ResourceIdUtils.getIdResIDByName(context, "image_dailog_word_big"));
        if (msg != null && msg.length() > 0) {
            dailog_word_layout.setVisibility(View.VISIBLE);
            dailog_word_small.setText(msg);
            dailog_word_small.setVisibility(View.VISIBLE);
        }

        // msgExt 为主体消息
        TextView dialogMsg = (TextView) dialogLayout.findViewById(ResourceIdUtils.getIdResIDByName(
                context, "dailog_word"));
        // msgExt is set even when null, which TextView shows as empty text.
        dialogMsg.setText(msgExt);

        LinearLayout twoButtonLayout = (LinearLayout) dialogLayout
                .findViewById(ResourceIdUtils.getIdResIDByName(context, "twoButtonLayout"));
        // These three ids are also handed to the click listener, which maps a clicked view's id to
        // a button code. The ids used to find the buttons and to route clicks must therefore stay
        // the same.
        int btnOK = ResourceIdUtils.getIdResIDByName(context, "btnOK");
        int btnCancel = ResourceIdUtils.getIdResIDByName(context, "btnCancel");
        int btnSingle = ResourceIdUtils.getIdResIDByName(context, "oneButton");
        Button dialogOKButton = (Button) dialogLayout.findViewById(btnOK);
        Button dialogCloseButton = (Button) dialogLayout.findViewById(btnCancel);
        Button dialogSingleButton = (Button) dialogLayout.findViewById(btnSingle);

        // 给了图标id且图标控件存在时,显示该图标
        if (iconId != 0 && dialogIcon != null) {
            // 设置icon
            dialogIcon.setImageResource(iconId);
        }

        // 修改OK按钮上的文字
        if (okText != null) {
            // The same text goes on both the single button and the OK button, so it appears in
            // whichever mode is chosen below.
            dialogSingleButton.setText(okText);
            dialogOKButton.setText(okText);
        }

        if (cancelText != null) {
            dialogCloseButton.setText(cancelText);
        }

        // true shows only the single button, which reports BUTTON_POSITIVE. false shows the OK and
        // cancel pair, which report BUTTON_POSITIVE and BUTTON_NEGATIVE.
        if (infomational) {
            // 隐藏掉取消按钮
            twoButtonLayout.setVisibility(View.GONE);
            dialogSingleButton.setVisibility(View.VISIBLE);
        } else {
            twoButtonLayout.setVisibility(View.VISIBLE);
            dialogSingleButton.setVisibility(View.GONE);
        }

        CustomDialogCancelListener customListener = new CustomDialogCancelListener(cancelListener);
        CustomDialogClickListener clickkListener = new CustomDialogClickListener(okListener, btnOK,
                dialog, btnCancel, btnSingle);

        dialogOKButton.setOnClickListener(clickkListener);
        dialogCloseButton.setOnClickListener(clickkListener);
        // All three buttons share one listener; views set to GONE receive no clicks, so only the
        // ids of the visible mode arrive.
        dialogSingleButton.setOnClickListener(clickkListener);

        dialog.setOnCancelListener(customListener);

        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 绘制视图,改变
        dialog.setContentView(dialogLayout, layoutParam);

        // Returned unshown, like showTopDialog.
        return dialog;
    }

    /**
     * 显示loading的Dialog
     * 
     * @param content
     *            Dialog显示的信息
     * @param indeterminate
     *            不确定是否循环的动画
     * @param outside
     *            点击Dialog外时是否取消Dialog
     * @param cancelable
     *            引发cancelListener的回调
     * @param cancelListener
     *            cancel Dialog取消监听器
     * 
     */
    public static ProgressDialog showLoadingDialog(Context context, String content,
                                                   boolean indeterminate, boolean cancelable, boolean outside,
                                                   OnCancelListener cancelListener) {
        // context must be non-null here: unlike the methods above, there is no early return for
        // null.
        int dialogStyleId = ResourceIdUtils.getStyleResIDByName(context, "transfer_dialog");
        ProgressDialog dialog = new ProgressDialog(context, dialogStyleId);

        int dialoglayoutId = ResourceIdUtils.getLayoutResIDByName(context, "transfer_layout_loading");
        View dialogLayout = LayoutInflater.from(context).inflate(dialoglayoutId, null);
        RotateImageView loading = (RotateImageView) dialogLayout
                .findViewById(ResourceIdUtils.getIdResIDByName(context, "loading_rotate_image"));
        loading.startRotation(10);
        // Blank or whitespace-only content keeps the layout's own loading text.
        if (content != null && content.trim().length() > 0) {
            TextView msgWord = (TextView) dialogLayout
                    .findViewById(ResourceIdUtils.getIdResIDByName(context, "loading_text"));
            msgWord.setText(content);
        }
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        // With cancelable false the back key does not cancel, so cancelListener fires only on a
        // cancel from touch outside or from code.
        dialog.setOnCancelListener(cancelListener);
        // Passing true for outside also makes the dialog cancelable, even when cancelable was
        // false.
        dialog.setCanceledOnTouchOutside(outside);
        // show() comes before setContentView because ProgressDialog creates its default view when
        // first shown. Setting the content afterwards replaces that view with the loading layout
        // instead of having it overwritten.
        dialog.show();
        dialog.setContentView(dialogLayout);

        return dialog;
    }

    /**
     * 显示loading的Dialog
     * 
     * @param content
     *            Dialog显示的信息
     * @param indeterminate
     *            不确定是否循环的动画
     * @param cancelable
     *            引发cancelListener的回调
     * @param cancelListener
     *            cancel Dialog取消监听器
     * 
     */
    public static ProgressDialog showLoadingDialog(Context context, String content,
                                                   boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {
        int dialogStyleId = ResourceIdUtils.getStyleResIDByName(context, "transfer_dialog");
        ProgressDialog dialog = new ProgressDialog(context, dialogStyleId);

        // Any Throwable from inflating, finding views or showing is printed and swallowed, so the
        // dialog is still returned, possibly unshown or with its default view. This overload does
        // not set touch-outside cancelling.
        try {
            int dialoglayoutId = ResourceIdUtils.getLayoutResIDByName(context, "transfer_layout_loading");
            View dialogLayout = LayoutInflater.from(context).inflate(dialoglayoutId, null);
            RotateImageView loading = (RotateImageView) dialogLayout
                    .findViewById(ResourceIdUtils.getIdResIDByName(context, "loading_rotate_image"));
            loading.startRotation(10);
            if (content != null && content.trim().length() > 0) {
                TextView msgWord = (TextView) dialogLayout
                        .findViewById(ResourceIdUtils.getIdResIDByName(context, "loading_text"));
                msgWord.setText(content);
            }
            dialog.setIndeterminate(indeterminate);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.show();
            dialog.setContentView(dialogLayout);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dialog;
    }
}
