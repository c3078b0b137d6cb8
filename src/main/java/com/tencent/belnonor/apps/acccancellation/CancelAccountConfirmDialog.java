/*
 * Dialog asking the user to confirm cancelling the signed-in account. onCreate runs when the
 * dialog is first shown and fills the layout with the account's nickname, or with the account
 * string when the nickname is empty. It also loads a circle-cropped avatar when an avatar URL is
 * set. The confirm and cancel buttons both receive the listener passed to the constructor, which
 * tells them apart by view id.
 */
package com.tencent.belnonor.apps.acccancellation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import account.AccountApiProvider;
import app.AppContext;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.StringUtil;

public class CancelAccountConfirmDialog extends Dialog {
    private View.OnClickListener mListener;

    public CancelAccountConfirmDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must precede setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancellation_confirm);
        TextView accNameView = findViewById(R.id.acc_name);
        String qqCommNickName = AccountApiProvider.getAccount().getNickname();
        accNameView.setText(TextUtils.isEmpty(qqCommNickName) ? AccountApiProvider.getAccount().getAccount() : qqCommNickName);
        ImageView portrait = findViewById(R.id.portrait);
        // With no avatar URL, the portrait keeps whatever image the layout provides.
        if (!TextUtils.isEmpty(AccountApiProvider.getAccount().getAvatarUrl())) {
            RequestOptions options = new RequestOptions().circleCrop();
            // Loading with the application context ties the request to the app's lifetime rather
            // than to this dialog.
            Glide.with(AppContext.context)
                    .load(StringUtil.nullToEmpty(AccountApiProvider.getAccount().getAvatarUrl()))
                    .apply(options)
                    .into(portrait);
        }
        findViewById(R.id.confirm).setOnClickListener(mListener);
        findViewById(R.id.cancel).setOnClickListener(mListener);
    }
}
