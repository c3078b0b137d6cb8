/*
 * Entry screen that receives one file shared from another app and offers cloud format conversions
 * for it. onCreate gates on a feature flag and on privacy consent, then permissionCheck gets
 * storage read access before handleSharedIntent turns the shared URI into a local path. It then
 * shows the file's name, size and icon, sets fileType and toggles which conversion tiles are
 * visible. Tapping a tile sets conversionType and calls startConversion, which checks network,
 * file kind and login, then queries coupons and either opens the membership limit dialog or hands
 * the file to ConversionLauncher. filePath, fileType and conversionType are the state these steps
 * share.
 */
package com.tencent.belnonor.apps.outerentry;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.StatusBarUtil;
import common.display.StatusBarUtil2;
import model.AccountChangedEvent;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.tencent.belnonor.R;
import account.AccountInfo2;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import coupon.CouponListResponse;
import coupon.CouponProtocol;
import feature.flags.FeatureFlags;
import com.tencent.belnonor.file.Caller;
import file.FileSizeUtils;
import file.conversion.ConversionLauncher;
import file.conversion.ConversionState;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;
import file.localpath.PathResolver;
import com.tencent.belnonor.file.ui.cloud.CloudFragment;
import com.tencent.qqpim.file.ui.fileconversion.VipStatusChecker;
import com.tencent.belnonor.file.ui.fileconversion.vipdialog.FileConversionLimitVipDialog;
import com.tencent.belnonor.filescanner.FileExtensions;
import fileicon.FileIconHelper;
import com.tencent.belnonor.permission.PermissionRequest;
import storage.StorageInfo;
import storage.StorageManager2;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.NetworkChecker;
import login.LoginHelper;
import callback.ActivityCallback;
import app.report2.SoftUseUploadController;

/**
 * 外部分享文件转换页面
 */

public class FileOuterShareConversionActivity extends FragmentActivity implements View.OnClickListener {
    private LinearLayout outerFileLayout;
    private ImageView outerFileIcon;
    private TextView outerFileNameView;
    private TextView outerFileSizeView;
    private ImageView backButton;

    /**
     * Local path resolved from the shared URI; it stays null until handleSharedIntent runs, and
     * startConversion returns at once while it is null.
     */
    private String filePath;
    /**
     * Category code set by detectFileType: 1 word, 2 spreadsheet, 3 presentation, 4 PDF, and 5 to
     * 10 for the remaining checks and the fallback. It is 0 until detected, which matches no case
     * in updateConversionViews or the to-PDF tile handler.
     */
    private int fileType;

    /**
     * Container of the PDF-to-other-format tiles, made visible only for fileType 4.
     */
    private LinearLayout conversionTypesLayout;
    private RelativeLayout wordTypeLayout;
    private RelativeLayout pptTypeLayout;
    private RelativeLayout excelTypeLayout;
    private RelativeLayout longImageTypeLayout;
    private RelativeLayout imagesTypeLayout;

    private ImageView pdfConversionIcon;
    /**
     * Single to-PDF tile shown for fileType 1 to 3; its icon is swapped per type in
     * updateConversionViews.
     */
    private RelativeLayout pdfConversionLayout;


