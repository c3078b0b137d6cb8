/*
 * Shows a dialog that offers a VIP upgrade when file storage runs short, and reports usage counts
 * when it is shown, closed or accepted. onCreate sets up the window, content and views, then
 * reports a count and posts a VipDialogShowEvent. The go button runs the optional VipJumpListener
 * around an ActivityCallback event that carries the source TipType, then reports the account type.
 * Both buttons dismiss the dialog.
 */
package com.tencent.belnonor.file.ui.transfercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.file.R;

import account.AccountApiProvider;

import app.activity.ActivityCallback;

import app.service.ServiceRegistry;

import app.util4.FileSizeFormat;

import event.VipDialogShowEvent;

import event.VipJumpEvent;

import app.report2.SoftUseUploadController;

import org.greenrobot.eventbus.EventBus;

import storage.StorageManager2;

import storage.TipType;

import app.AppContext;

public class FileStorageChargeVipDialog extends Dialog {

    /**
     * Only the (Context, VipJumpListener) constructor sets this. While it is null, the go button
     * just dismisses the dialog without posting events or reporting.
     */
    VipJumpListener jumpVipListener = null;
    private Button tvGotoVip;
    private ImageView ivVipTipsClose;
    private TextView tv_tips_subdesc;
    private TextView tv_tips_subtitle;
    /**
     * Source passed to ActivityCallback when the go button is tapped. Null falls back to
     * TipType.FILE_BACKUP_NO_SPACE.
     */
    private TipType mVipSource;


    /**
     * Uses the VIP dialog theme and leaves the listener null.
     */
    public FileStorageChargeVipDialog(@NonNull Context context) {
        this(context, R.style.vip_dialog_style);
    }

    public FileStorageChargeVipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Window features must be requested before setContentView adds content, so this comes
            // first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.drawable.vip_dialog_background);
        }
        setContentView(R.layout.dialog_file_storage_charge_vip);

        setCancelable(true);
        initView();
        SoftUseUploadController.reportCount(36295,false);
        EventBus.getDefault().post(new VipDialogShowEvent());

    }

    private void initView() {
        tvGotoVip = findViewById(R.id.tv_goto_vip);
        ivVipTipsClose = findViewById(R.id.iv_vip_tips_close);
        tvGotoVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, none of the jump steps run, but the dialog is still dismissed
                // below.
                if (jumpVipListener != null) {
                    EventBus.getDefault().post(new VipJumpEvent());
                    SoftUseUploadController.reportCount(36294,false);
                    // onJumpStart and onJumpEnd bracket the ActivityCallback event, so the
                    // listener is called before the service handles it and again after that call
                    // returns.
                    jumpVipListener.onJumpStart();
                    if(mVipSource!=null){
                        ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(mVipSource);
                    }else {
                        ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(TipType.FILE_BACKUP_NO_SPACE);
                    }
                    jumpVipListener.onJumpEnd();
                    reportAccount();
                }
                dismiss();
            }
        });
        ivVipTipsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(36296,false);
                dismiss();
            }
        });
        tv_tips_subdesc = findViewById(R.id.tv_tips_subdesc);
        tv_tips_subtitle = findViewById(R.id.tv_tips_subtitle);
        // Without storage info, the description keeps the layout's own text. Otherwise it shows
        // the VIP storage size as formatted by FileSizeFormat.
        if (StorageManager2.getInstance().getStorageInfo() != null) {
            tv_tips_subdesc.setText(AppContext.context.getString(R.string.vip_storage_subdesc, FileSizeFormat.formatSize(StorageManager2.getInstance().getVipStorage())));
        }
    }

    /**
     * Takes effect only after onCreate has found the button; text passed earlier is dropped. The
     * change is posted to the view's queue rather than applied at once.
     */
    public void setBtnText(final String text) {
        if (tvGotoVip != null) {
            tvGotoVip.post(new Runnable() {
                @Override
                public void run() {
                    tvGotoVip.setText(text);
                }
            });
        }
    }

    /**
     * Like setBtnText, this works only after onCreate and applies the text through the view's
     * queue, replacing the storage-size description set in initView.
     */
    public void setDescText(final String text) {
        if (tv_tips_subdesc != null) {
            tv_tips_subdesc.post(new Runnable() {
                @Override
                public void run() {
                    tv_tips_subdesc.setText(text);
                }
            });
        }
    }

    /**
     * Unlike the other two constructors, this one uses the default dialog theme, and it is the
     * only one that supplies the listener.
     */
    public FileStorageChargeVipDialog(Context context, VipJumpListener jumpVipListener) {
        super(context);
        this.jumpVipListener = jumpVipListener;
    }

    public interface VipJumpListener {
        public void onJumpStart();
        public void onJumpEnd();
    }

    // Reports the account type of the logged-in user
    private void reportAccount() {
        if (AccountApiProvider.getAccount().isLogined()) {
            int account = AccountApiProvider.getAccount().getAccountType();
            // Only account types 10, 7 and 2 are reported, each with its own count id. Other
            // types, and users who are not logged in, report nothing.
            switch (account) {
                case 10:
                    SoftUseUploadController.reportCount(36197,false);
                    break;
                case 7:
                    SoftUseUploadController.reportCount(36198,false);
                    break;
                case 2:
                    SoftUseUploadController.reportCount(36199,false);
                    break;
            }

        }
    }

    /**
     * Must be called before the go button is tapped to take effect. Passing null restores the
     * default source.
     */
    public void setSourceFrom(TipType tipType){
        mVipSource = tipType;
    }

}
