/*
 * Shows a dialog for a conversion that needs VIP, with a VIP button, a close icon and an optional
 * second row. The main constructor reads hasCoupon from VipStatusChecker.isVip() and
 * configActivity from a cached preference, and initView, run from onCreate, uses both to choose
 * the button text and what the second row shows and does. The VIP button fires an ActivityCallback
 * event between the two JumpVipListener calls. The second row either goes on with the conversion
 * or passes a cached URL to BackupManager.showBackupTip. All three click handlers close the
 * dialog.
 */
package com.tencent.belnonor.file.ui.fileconversion.vipdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.common.account.vip.ui.VIPButton;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;
import com.tencent.qqpim.file.ui.fileconversion.VipStatusChecker;
import com.tencent.belnonor.file.ui.fileconversion.fileselect.FileConversionFileSelectActivity;

import account.AccountApiProvider;
import app.AppContext;
import app.activity.ActivityCallback;
import app.filesearch.BackupManager;
import app.service.ServiceRegistry;
import app.share.PrefsCache;
import app.report2.SoftUseUploadController;
import file.conversion.ConversionLauncher;
import prefs.SharedPrefsSettings;
import storage.TipType;

public class FileConversionLimitVipDialog extends Dialog {
    private static final String TAG = "FileConversionDialog";
    private TextView mTitle;
    private TextView mDes;
    private VIPButton tvGotoVip;
    private TextView tvUseCoupon;
    private ImageView ivVipTipsClose;
    private RelativeLayout rlUseCoupon;
    /**
     * Stays null with the two Context constructors; the VIP button then only closes the dialog.
     */
    private JumpVipListener jumpVipListener = null;
    private int mConversionType;
    private boolean hasCoupon;
    private boolean configActivity;
    private Activity mActivity;
    private ConversionItem conversionItem;
    private ConversionLauncher.EntryPoint source;
    /**
     * When null, the VIP event uses TipType.FILE_CONVERSION.
     */
    private TipType mVipSource;

    public FileConversionLimitVipDialog(@NonNull Context context) {
        this(context, R.style.dialogTheme);
    }

