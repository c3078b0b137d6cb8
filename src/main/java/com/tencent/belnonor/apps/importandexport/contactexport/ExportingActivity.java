/*
 * Shows a three-stage animation while ContactExporter writes the file, then fades in a share panel
 * with a preview of the file and shares it by email, by a system chooser or through WeChatShare.
 * initData reads the "format" and "num" extras, loads the animations for that format and starts
 * the VIP and voucher lookups. onUIInitFinished then starts stage 1 and the export together. Stage
 * 2 loops until the export callback sets animFinished, after which stage 3 and the share panel
 * follow. Once a share starts, shareDone makes onResume open ExportSuccActivity.
 */
package com.tencent.belnonor.apps.importandexport.contactexport;

import app.AppContext;
import app.share.FileTypeHelper;
import common.display.ScreenUtil;
import app.transfer.BackupItem;
import app.ui.util.StatusBarUtil;
import app.ui.util.WeChatShare;
import app.util4.CollectionUtils;
import app.coupon2.CouponChecker;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.belnonor.R;
import com.tencent.belnonor.file.ui.browser.FileView;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.qqpim.apps.importandexport.contactexport.ContactExportAndImportVipDialog;
import com.tencent.qqpim.apps.importandexport.contactexport.ExportSuccActivity;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;


import contact.vcard.ContactHelper;

import add.LoadingDialogs;

import app.report2.SoftUseUploadController;

import model.CallbackHolder;

import file.FileVipReporter;

import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;

import executor.BackgroundExecutor;

import coupon.CouponListResponse;
import coupon.CouponProtocol;
import coupon.CouponRecord;
import coupon.UseCouponResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;
import uilib.doraemon.TextDelegate;

/**
 * 导出中动画
 *
 */
public class ExportingActivity extends PimBaseActivity {

