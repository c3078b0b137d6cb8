/*
 * Base for this package's dialog helpers. It holds the activity used to build dialogs and resolve
 * strings, plus a ProtocolConfig host whose getRetries value is shown as an error code. Subclasses
 * assign activity in their constructors, and callers set host through setHost.
 */
package com.tencent.belnonor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.DialogManager;

import app.config4.ProtocolConfig;

class DialogHelper {
    public ProtocolConfig host = null;

    protected Activity activity = null;

    /**
     * Returns an empty string instead of throwing when no activity is attached, for example after
     * a subclass's release.
     */
    public String getString(int resId) {
        if (activity == null) {
            return "";
        }

        return activity.getString(resId);
    }

    public String getString(final int resId, final Object... args) {
        if (activity == null) {
            return "";
        }

        return activity.getString(resId, args);
    }

    public void setHost(final ProtocolConfig host) {
        this.host = host;
    }

    /**
     * The body reads: timeout text, error code (-1 without a host), a line break, then the
     * suggestion text. With no host, for example, the first line ends in "-1".
     */
    public Dialog buildSyncTimeoutDialog() {
        int err = -1;
        if (host != null) {
            err = host.getRetries();
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessage(getString(R.string.str_sync_timeout) + err + "\n" + getString(R.string.str_sync_timeout_suggess))
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create(1);
    }

    public Dialog buildServerErrorDialog() {
        int err = -1;
        if (host != null) {
            err = host.getRetries();
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        // Unlike the timeout dialog, this one passes the code as a format argument into the
        // server-error string and shows an alert icon.
        builder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessage(getString(R.string.str_sync_server_err, err))
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create(1);
    }
}
