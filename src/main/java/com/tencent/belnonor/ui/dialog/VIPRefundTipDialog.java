/*
 * Shows a refund tip whose body is a string resource formatted with start and end times from
 * shared settings, with one stretch coloured and bold. The spans sit at fixed offsets shifted by
 * the lengths of the two times, so they depend on the resource text's layout. Cancel dismisses and
 * reports one count; confirm starts the refund through the service located by the VipRefundService
 * class, dismisses, then reports another count.
 */
package com.tencent.belnonor.ui.dialog;

import app.report2.SoftUseUploadController;
import vip.VipRefundService;
import prefs.SharedPrefsSettings;

import proxy.core.ServiceLocator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class VIPRefundTipDialog extends Dialog {

    public VIPRefundTipDialog(Context context) {
        this(context, R.style.sensitive_info_dialog);
    }

    public VIPRefundTipDialog(final Context context, int style) {
        super(context, style);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);/**除去该Dialog theme的ActionBar**/
        getWindow().setBackgroundDrawableResource(R.color.pimui_transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_refund_tip);
        TextView tv = findViewById(R.id.content);
        // Missing keys give empty strings, which shifts both spans left by the absent length.
        final String startTime = SharedPrefsSettings.getInstance().getString("START_TIME_VIP_REFUND_CLOUD_CMD", "");
        final String endTime = SharedPrefsSettings.getInstance().getString("END_TIME_VIP_REFUND_CLOUD_CMD", "");
        String content = getContext().getString(R.string.str_vip_refund_tip_dialog_content, startTime, endTime);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        // Example: with a 10-character start and end time, the colour span covers [105, 191):
        // start 95 + 10, end 105 + 76 + 10. The formatted text must reach the span's end, or
        // setSpan throws.
        int offset = 95;
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(0xff2289ff),
                offset + startTime.length(),
                offset + startTime.length() + 76 + endTime.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // With a 10-character start time and a 10-character end time, this span covers [106, 192);
        // it moves with the time lengths like the colour span.
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), offset + startTime.length() + 1, offset + startTime.length() + 77 + endTime.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(spannableStringBuilder);
        // Outside taps don't close it; the back key still can, and that path reports no count.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SoftUseUploadController.reportCount(38629, false);
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refund is started with the dialog's context before the dialog closes, then
                // the confirm count is reported.
                ServiceLocator.getInstance().get(VipRefundService.class).startRefund(getContext());
                dismiss();
                SoftUseUploadController.reportCount(38628, false);
            }
        });
    }
}
