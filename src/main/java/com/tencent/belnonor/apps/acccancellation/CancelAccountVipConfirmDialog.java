/*
 * Confirm dialog for VIP accounts, built like the regular one but from
 * dialog_cancellation_vip_confirm. On first show it displays the nickname, falling back to the
 * account string when the nickname is empty, and loads the avatar as a circle when its URL is
 * non-empty. Its two buttons share the constructor's listener. In CancelAccountActivity,
 * vip_cancellation_confirm starts a check with isForce true and vip_cancellation_cancel only
 * closes the dialog.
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

public class CancelAccountVipConfirmDialog extends Dialog {
    private View.OnClickListener mListener;

    public CancelAccountVipConfirmDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancellation_vip_confirm);
        TextView accNameView = findViewById(R.id.acc_name);
        String qqCommNickName = AccountApiProvider.getAccount().getNickname();
        accNameView.setText(TextUtils.isEmpty(qqCommNickName) ? AccountApiProvider.getAccount().getAccount() : qqCommNickName);
        ImageView portrait = findViewById(R.id.portrait);
        // If the URL is empty, no load is started and the layout's default image stays.
        if (!TextUtils.isEmpty(AccountApiProvider.getAccount().getAvatarUrl())) {
            RequestOptions options = new RequestOptions().circleCrop();
            Glide.with(AppContext.context)
                    .load(StringUtil.nullToEmpty(AccountApiProvider.getAccount().getAvatarUrl()))
                    .apply(options)
                    .into(portrait);
        }
        findViewById(R.id.vip_cancellation_confirm).setOnClickListener(mListener);
        findViewById(R.id.vip_cancellation_cancel).setOnClickListener(mListener);
    }
}
