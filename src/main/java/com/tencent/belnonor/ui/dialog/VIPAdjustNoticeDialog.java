/*
 * Shows a notice whose body is a string resource formatted with a start time kept in shared
 * settings; the close icon and the button both just dismiss it.
 */
package com.tencent.belnonor.ui.dialog;

import prefs.SharedPrefsSettings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class VIPAdjustNoticeDialog extends Dialog {

    public VIPAdjustNoticeDialog(Context context) {
        this(context, R.style.sensitive_info_dialog);
    }

    public VIPAdjustNoticeDialog(Context context, int style) {
        super(context, style);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        // Done before super.onCreate and setContentView, since the window accepts feature requests
        // only before content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);/**除去该Dialog theme的ActionBar**/
        getWindow().setBackgroundDrawableResource(R.color.pimui_transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_adjust_notice);
        TextView tv = findViewById(R.id.content);
        try {
            // A missing key yields an empty string, so the template is still formatted, just with
            // a blank time.
            String startTime = SharedPrefsSettings.getInstance().getString("START_TIME_VIP_REFUND_CLOUD_CMD", "");
            String content = getContext().getString(R.string.str_vip_adjust_notice_dialog_content, startTime);
            tv.setText(content);
        } catch (Exception e) {
            // On any failure while reading or formatting, the content view keeps its layout text
            // and the dialog still opens.
            e.printStackTrace();
        }
        setCanceledOnTouchOutside(false);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
