/*
 * Shows a dialog about a game package, with the game name filled into its subtitle, and reports
 * the user's choice through SensitiveInfoListener. The three-argument constructor stores the name
 * and listener, and onCreate then sets up the window, fills the text and wires the buttons. Close,
 * cancel, touch outside and back all end in onCancel2, and confirm ends in onConfirm. The click
 * handlers do not dismiss the dialog themselves, so closing it after a choice is left to the
 * listener.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.sensitive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 游戏包 敏感提示 Dialog
 */
public class GamePackageSensitiveInfoNotifyDialog extends Dialog {

    /**
     * Receives the user's decision; both methods get this dialog so the receiver can dismiss it.
     */
    public interface SensitiveInfoListener {
        void onConfirm(Dialog dialog);

        /**
         * Called from every way of leaving without confirming: the close button, the cancel button
         * and the dialog's own cancel event.
         */
        void onCancel2(Dialog dialog);
    }

    /**
     * When null, onCreate attaches no button handlers at all.
     */
    private SensitiveInfoListener listener = null;

    private String mGameName = "";

    public GamePackageSensitiveInfoNotifyDialog(Context context, String gameName, SensitiveInfoListener listener) {
        super(context);
        this.listener = listener;
        this.mGameName = gameName;
    }

    /**
     * Only applies the theme; the listener stays null and the game name stays empty through this
     * path.
     */
    private GamePackageSensitiveInfoNotifyDialog(Context context) {
        this(context, R.style.sensitive_info_dialog);
    }

    public GamePackageSensitiveInfoNotifyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this comes
        // before super.onCreate and setContentView.
        getWindow().requestFeature(1);
        getWindow().setBackgroundDrawableResource(R.color.pimui_transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sensitive_info_for_game_package);

        TextView descView = (TextView) findViewById(R.id.desc);
        // The subtitle is formatted with the app-wide context held in AppContextHolder, not with
        // the dialog's own context.
        Context context = bratetec.AppContextHolder.context;
        descView.setText(context.getString(R.string.game_package_sensitive_notify_subtitle, mGameName));

        // A touch outside cancels the dialog, which then reaches onCancel2 through the cancel
        // listener below.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel2(GamePackageSensitiveInfoNotifyDialog.this);
                }
            }
        });
        // With no listener, the close, confirm and cancel views keep no click handler.
        if (listener != null) {
            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel2(GamePackageSensitiveInfoNotifyDialog.this);
                    }
                }
            });

            findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No null check is needed here, because this handler is only set inside the
                    // outer listener check.
                    listener.onConfirm(GamePackageSensitiveInfoNotifyDialog.this);
                }
            });


            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel2(GamePackageSensitiveInfoNotifyDialog.this);
                    }
                }
            });
        }
    }
}
