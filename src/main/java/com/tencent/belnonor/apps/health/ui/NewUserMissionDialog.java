/*
 * Title-less dialog on a transparent window whose background image is loaded from a URL. Its
 * action button and close button both pass the tap to the caller's listener and then dismiss, so
 * the caller tells them apart by the view's id.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.BaseDialog;

import app.util4.ImageLoader;

public class NewUserMissionDialog extends BaseDialog {

    private View.OnClickListener mListener;

    public NewUserMissionDialog(Context context, View.OnClickListener listener) {
        super(context);
        // requestFeature has to be called before setContentView adds content, which is why the
        // window is configured first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        mListener = listener;

        setContentView(R.layout.dialog_health_new_user_guide);
        ImageLoader.setBackgroundFromUrl(findViewById(R.id.health_new_user_container), "https://cdn.example/Android/pic/gp/new_user_mission_bg.png");
        findViewById(R.id.health_new_user_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss and must be non-null.
                mListener.onClick(v);
                dismiss();
            }
        });

        findViewById(R.id.health_new_user_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(v);
                dismiss();
            }
        });
    }
}
