/*
 * Prompts the user to become VIP before exporting or importing contacts, with an optional path to
 * use a coupon instead. The constructor stores the mode, coupons, source type, file type and
 * listener. onCreate strips the title and background, blocks cancelling, and lays out the views.
 * The coupon row and close icon appear only when exporting with at least one coupon; otherwise a
 * cancel text is shown, and the texts follow the export or import mode. Each button records
 * counters for its mode and then dismisses; the VIP button also calls onJump and posts the source
 * event, and the coupon row calls onUseCoupon.
 */
package com.tencent.qqpim.apps.importandexport.contactexport;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.qqpim.R;
import com.tencent.belnonor.common.account.vip.ui.VIPButton;

import java.util.ArrayList;

import app.util4.CollectionUtils;

import coupon.CouponRecord;

import app.report2.SoftUseUploadController;

import storage.TipType;

import app.service.ServiceRegistry;

import app.activity.ActivityCallback;

public class ContactExportAndImportVipDialog extends Dialog implements View.OnClickListener {
    private TextView tvVipTipsCancel;
    private RelativeLayout rlUseCoupon;
    private ImageView ivCloseExportVip;
    private VIPButton tvGotoVip;
    private TextView tvRestNum;
    private TextView subTitle;
    private TextView tvContactVipLine1;
    private TextView tvContactVipLine2;
    private boolean isExport;
    /**
     * Sent as an event after the VIP button is tapped, but only when it is non-null and a listener
     * is set.
     */
    private TipType mVipSource;
    /**
     * Coupons on offer; the remaining-count text shows its size.
     */
    private ArrayList<CouponRecord> voucherlist;
    /**
     * Used only on import to choose an extra counter: 0 and 1 each have their own, and other
     * values report only the generic import counter.
     */
    private int fileType;

    /**
     * Receives the two actions that leave the dialog for another flow: going to VIP, or using a
     * coupon.
     */
    public interface JumpVipListener {
        void onJump();

        void onUseCoupon();

    }

    JumpVipListener jumpVipListener = null;

    public ContactExportAndImportVipDialog(Context context, boolean isExport, ArrayList<CouponRecord> voucherlist, TipType vipType, int fileType, JumpVipListener jumpVipListener) {
        super(context);
        this.jumpVipListener = jumpVipListener;
        this.mVipSource = vipType;
        this.voucherlist = voucherlist;
        this.fileType = fileType;
        this.isExport = isExport;//true代表导出，false代表导入
    }

    /**
     * Sets no fields, so isExport is false and the listener is null. The dialog then shows the
     * import texts, and its buttons only report and dismiss.
     */
    public ContactExportAndImportVipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        setContentView(R.layout.layout_dialog_contact_export_vip);
        // Not cancellable: back and outside touches do not close it, so one of the buttons must be
        // used.
        setCancelable(false);
        initView();
    }

    private void initView() {
        tvGotoVip = findViewById(R.id.tv_contact_goto_vip);
        tvVipTipsCancel = findViewById(R.id.tv_contact_vip_cancel);
        rlUseCoupon = findViewById(R.id.rl_use_coupon);
        tvRestNum = findViewById(R.id.tv_rest_coupon_num);
        ivCloseExportVip = findViewById(R.id.iv_close_export_vip);
        subTitle = findViewById(R.id.tv_contact_vip_subtitle);
        tvContactVipLine1 = findViewById(R.id.tv_contact_vip_line1);
        tvContactVipLine2 = findViewById(R.id.tv_contact_vip_line2);
        if (isExport && !CollectionUtils.isCollectionEmpty(voucherlist)) {  //有导出的优惠券
            rlUseCoupon.setVisibility(View.VISIBLE);
            tvVipTipsCancel.setVisibility(View.GONE);
            ivCloseExportVip.setVisibility(View.VISIBLE);
            // The rest-count string is filled with the number of coupons.
            tvRestNum.setText(getContext().getResources().getString(R.string.import_contact_coupon_rest_num, voucherlist.size()));
            tvGotoVip.setBackgroundResource(R.drawable.bg_contact_import_vip);
        } else {
            rlUseCoupon.setVisibility(View.GONE);
            tvVipTipsCancel.setVisibility(View.VISIBLE);
            ivCloseExportVip.setVisibility(View.GONE);
            tvGotoVip.setBackgroundResource(R.drawable.bg_contact_import_vip_no_coupon);
        }

        if (isExport) {
            subTitle.setText(getContext().getString(R.string.import_export_vip_subTitle));
            tvContactVipLine1.setText(getContext().getString(R.string.import_export_vip_line1));
            tvContactVipLine2.setText(getContext().getString(R.string.import_export_vip_line2));
        } else {
            subTitle.setText(getContext().getString(R.string.import_import_vip_subTitle));
            tvContactVipLine1.setText(getContext().getString(R.string.import_import_vip_line1));
            tvContactVipLine2.setText(getContext().getString(R.string.import_import_vip_line2));
        }

        tvGotoVip.setOnClickListener(this);
        tvVipTipsCancel.setOnClickListener(this);
        rlUseCoupon.setOnClickListener(this);
        ivCloseExportVip.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The VIP button reports one counter for export. For import it reports a file-type counter
        // plus a general one, then notifies the listener and dismisses.
        if (v.getId() == R.id.tv_contact_goto_vip) {
            if (isExport) {
                SoftUseUploadController.reportCount(36939, false);
            } else {
                if (fileType == 0) {
                    SoftUseUploadController.reportCount(36966, false);
                } else if (fileType == 1) {
                    SoftUseUploadController.reportCount(36980, false);
                }
                SoftUseUploadController.reportCount(37017, false);  //通讯录导入时 - VIP弹框 - 上面的
            }
            if (jumpVipListener != null) {
                jumpVipListener.onJump();
                if (mVipSource != null) {
                    ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(mVipSource);
                }
            }
            dismiss();

        } else if (v.getId() == R.id.tv_contact_vip_cancel) {//开通VIP浮层 上的 取消按钮的
            if (isExport) {
                SoftUseUploadController.reportCount(36938, false);
            } else {
                if (fileType == 0) {
                    SoftUseUploadController.reportCount(36965, false);
                } else if (fileType == 1) {
                    SoftUseUploadController.reportCount(36979, false);
                }
                SoftUseUploadController.reportCount(37018, false);  //通讯录导入时 - VIP弹框 - 底部取消按钮
            }
            dismiss();
        } else if (v.getId() == R.id.rl_use_coupon) {
            // Dismisses before calling onUseCoupon, so the listener can open its own UI over a
            // closed dialog.
            dismiss();
            if (jumpVipListener != null) {
                jumpVipListener.onUseCoupon();
            }
        } else if (v.getId() == R.id.iv_close_export_vip) {
            SoftUseUploadController.reportCount(37005, false);//埋点
            dismiss();
        }
    }
}