    /**
     * Assigned inside a main-thread runnable in showLoadingDialog, so it can still be null when
     * dismissLoadingDialog runs; the null check there covers that.
     */
    private LoadingDialog loadingDialog;
    /**
     * Conversion code picked by the tapped tile. -1 means none picked yet; while it is negative,
     * startConversion skips the coupon query and the launch, for example when an account change
     * arrives before any tap.
     */
    private int conversionType = -1;
    private Dialog loginDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_conversion_entry);
        StatusBarUtil.setStatusBarMode(this, true);
        // Registered before the feature-flag check so every creation path, including the early
        // finish, is paired with the unregister in onDestroy. Because the subscriber is sticky, an
        // AccountChangedEvent that was already posted can reach onReceiveEvent before any file is
        // resolved; startConversion then stops at the null filePath check.
        EventBus.getDefault().register(this);
        // Views are bound before the flag check and before the intent is read, because
        // handleSharedIntent and updateConversionViews write into them.
        initViews();
        // With the file feature off, the home activity is brought forward with CLEAR_TOP, this
        // screen closes and the rest of setup is skipped.
        if(!FeatureFlags.enabled){
            Intent intent = new Intent();
            intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            ToastHelper.showToast("5.0以下系统暂不支持文件模块");
            return;
        }
        VipStatusChecker.refreshVipStatus();

        StatusBarUtil.setStatusBarMode(this, true);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));

        SoftUseUploadController.reportCount(37454, false);

        // 检查用户隐私政策授权
        if (!PrivacyDialogActivity.hasAllowed()) {
            // The consent screen is started for a result; onActivityResult continues setup when it
            // returns.
            PrivacyDialogActivity.jumpToMeWithResult(this);

        } else {
            permissionCheck("文件转换功能需要开启存储权限，否则无法处理");
            // Static flag read outside this class; it is raised only after consent is confirmed,
            // on this path or the onActivityResult path.
            ConversionState.callerReady = true;
        }
    }


    //检查到后处理二次操作
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the consent screen's result code is handled. Consent is re-read rather than
        // inferred from the result code, and refusal closes this screen.
        if (resultCode == PrivacyDialogActivity.RESULT_CODE) {
            if (PrivacyDialogActivity.hasAllowed()) {
                permissionCheck("文件转换功能需要开启存储权限，否则无法处理");
                ConversionState.callerReady = true;
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate, which runs on every creation path.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread after an account change, such as a login started from
     * showLoginDialog. It refreshes storage info first so that the VIP level read in
     * startConversion belongs to the new account, then retries with the stored conversionType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveEvent(AccountChangedEvent event) {
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                startConversion();
            }
        });
    }

    /**
     * Reads only an ACTION_SEND intent carrying ClipData, on API 16 and above; for any other
     * intent no file is set and later startConversion calls return early.
     */
    private void handleSharedIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Build.VERSION.SDK_INT >= 16 && Intent.ACTION_SEND.equals(action)) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                // Only the first shared item is used; any further items are ignored.
                Uri uri = clipData.getItemAt(0).getUri();
                filePath = PathResolver.resolvePath(this, uri);
                Log.i("FileOuterTag", "ShareConversion filePath: " + filePath);

                //信息设置
                File file = new File(filePath);
                // Name and size are shown before detectFileType checks that the file exists; a
                // missing file then closes the screen.
                String fileSize = FileSizeUtils.formatSize(file.length());
                String fileName = file.getName();

                //外部文件信息
                FileIconHelper.setFileIcon(outerFileIcon, fileName);
                outerFileNameView.setText(fileName);
                outerFileSizeView.setText(fileSize);


                //文件类型检测
                detectFileType(filePath);
                // fileType must be set first, because updateConversionViews switches on it.
                updateConversionViews();
            }
        }
    }

    /**
     * Maps the file name to fileType by testing the extension helpers in a fixed order, and the
     * first match wins. A name accepted by two helpers therefore gets the earlier code: if
     * isWordDoc accepts report.docx, it gets 1 and the to-PDF tile. A name matching nothing gets
     * 10.
     */
    private void detectFileType(String filePath) {
        File file = new File(filePath);
        // A path that does not point to an existing file closes the screen and leaves fileType
        // unchanged.
        if (!file.exists()) {
            finish();
            return;
        }

        if (FileExtensions.isWordDoc(file.getName())) {
            fileType = 1;
        } else if (FileExtensions.isSpreadsheet(file.getName())) {
            fileType = 2;
        } else if (FileExtensions.isPresentation(file.getName())) {
            fileType = 3;
        } else if (FileExtensions.isPdf(file.getName())) {
            fileType = 4;
        } else if (FileExtensions.isText(file.getName())) {
            fileType = 5;
        } else if (FileExtensions.isArchive(file.getName())) {
            fileType = 6;
        } else if (FileExtensions.isAudio(file.getName())) {
            fileType = 7;
        } else if (FileExtensions.isMindMap(file.getName())) {
            fileType = 8;
        } else if (FileExtensions.isApk(file.getName())) {
            fileType = 9;
        } else {
            fileType = 10;
        }
    }

    private void updateConversionViews() {
        // Types 1 to 3 show the single to-PDF tile with a matching icon and hide the PDF tiles;
        // type 4 does the reverse. Any other type leaves both layouts as the layout file sets
        // them.
        switch (fileType) {
            case 1:
                //word
                //显示word转pdf按钮
                pdfConversionLayout.setVisibility(View.VISIBLE);
                conversionTypesLayout.setVisibility(View.GONE);
                pdfConversionIcon.setImageResource(R.drawable.wordtopdf);
                break;
            case 2:
                //Excel
                pdfConversionLayout.setVisibility(View.VISIBLE);
                conversionTypesLayout.setVisibility(View.GONE);
                pdfConversionIcon.setImageResource(R.drawable.exceltopdf);
                break;
            case 3:
                //ppt
                pdfConversionLayout.setVisibility(View.VISIBLE);
                conversionTypesLayout.setVisibility(View.GONE);
                pdfConversionIcon.setImageResource(R.drawable.ppttopdf);
                break;
            case 4:
                //pdf
                pdfConversionLayout.setVisibility(View.GONE);
                conversionTypesLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views and routes all tiles and the back button to onClick.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.activity_filedetail_back);

        conversionTypesLayout = (LinearLayout) findViewById(R.id.ll_layout_conversion_types);
        wordTypeLayout = (RelativeLayout) findViewById(R.id.rl_conversion_type_word);
        pptTypeLayout = (RelativeLayout) findViewById(R.id.rl_conversion_type_ppt);
        excelTypeLayout = (RelativeLayout) findViewById(R.id.rl_conversion_type_excel);
        longImageTypeLayout = (RelativeLayout) findViewById(R.id.rl_conversion_type_long_image);
        imagesTypeLayout = (RelativeLayout) findViewById(R.id.rl_conversion_type_images);

        outerFileLayout = (LinearLayout) findViewById(R.id.rl_outer_conversion_file);
        outerFileIcon = (ImageView) findViewById(R.id.iv_outer_file_icon);
        outerFileNameView = (TextView) findViewById(R.id.tv_outer_file_name);
        outerFileSizeView = (TextView) findViewById(R.id.tv_outer_file_size);

        pdfConversionLayout = (RelativeLayout) findViewById(R.id.rl_conversion_pdf);


        wordTypeLayout.setOnClickListener(this);
        pptTypeLayout.setOnClickListener(this);
        excelTypeLayout.setOnClickListener(this);
        longImageTypeLayout.setOnClickListener(this);
        imagesTypeLayout.setOnClickListener(this);
        pdfConversionLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Bound after the listeners are set; it is first used by updateConversionViews, which runs
        // later from handleSharedIntent.
        pdfConversionIcon = (ImageView) findViewById(R.id.iv_conversion_pdf);
    }

    @Override
    public void onClick(View view) {
        // Back finishes this screen and then calls Caller.initModule with it, the same as
        // onBackPressed.
        if (view.getId() == R.id.activity_filedetail_back) {
            finish();
            (new Caller()).initModule(this);

        } else if (view.getId() == R.id.rl_conversion_type_word) {
            SoftUseUploadController.reportCount(37461, false);
            // Tile codes are word 0, excel 1, ppt 2, images 7 and long image 8; each is passed
            // unchanged to ConversionLauncher or to the limit dialog.
            conversionType = 0;
            startConversion();

        } else if (view.getId() == R.id.rl_conversion_type_ppt) {
            conversionType = 2;
            SoftUseUploadController.reportCount(37461, false);
            startConversion();

        } else if (view.getId() == R.id.rl_conversion_type_excel) {
            conversionType = 1;
            SoftUseUploadController.reportCount(37461, false);
            startConversion();

        } else if (view.getId() == R.id.rl_conversion_type_long_image) {
            conversionType = 8;
            SoftUseUploadController.reportCount(37461, false);
            startConversion();

        } else if (view.getId() == R.id.rl_conversion_type_images) {
            conversionType = 7;
            SoftUseUploadController.reportCount(37461, false);
            startConversion();

        } else if (view.getId() == R.id.rl_conversion_pdf) {
            SoftUseUploadController.reportCount(37461, false);
            // The to-PDF tile derives its code from fileType: word 1 gives 4, spreadsheet 2 gives
            // 5 and presentation 3 gives 6. Any other type sets nothing and starts nothing.
            if (fileType == 1) {
                //word
                conversionType = 4;
                startConversion();
            } else if (fileType == 3) {
                //ppt
                conversionType = 6;
                startConversion();
            } else if (fileType == 2) {
                //excel
                conversionType = 5;
                startConversion();
            }
        }
    }

    /**
     * 1.判断用户是否登录
     * 2.执行文件转换操作
     */
    private void startConversion() {
        // Checks run in order: a resolved file, network, a supported file kind, then login. Each
        // failure ends in a toast or the login dialog, with no conversion.
        if (filePath == null) {
            return;
        }
        String fileName = new File(filePath).getName();

        if (!NetworkChecker.isNetworkAvailable(this)) {
            ToastHelper.showToast("请检查网络后重试");
            return;
        }
        // Accepts PDF, document, spreadsheet and presentation names by the FileExtensions helpers;
        // this test is independent of fileType.
        if (!FileExtensions.isPdf(fileName) && !FileExtensions.isDocument(fileName)
                && !FileExtensions.isSpreadsheet(fileName) && !FileExtensions.isPresentation(fileName)) {
            ToastHelper.showToast("暂不支持此文件类型格式转换");
            return;
        }

        // If not logged in, the login dialog is shown whatever conversionType holds; the login
        // callback and the account event both call back into this method.
        if (!AccountInfo2.getInstance().isLogined()) {
            showLoginDialog();
        } else if (conversionType >= 0) {
            showLoadingDialog();

            // 查询券列表
            CouponProtocol.getCouponList(new CouponProtocol.CouponListCallback() {
                @Override
                public void onSuccess(CouponListResponse response) {
                    ArrayList list = new ArrayList<>();
                    if (!CollectionUtils.isCollectionEmpty(response.records)) {
                        for (int i = 0; i < response.records.size(); i++) {
                            if (response.records.get(i).couponKind == 120001) {
                                list.add(response.records.get(i));
                            }
                        }
                    }

                    // The result decision and all dialog work are posted to the main thread.
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isUnUsedCoupon = !CollectionUtils.isCollectionEmpty(list);
                            StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
                            boolean isVip = true;
                            // Missing storage info counts as non-VIP, the same as the NORMAL
                            // level.
                            if (storageInfo == null || storageInfo.vipLevel == StorageInfo.VipLevel.NORMAL) {
                                isVip = false;
                            }

                            // The loading dialog closes before either the limit dialog or the
                            // launch.
                            dismissLoadingDialog();
                            if (!isVip && isUnUsedCoupon) {
                                // 有未使用的券且不是vip
                                showVipLimitDialog(FileOuterShareConversionActivity.this, filePath, conversionType, ConversionLauncher.EntryPoint.FROM_OUTER);
                            } else {
                                ConversionLauncher.launchFromPath(conversionType, filePath, FileOuterShareConversionActivity.this,
                                        ConversionLauncher.EntryPoint.FROM_OUTER);
                            }
                        }
                    });
                }

                @Override
                public void onError(int errorCode) {
                    // On failure only the loading dialog closes: no toast, no launch.
                    dismissLoadingDialog();
                }
            });

        }
    }


    /**
     * The builder is prepared on the calling thread, while creation and show happen in a
     * main-thread runnable. The dialog is assigned before the finishing check, so it can exist
     * without being shown; dismissLoadingDialog handles that through isShowing.
     */
    private void showLoadingDialog() {
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudFragment.class);
        builder.setMessage(getString(R.string.str_file_loading)).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = (LoadingDialog) builder.create(3);
                if (FileOuterShareConversionActivity.this.isFinishing()) {
                    return;
                }
                loadingDialog.show();
            }
        });
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * vip限制弹出
     */
    private void showVipLimitDialog(Activity activity, String path, int conversionType, final ConversionLauncher.EntryPoint entryPoint) {
        // Wraps the path and code in a ConversionItem and opens the limit dialog with the
        // VIP_DIALOG entry point. The entryPoint argument only decides whether a report is sent
        // before the membership jump.
        ConversionItem item = new ConversionItem(conversionType, new File(path));
        FileConversionLimitVipDialog dialog = new FileConversionLimitVipDialog(activity, item, item.type,
                ConversionLauncher.EntryPoint.VIP_DIALOG, new FileConversionLimitVipDialog.JumpVipListener() {
            @Override
            public void onBeforeJump() {
                // 外部链接弹框的会员按钮
                if (entryPoint == ConversionLauncher.EntryPoint.FROM_OUTER) {
                    SoftUseUploadController.reportCount(37463, false);
                }
            }

            @Override
            public void onAfterJump() {

            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen and then calls Caller.initModule with it, matching the back button
        // in onClick.
        finish();
        (new Caller()).initModule(this);
    }

    private void showLoginDialog() {
        // Skipped while the activity is finishing, so no dialog is attached to a closing screen.
        if (!isFinishing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, FileOuterShareConversionActivity.class);
            builder.setMessage("格式转换请先登录").setTitle("登录提示").setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // When login returns, the conversion is retried with the current
                    // conversionType, and the returned activity is finished if the account is now
                    // logged in. A null or finishing activity stops both steps.
                    LoginHelper.getInstance().login(FileOuterShareConversionActivity.this, new ActivityCallback() {
                        @Override
                        public void run(Activity activity) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            startConversion();

                            if (AccountInfo2.getInstance().isLogined()) {
                                activity.finish();
                            }
                        }
                    });
                }
            });
            loginDialog = builder.create(1);
            loginDialog.setCancelable(true);
            loginDialog.show();
        }
    }

    public void permissionCheck(String failDesc) {
        // Below Android 6, storage permission is granted at install, so the intent is handled
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // android 6以下直接进入
            handleSharedIntent();
        } else {
            // android 6以上检查权限
            int permission = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            // A request is made only on an explicit denial; a granted permission goes straight to
            // handleSharedIntent. Refusing the request shows a toast and closes the screen.
            if (permission == PermissionChecker.PERMISSION_DENIED) {
                new PermissionRequest.PermissionRequestBuilder()
                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .with(this)
                        .rationaleTips(failDesc)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                handleSharedIntent();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                ToastHelper.showToast("权限未开启，功能无法使用");
                                finish();
                            }
                        })
                        .build()
                        .request();
            } else {
                handleSharedIntent();
            }
        }
    }
}
