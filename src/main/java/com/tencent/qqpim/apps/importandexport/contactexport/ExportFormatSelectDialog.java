/*
 * Full-width sheet at the bottom of the screen offering two export formats. A tap on either option
 * dismisses the sheet and passes the tapped view to the caller's listener, which can tell them
 * apart by view id.
 */
package com.tencent.qqpim.apps.importandexport.contactexport;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.tencent.qqpim.R;

public class ExportFormatSelectDialog extends Dialog {

    private View.OnClickListener mListener;

    public ExportFormatSelectDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.Theme_Full_Width_Dialog);
        getWindow().requestFeature(1);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        // Zero padding on the decor view lets the content reach the screen edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        mListener = listener;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_export_format_select);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The caller's listener must be non-null, since every option tap calls it.
                mListener.onClick(v);
            }
        };
        findViewById(R.id.excel).setOnClickListener(listener);
        findViewById(R.id.vcard).setOnClickListener(listener);
    }
}
