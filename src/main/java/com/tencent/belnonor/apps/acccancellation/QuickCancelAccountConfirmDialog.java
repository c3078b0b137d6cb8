/*
 * Two-button dialog that CancelAccountActivity opens on result code 5. quick_confirm and
 * manual_clean both use the listener given at construction. The activity turns them into a direct
 * cancellation (or a confirm dialog for non-VIP accounts) and a manual re-check.
 */
package com.tencent.belnonor.apps.acccancellation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.tencent.belnonor.R;

public class QuickCancelAccountConfirmDialog extends Dialog {
    private View.OnClickListener mListener;

    public QuickCancelAccountConfirmDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancellation_quick_confirm);
        findViewById(R.id.quick_confirm).setOnClickListener(mListener);
        findViewById(R.id.manual_clean).setOnClickListener(mListener);
    }
}