    public FileConversionLimitVipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Must come before setContentView, since window features can't be requested after
            // content is added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.color.dialogBackground);
        }
        setContentView(R.layout.dialogFileConversionLimitVip);
        this.setCancelable(true);// 设置是否可以被取消
        initView();
    }

    private void initView() {
        // Button text comes from a saved setting, falling back to a string resource; the hasCoupon
        // and configActivity branches below replace it with promo text.
        String vipText = SharedPrefsSettings.getInstance().getString("F_I_L_E_B_A_C_K_U_P_S_I_Z_E_L_I_M_I_T_BTN", AppContext.context.getString(R.string.vipButtonText));
        mTitle = findViewById(R.id.tvVipTitle);
        mDes = findViewById(R.id.tvVipDes);
        tvGotoVip = findViewById(R.id.tvGotoVip);
        tvUseCoupon = findViewById(R.id.tvUseCoupon);
        tvGotoVip.setText(vipText);
        ivVipTipsClose = findViewById(R.id.ivVipTipsClose);
        rlUseCoupon = findViewById(R.id.rlUseCoupon);

        tvGotoVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order is onBeforeJump, the event, onAfterJump and then the account report;
                // without a listener none of these run.
                if (jumpVipListener != null) {
                    jumpVipListener.onBeforeJump();
                    if (mVipSource != null) {
                        ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(mVipSource);
                    } else {
                        ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(TipType.FILE_CONVERSION);
                    }
                    jumpVipListener.onAfterJump();
                    reportAccount();
                }
                FileConversionLimitVipDialog.this.dismiss();
            }
        });


        ivVipTipsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileConversionLimitVipDialog.this.dismiss();

            }
        });

        rlUseCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is visible only when hasCoupon or configActivity is true, so the else
                // branch below runs only with configActivity set.
                if (hasCoupon) {

                    // 从选择入口进入时跳转到文件选择界面
                    if (source == ConversionLauncher.EntryPoint.SELECT) {
                        FileConversionFileSelectActivity.jump(getContext(), mConversionType);
                    } else {
                        // Other entry points resume the stored item under the VIP_DIALOG entry
                        // point; a null item skips the start but still reports and closes.
                        if (conversionItem != null) {
                            ConversionLauncher.startConversion(conversionItem, mActivity, ConversionLauncher.EntryPoint.VIP_DIALOG);
                        }
                    }

                    SoftUseUploadController.reportCount(37139, false);
                } else {
                    SoftUseUploadController.reportCount(37194, false);
                    Log.i("PDFTag", "FireeEntry_Click: ");
                    // The URL is read from the cached preference at click time, not at
                    // construction.
                    String  url = PrefsCache.getInstance().getString("pdf_share_activity_jump_url", "");
                    BackupManager.getInstance().showBackupTip(getContext(), url);
                }
                FileConversionLimitVipDialog.this.dismiss();
            }
        });
        // hasCoupon shows the promo button and coupon text; otherwise configActivity shows the
        // promo button and activity entry text; with neither, the second row is hidden. hasCoupon
        // wins when both are true, and each visible case reports its own count when the view is
        // built.
        if (hasCoupon) {
            tvGotoVip.setText(R.string.vipButtonPromoText);
            tvGotoVip.setBackgroundResource(R.drawable.vipButtonPromoBackground);
            tvUseCoupon.setText(R.string.useCouponText);
            SoftUseUploadController.reportCount(37137, false);
        } else if (configActivity) {
            tvGotoVip.setBackgroundResource(R.drawable.vipButtonPromoBackground);
            tvGotoVip.setText(R.string.vipButtonPromoText);
            tvUseCoupon.setText(R.string.activityEntryText);
            SoftUseUploadController.reportCount(37193, false);
            //上报活动入口曝光
            Log.i("PDFTag", "FireeEntry_Expose: ");

        } else {
            rlUseCoupon.setVisibility(View.GONE);
        }
    }

    /**
     * Both flags are read once here, so a later VIP change doesn't alter this dialog; this
     * constructor uses the platform default theme through super(activity).
     */
    public FileConversionLimitVipDialog(Activity activity, ConversionItem conversionItem, int conversionType, ConversionLauncher.EntryPoint entryPoint, JumpVipListener jumpVipListener) {
        super(activity);
        mActivity = activity;
        this.jumpVipListener = jumpVipListener;
        hasCoupon = VipStatusChecker.isVip();
        configActivity = PrefsCache.getInstance().getBoolean("pdf_share_activity_is_active", false);
        mConversionType = conversionType;
        this.conversionItem = conversionItem;
        this.source = entryPoint;
        Log.i(TAG, "hasCoupon: " + hasCoupon);
        Log.i(TAG, "configActivity: " + configActivity);
    }

    /**
     * Called in order around the VIP event dispatch, letting the caller act just before and just
     * after it.
     */
    public interface JumpVipListener {

        void onBeforeJump();

        void onAfterJump();
    }

    private void reportAccount() {
        // Runs only for a logged-in account; types 10, 7 and 2 each report a distinct count, and
        // any other type reports nothing.
        if (AccountApiProvider.getAccount().isLogined()) {
            int loginType = AccountApiProvider.getAccount().getAccountType();
            if (loginType == 10) {
                SoftUseUploadController.reportCount(36197, false);
            } else if (loginType == 7) {
                SoftUseUploadController.reportCount(36198, false);
            } else if (loginType == 2) {
                SoftUseUploadController.reportCount(36199, false);
            }
        }
    }

    public void setSourceFrom(TipType vipSourceFrom) {
        // Takes effect only if called before the VIP button is tapped; passing null restores the
        // default tip type.
        mVipSource = vipSourceFrom;
    }
}
