/*
 * Shows a guide dialog whose title and content come from GuideType. Confirm passes the open-VIP
 * action to the listener when one is set, always fires the ADVANCED_BACKUP event through the
 * registered ActivityCallback, and dismisses; cancel only dismisses. The three-argument
 * constructor uses the default theme, while the one-argument constructor applies
 * ConfirmDialogTheme with no listener.
 */
package com.tencent.belnonor.file.ui.transfercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.file.R;

import app.activity.ActivityCallback;
import app.filesearch.BackupEvents;
import app.service.ServiceRegistry;
import storage.TipType;

public class AdvancedBackupVipGuideDialog extends Dialog {

    /**
     * Chooses which pair of title and content strings onCreate shows.
     */
    public enum GuideType {
        CURRENT_VERSION,
        NOT_MASS
    }

    private BackupEvents listener;

    /**
     * NOT_MASS stays the type for the constructors that take no GuideType.
     */
    private GuideType type = GuideType.NOT_MASS;


    /**
     * listener may be null; confirm then only fires the event and dismisses.
     */
    public AdvancedBackupVipGuideDialog(@NonNull Context context,
                                        BackupEvents listener,
                                        GuideType type) {
        super(context);
        this.listener = listener;
        this.type = type;
    }

    public AdvancedBackupVipGuideDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public AdvancedBackupVipGuideDialog(@NonNull Context context) {
        this(context, R.style.ConfirmDialogTheme);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to come before setContentView, or the window rejects it with an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_background_corner);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_big_file);

        findViewById(R.id.advanced_vip_dialog_confirm_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDialogAction(BackupEvents.DialogAction.NOT_VIP_STORAGE_NOT_ENOUGH_DIALOG_OPENVIP_ACTION);
                }
                // This event fires whether or not a listener was given.
                ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(TipType.ADVANCED_BACKUP);
                dismiss();
            }
        });

        findViewById(R.id.advanced_vip_dialog_cancel_id)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

        // type must be non-null, because switching on a null enum throws NullPointerException.
        switch (type) {
            case NOT_MASS:
                ((TextView) findViewById(R.id.advanced_tips_title_id)).setText(getContext().getString(R.string.not_supported_file_backup));
                ((TextView) findViewById(R.id.advanced_tips_content_id)).setText(getContext().getString(R.string.advanced_mass_backup_or_upgrade_tips_title));
                break;
            case CURRENT_VERSION:
                ((TextView) findViewById(R.id.advanced_tips_title_id)).setText(getContext().getString(R.string.advanced_mass_backup_not_init_tips));
                ((TextView) findViewById(R.id.advanced_tips_content_id)).setText(getContext().getString(R.string.been_advanced_vip));
                break;
        }

    }
}