    private TextView titleView;
    DoraemonAnimationView animView;
    // 选择分享渠道布局
    private View layoutShare;
    private View layoutExporting;
    /**
     * Assigned by setupExcelUi or setupVcardUi during initData. Stage 1 plays once, stage 2 loops
     * while waiting, and stage 3 plays once before the share panel.
     */
    private CompositionFactory stage1Anim, stage2Anim, stage3Anim; // 动画三阶段
    private Animator.AnimatorListener stage1AnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };
    private Animator.AnimatorListener idleAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            FileLog.logInfo(ExportingActivity.this.toString(), "onAnimationEnd");
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        /**
         * Notifies the occurrence of another repeat of the animation.
         *
         * @param animation The animation which reached its repeat point.
         */
        @Override
        public void onAnimationRepeat(Animator animation) {
            FileLog.logInfo(ExportingActivity.this.toString(), "onAnimationRepeat");
        }
    };
    private Animator.AnimatorListener stage3AnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };
    /**
     * Written from the export callback, which may run on a background thread, and read by the
     * stage-2 polling runnable on the UI thread; volatile makes the write visible there.
     */
    private volatile boolean animFinished = false;// 数据加载是否完成
    private int exportFormat; // 导出格式
    /**
     * Id of the tapped share button. shareExport switches on it, also when called later from the
     * VIP dialog or from the sticky event.
     */
    private int shareTargetId; // 点击分享项，传播分享id
    private View expShareWechat, expShareEmail, expShareOther;//微信分享、邮件分享、其他分享
    private View excelSuccLayout, vcardSuccLayout;
    /**
     * Set as soon as a share intent is started. The next onResume then moves to the result page
     * and finishes this activity.
     */
    private boolean shareDone = false; // 分享已完成标志 用于是否跳转完成页

    /**
     * Taken from ContactExporter's static list when the activity is constructed; used only to pick
     * a name for the animation text.
     */
    private List<BackupItem> contacts = ContactExporter.getContacts();
    final String sendToText = "发送给";
    private FileView shareFileView;// 导出文件分享预览
    private int exportCount; // 导出的联系人数制
    /**
     * Keyed by animation asset id, so each asset image is decoded at most once per activity as
     * long as decoding succeeds.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    // 是否开通VIP
    private boolean isVip;
    private Random random = new Random();
    /**
     * Starts empty and is replaced by loadVouchers on success. Empty or not, it decides which
     * report codes are sent and what the VIP dialog is given.
     */
    private ArrayList<CouponRecord> vouchers = new ArrayList<>();
    /**
     * Set when the user picks the voucher option in the VIP dialog. A started share then redeems
     * the first voucher, and onResume shows the remaining count.
     */
    private boolean pendingVoucherRedeem;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_exporting);

        layoutExporting = findViewById(R.id.layout_exporting);
        layoutShare = findViewById(R.id.layout_share);
        expShareWechat = findViewById(R.id.expshare_wechat);
        expShareEmail = findViewById(R.id.expshare_email);
        expShareOther = findViewById(R.id.expshare_other);
        excelSuccLayout = findViewById(R.id.excel_succ_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) excelSuccLayout.getLayoutParams();
        // Puts the Excel success layout 30% of the way down the screen; for example, a 2000-pixel
        // screen gives a 600-pixel top margin after truncation.
        params.topMargin = (int) (ScreenUtil.getScreenHeight() * 0.3);
        excelSuccLayout.setLayoutParams(params);
        vcardSuccLayout = findViewById(R.id.vcard_succ_layout);
        shareFileView = findViewById(R.id.share_excel_fileview);
        titleView = findViewById(R.id.export_title);
        // The format defaults to 1. Value 2 selects vCard and any other value Excel, the same
        // split ContactExporter.export makes.
        exportFormat = getIntent().getIntExtra("format", 1);
        exportCount = getIntent().getIntExtra("num", 0);
        // Registering here means sticky CallbackHolder events reach onEvent, including one posted
        // before this activity existed. onDestroy unregisters.
        EventBus.getDefault().register(this);
        if (exportFormat != 2) {
            setupExcelUi();
        } else {
            setupVcardUi();
        }
        setupAnimView();

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            StatusBarUtil.setStatusBarMode(this, true);
        }

        // Both lookups are asynchronous. Until they answer, a share tap sees isVip false and an
        // empty voucher list.
        refreshVipState();
        loadVouchers();
    }

    /**
     * isVip stays false until the callback arrives, so an early share tap is treated as non-VIP.
     */
    private void refreshVipState() {
        Log.i("VipTest", "updateVipTips: ");
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo info) {
                if (info != null) {
                    FileVipReporter.reportVipState(info);
                    // Any non-zero vipLevel counts as VIP. A null info leaves isVip as it was.
                    isVip = info.vipLevel.toInt() != 0;
                    Log.i("VipTest", "isVip: " + isVip);
                }
            }
        });
    }

    /**
     * Returns a random contact's display name, cut to its first six characters, for the
     * animation's name layer. With no contacts it returns an empty string.
     */
    private String jumpToBackUriIfNeeded() {
        if (contacts == null || contacts.isEmpty()) {
            return "";
        }
        // nextInt(size) yields 0 to size-1; a single contact goes straight to index 0.
        int randomIndex = contacts.size() == 1 ? 0 : random.nextInt(contacts.size());
        String name = ContactHelper.getDisplayName(contacts.get(randomIndex));
        if (!TextUtils.isEmpty(name) && name.length() > 6) {
            name = name.substring(0, 6);
        }
        return name;
    }

    private void setupAnimView() {
        animView = findViewById(R.id.animview);
        animView.useHardwareAcceleration(true);
        animView.setTextDelegate(new TextDelegate() {
            @Override
            public String getText(String lyerName) {
                // Layers whose trimmed name contains "contactname_text_" show a contact name.
                // Every other layer keeps the delegate's default text.
                return lyerName.trim().contains("contactname_text_") ? jumpToBackUriIfNeeded() : super.getText(lyerName);
            }
        });
        animView.loop(false);
        // Serves animation images from the app's assets, decoding them as 480-dpi sources so
        // BitmapFactory scales them to the device density.
        animView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset asset) {
                Bitmap bitmap = bitmapCache.get(asset.getId());
                if (bitmap == null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inScaled = true;
                    opts.inDensity = 480;
                    InputStream is = null;
                    try {
                        is = animView.getContext().getAssets().open(asset.getFileName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If opening the asset failed, the stream is null and no bitmap is produced.
                    bitmap = BitmapFactory.decodeStream(is, null, opts);
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // A failed decode is not cached, so a later request for the same asset tries
                    // again.
                    if (bitmap != null) {
                        bitmapCache.put(asset.getId(), bitmap);
                    }
                }
                return bitmap;
            }
        });
    }

    /**
     * Loops stage 2 and checks animFinished once per stage-2 duration. With a 1,000 ms composition
     * and an export that takes 2.5 s, the checks at 1 s and 2 s reschedule themselves and the one
     * at 3 s starts stage 3.
     */
    private void playStage2Anim() {
        FileLog.logInfo(toString(), "playStage2Anim");
        animView.setComposition(stage2Anim);
        animView.loop(true);
        animView.playAnimation();
        animView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends the polling chain once the activity is finishing or destroyed, so stage 3
                // never starts on a dead activity.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (animFinished) {
                    animView.loop(false);
                    playStage3Anim();
                } else {
                    // Reposts the same runnable instead of a new one, so only one poll is ever
                    // pending.
                    animView.postDelayed(this, stage2Anim.getDuration());
                }
            }
        }, stage2Anim.getDuration());
    }

    private void playStage3Anim() {
        FileLog.logInfo(toString(), "playStage3Anim");
        // Sets stage 3 and, after its full duration, fades in the share panel. Meanwhile the code
        // below loads the exported file into the preview.
        animView.post(new Runnable() {
            @Override
            public void run() {
                animView.setComposition(stage3Anim);
                animView.loop(false);
                animView.playAnimation();
                animView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeInShareLayout();
                    }
                }, stage3Anim.getDuration());
            }
        });

        // If the QbSdk core is ready, the file opens in the preview at once. Otherwise a white
        // loading label covers the preview until initX5Environment reports the core ready.
        if (QbSdk.isTbsCoreInited()) {
            try {
                // A failure to open the preview is only logged; the share panel still appears.
                shareFileView.openFile(ExportingActivity.this, new File(ContactExporter.getExportPath()), ContactExporter.getExportPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The preview report is sent only for format 1.
            if (exportFormat == 1) {
                SoftUseUploadController.reportCount(36935, false);
            }
        } else {
            final TextView loadingView = new TextView(this);
            loadingView.setText("加载中，请稍候");
            loadingView.setBackgroundResource(android.R.color.white);
            loadingView.setGravity(Gravity.CENTER);
            loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            shareFileView.addView(loadingView);
            QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean b) {
                }

                @Override
                public void onCoreInitFinished() {
                    // The core can finish after the user has left, so a finishing activity skips
                    // the preview.
                    if (isFinishing()) {
                        return;
                    }
                    shareFileView.removeView(loadingView);
                    // A null path removes the loading label but opens nothing.
                    if (ContactExporter.getExportPath() == null) {
                        return;
                    }
                    shareFileView.openFile(ExportingActivity.this, new File(ContactExporter.getExportPath()), ContactExporter.getExportPath());
                    if (exportFormat == 1) {
                        SoftUseUploadController.reportCount(36935, false);
                    }
                }
            });
        }
    }

    private void fadeInShareLayout() {
        // Animates layoutShare's alpha from 0 to 1 over 200 ms. Visibility is set on every update,
        // so the panel appears with the first frame.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                layoutShare.setAlpha(alpha);
                layoutShare.setVisibility(View.VISIBLE);
            }
        });
        va.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 分享回来，跳转导出结果页
        if (shareDone) {
            Intent i = new Intent(this, ExportSuccActivity.class);
            i.putExtra("num", exportCount);
            startActivity(i);
            finish();
            if (pendingVoucherRedeem) {
                // The remaining count assumes the first voucher was used. Three vouchers show 2,
                // while one or none show the zero message.
                int size = Math.max(vouchers.size() - 1, 0);
                Toast.makeText(this, size == 0 ? getString(R.string.import_contact_coupon_rest_num_tips_zero) : getString(R.string.import_contact_coupon_rest_num_tips, size), Toast.LENGTH_LONG).show();
                pendingVoucherRedeem = false;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the sticky CallbackHolder stops an old VIP result from being delivered again to
        // a later subscriber. Cancelling the animation halts playback while hidden.
        EventBus.getDefault().removeStickyEvent(CallbackHolder.class);
        animView.cancelAnimation();
    }

    private void loadVouchers() {
        CouponProtocol.getCouponList(new CouponProtocol.CouponListCallback() {
            @Override
            public void onSuccess(CouponListResponse response) {
                // Replaces the list with the server's records. On error the list stays as it was,
                // so the voucher checks see no vouchers.
                vouchers = response.records;
                Log.i("VipTest", "voucherList size: " + vouchers.size());
            }

            @Override
            public void onError(int code) {
            }
        });
    }

    /**
     * Handles a tap on a share button. It checks that the file exists, reports the user's VIP and
     * voucher status, then shares directly or shows the VIP dialog first.
     */
    public void onClickShare(View v) {
        if (exportFormat == 1) {
            SoftUseUploadController.reportCount(36936, false);
        }
        // The file is checked before any reports are sent. A cleared path or a deleted file stops
        // here with a toast.
        if (ContactExporter.getExportPath() == null || !new File(ContactExporter.getExportPath()).exists()) {
            Toast.makeText(this, "文件不存在，请重新导出", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isVip) {
            SoftUseUploadController.reportCount(36998, false);//上报用户身份：会员
        } else {
            SoftUseUploadController.reportCount(36999, false);//上报用户身份：非会员
        }
        if (!CollectionUtils.isCollectionEmpty(vouchers)) {
            SoftUseUploadController.reportCount(37000, false);//上报用户身份：特权卡
        } else {
            SoftUseUploadController.reportCount(37001, false);//上报用户身份：普通用户
        }
        shareTargetId = v.getId();
        // Only Excel exports by non-VIP users get the dialog. vCard exports and VIP users share
        // straight away.
        if (exportFormat == 1 && !isVip) {//未开通会员，导出Excel格式才弹窗，其他格式直接分享
            if (!CollectionUtils.isCollectionEmpty(vouchers)) {
                SoftUseUploadController.reportCount(37002, false);//上报弹窗出现时状态：有特权卡
            } else {
                SoftUseUploadController.reportCount(36937, false);//上报弹窗出现时状态：无特权卡
            }
            // onUseCoupon marks the voucher for redemption and shares at once; onJump only
            // reports. A purchase made through the dialog comes back as a CallbackHolder event
            // handled by onEvent.
            ContactExportAndImportVipDialog dialog = new ContactExportAndImportVipDialog(this, true, vouchers, TipType.CONTACT_EXPORT, 0, new ContactExportAndImportVipDialog.JumpVipListener() {
                @Override
                public void onJump() {
                    if (!CollectionUtils.isCollectionEmpty(vouchers)) {
                        SoftUseUploadController.reportCount(37004, false);//上报弹窗关闭（未点击分享）
                    }
                }

                @Override
                public void onUseCoupon() {
                    SoftUseUploadController.reportCount(37003, false);//上报弹窗点击分享
                    pendingVoucherRedeem = true;
                    shareExport();
                }
            });
            // For free users, closing the dialog in any way then offers a coupon dialog, unless
            // the activity is ending.
            if (StorageManager2.getInstance().isFreeUser()) {
                dialog.setOnDismissListener(this::onDialogDismissed);
            }
            dialog.show();
        } else {
            shareExport();
        }
    }

    private void onDialogDismissed(DialogInterface di) {
        // The dismiss can arrive while the activity is closing, for example after a share has
        // already finished it, so that case is skipped.
        if (!isDestroyed() && !isFinishing()) {
            CouponChecker.showCouponDialog("500201", this);
        }
    }

    private void sendVoucher() {
        ArrayList<CouponRecord> couponList = new ArrayList<>();
        // Only the first voucher is sent for redemption. A successful response is reported and an
        // error is ignored.
        couponList.add(vouchers.get(0));
        CouponProtocol.useCoupon(couponList, new CouponProtocol.UseCouponCallback() {
            @Override
            public void onSuccess(UseCouponResponse response) {
                SoftUseUploadController.reportCount(36994, false);//使用特权卡通知
            }

            @Override
            public void onError(int code) {
            }
        });
    }

    /**
     * 分享导出文件到其他渠道
     */
    private void shareExport() {
        // Reads the path from ContactExporter each time, since that static value can be reset by
        // clearContacts or replaced by another export.
        String exportFilePath = ContactExporter.getExportPath();

        File exportFile = new File(exportFilePath);
        // Checked here as well because onEvent and the dialog's coupon callback reach this method
        // without passing through onClickShare's check.
        if (!exportFile.exists()) {
            Toast.makeText(this, R.string.export_fail_file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (shareTargetId) {
            // The email branch builds an ACTION_SEND that carries the file through the
            // FileProvider authority with read permission. It then binds the intent to the first
            // resolved activity whose package name contains a fixed string and whose label
            // contains sendToText.
            case R.id.expshare_email: {
                SoftUseUploadController.reportCount(36944, false);
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType(FileTypeHelper.getMimeType(new File(ContactExporter.getExportPath())));
                    if (intent.getType() == null) {
                        // The pack's extension has no type; untyped, no share page takes it.
                        intent.setType("*/*");
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(AppContext.context, "com.tencent.belnonor.fileprovider", new File(ContactExporter.getExportPath())));

                    PackageManager pManager = getPackageManager();
                    ArrayList<ResolveInfo> activities = new ArrayList<ResolveInfo>(PackageQueryUtil.queryIntentActivities(getApplicationContext(), intent, 0));

                    ResolveInfo mResolveInfo = null;
                    // The first matching handler wins and the loop stops there. With no match the
                    // user gets a not-installed toast and the share is reported as failed.
                    for (int j = 0; j < activities.size(); j++) {
                        ResolveInfo resolveInfo = activities.get(j);

                        if (resolveInfo.activityInfo.packageName.contains("com.tencent.mobileqq") && String.valueOf(resolveInfo.loadLabel(pManager)).contains(sendToText)) {
                            mResolveInfo = resolveInfo;
                            break;
                        }
                    }

                    if (mResolveInfo != null) {
                        intent.setClassName(mResolveInfo.activityInfo.packageName, mResolveInfo.activityInfo.name);

                        Intent it = Intent.createChooser(intent, "");
                        startActivity(it);
                        SoftUseUploadController.reportCount(36947, false);

                        SoftUseUploadController.reportCount(37007, false);//弹窗导出结果：成功
                        // 跳转成功后，发送特权卡
                        if (pendingVoucherRedeem) {
                            sendVoucher();
                        }
                        // Set after startActivity, so the onResume that follows the return moves
                        // on to the result page.
                        shareDone = true;
                    } else {
                        Toast.makeText(this, R.string.login_qq_not_install, Toast.LENGTH_SHORT).show();
                        SoftUseUploadController.reportCount(36950, false);

                        SoftUseUploadController.reportCount(37008, false);//弹窗导出结果：失败
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SoftUseUploadController.reportCount(36950, false);

                    SoftUseUploadController.reportCount(37008, false);//弹窗导出结果：失败
                }
            }
            break;

            // Same intent as the email branch, but left open to any handler through the system
            // chooser.
            case R.id.expshare_other: {
                SoftUseUploadController.reportCount(36945, false);

                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType(FileTypeHelper.getMimeType(new File(ContactExporter.getExportPath())));
                    if (intent.getType() == null) {
                        // The pack's extension has no type; untyped, no share page takes it.
                        intent.setType("*/*");
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(AppContext.context, "com.tencent.belnonor.fileprovider", new File(ContactExporter.getExportPath())));

                    Intent it = Intent.createChooser(intent, "");
                    startActivity(it);
                    SoftUseUploadController.reportCount(36948, false);

                    SoftUseUploadController.reportCount(37007, false);//弹窗导出结果：成功
                    // 跳转成功后，发送特权卡
                    if (pendingVoucherRedeem) {
                        sendVoucher();
                    }
                    // Reached only if startActivity did not throw; the next onResume then goes to
                    // the result page.
                    shareDone = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    SoftUseUploadController.reportCount(36951, false);

                    SoftUseUploadController.reportCount(37008, false);//弹窗导出结果：失败
                }
            }
            break;
            // Copies the file to a "belnonor" folder on external storage and shares that copy. The
            // work runs on a background thread behind a loading dialog.
            case R.id.expshare_wechat: {
                SoftUseUploadController.reportCount(36943, false);
                if (WeChatShare.isWXAppInstalled()) {
                    final Dialog progress = LoadingDialogs.showLoadingDialogSafe(this, "请稍候", true, false, null);
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final String exportFile = ContactExporter.getExportPath();
                                // An empty path skips the copy and share; the finally block still
                                // closes the loading dialog.
                                if (!TextUtils.isEmpty(exportFile)) {
                                    File f = new File(exportFile);
                                    String dest = Environment.getExternalStorageDirectory() + "/belnonor/" + f.getName();
                                    FileUtils.copyFile(exportFile, dest);
                                    // The last path segment gives the shared file name; for
                                    // example ".../contactexport/a.xls" yields "a.xls".
                                    String[] names = exportFile.split("/");
                                    // The share goes ahead only if the copy really exists at the
                                    // destination.
                                    if (names.length > 0 && new File(dest).exists())
                                    {
                                        WeChatShare.shareFile(names[names.length - 1], dest);
                                        SoftUseUploadController.reportCount(36946, false);
                                        // Written from the background thread; onResume reads it
                                        // later on the UI thread.
                                        shareDone = true;
                                        SoftUseUploadController.reportCount(37007, false);//弹窗导出结果：成功
                                        // 跳转成功后，发送特权卡
                                        if (pendingVoucherRedeem) {
                                            sendVoucher();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs whether the copy or the share failed, and posts to the UI
                                // thread because the dialog belongs to it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        progress.dismiss();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    Toast.makeText(this, R.string.login_wechat_not_install, Toast.LENGTH_SHORT).show();
                    SoftUseUploadController.reportCount(36949, false);

                    SoftUseUploadController.reportCount(37008, false);//弹窗导出结果：失败
                }
            }
            break;
        }

    }

    @Override
    protected void onUIInitFinished() {
        // Stage 1 and the export start together. Stage 2 takes over after stage 1's duration,
        // however far the export has got.
        animView.setComposition(stage1Anim);
        animView.playAnimation(); //播放第一段
        animView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playStage2Anim();
            }
        }, stage1Anim.getDuration());
        // The callback may arrive on the calling thread for vCard or on a background thread for
        // Excel. So it only writes the volatile flag directly and posts the loop change to the UI
        // thread.
        ContactExporter.export(exportFormat, new ContactExporter.ExportCallback() {
            @Override
            public void onResult(boolean result) {
                // Only a successful result is reported, with one code per format; other format
                // values report nothing.
                if (result) {
                    switch (exportFormat) {
                        case 1: {
                            SoftUseUploadController.reportCount(36941, false);
                            break;
                        }
                        case 2: {
                            SoftUseUploadController.reportCount(36942, false);
                            break;
                        }
                    }
                }
                // Set on failure too, so the animation still reaches stage 3 and the share panel,
                // where onClickShare's file check catches a missing file.
                animFinished = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animView.loop(false);
                    }
                });
            }
        });
    }

    @Override
    protected void applyStatusBarColor() {

    }

    /**
     * Along with the title and the three compositions, shows the Excel success layout.
     * setupVcardUi mirrors this with its own layout and assets.
     */
    private void setupExcelUi() {
        titleView.setText("导出Excel格式");
        excelSuccLayout.setVisibility(View.VISIBLE);
        stage1Anim = CompositionFactory.Loader.load(this, "exportanim/excel_export1.json");
        stage2Anim = CompositionFactory.Loader.load(this, "exportanim/excel_export2.json");
        stage3Anim = CompositionFactory.Loader.load(this, "exportanim/excel_export3.json");
    }

    private void setupVcardUi() {
        titleView.setText("导出VCard格式");
        vcardSuccLayout.setVisibility(View.VISIBLE);
        stage1Anim = CompositionFactory.Loader.load(this, "exportanim/vcard_export1.json");
        stage2Anim = CompositionFactory.Loader.load(this, "exportanim/vcard_export2.json");
        stage3Anim = CompositionFactory.Loader.load(this, "exportanim/vcard_export3.json");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview's resources. The null check covers a view that was never found.
        if (shareFileView != null)
            shareFileView.release();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Because the event is sticky, one posted before registration is delivered right after
     * register. Only CONTACT_EXPORT results are acted on, and they resume the share with the
     * remembered shareTargetId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder callbackHolder) {
        if (callbackHolder.callback == TipType.CONTACT_EXPORT) {
            if (!CollectionUtils.isCollectionEmpty(vouchers)) {
                SoftUseUploadController.reportCount(37006, false);//上报ups，支付成功、为会员继续导出
            } else {
                SoftUseUploadController.reportCount(36940, false);//上报ups，开通会员继续导出
            }
            shareExport();
        }
    }
}
