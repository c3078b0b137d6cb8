/*
 * Shows a full-screen transparent dialog for sending a piece of text to one of two external share
 * screens. The constructor stores the text and builds the view in init. Tapping the root area or
 * the close button dismisses the dialog. Each share button dismisses first, then checks that the
 * target package is installed, and only then calls share, which rejects empty text with a toast
 * before launching the text intent.
 */
package com.tencent.ep.dococr.impl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util4.ToastHelper;

import com.tencent.belnonor.R;

import vip.PackageUtils;
import utils.ShareIntentLauncher;

public class ShareTextDialog extends Dialog {
    /**
     * Must be non-null, because share calls isEmpty on it.
     */
    private final String mText;

    public ShareTextDialog(Context context, String text) {
        super(context);
        mText = text;
        init(context);
    }

    private void init(final Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Color 0 is fully transparent, so only the inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));

        View root = LayoutInflater.from(context).inflate(R.layout.dialog_share_text, null);

        setContentView(root);
        // Taps on the root that no child button handles close the dialog.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.share_text_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.share_wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes before any check, so the dialog closes even when the app is
                // missing or the text is empty.
                dismiss();
                if (!PackageUtils.isAppInstalled(context, "com.tencent.mm")) {
                    ToastHelper.showToast(context.getString(R.string.app_not_installed));
                    return;
                }
                share(context, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            }
        });

        findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (!PackageUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                    ToastHelper.showToast(context.getString(R.string.app_not_installed));
                    return;
                }
                share(context, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            }
        });

        // Width and height are set after setContentView, so the root view fills the screen and
        // receives any tap outside the buttons.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    private void share(Context context, String packageName, String activityName) {
        // This check runs after the installation check, so a missing app is reported before empty
        // text.
        if (mText.isEmpty()) {
            ToastHelper.showToast(context.getString(R.string.share_text_empty));
            return;
        }
        ShareIntentLauncher.shareText(context, mText, packageName, activityName);
    }


}
