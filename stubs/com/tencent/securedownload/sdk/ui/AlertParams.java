// Stand-in for the secure-download SDK's AlertParams: what a CustomAlertDialog shows (title,
// message, one or two buttons with their listeners) and whether it can be cancelled.
package com.tencent.securedownload.sdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertParams {

    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public boolean singleButton;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnCancelListener cancelListener;
    public View.OnClickListener messageClickListener;
    public boolean cancelable = true;

    public AlertParams(Context context) {
        this.context = context;
    }
}
