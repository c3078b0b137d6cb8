/*
 * Builds a screen of tool shortcuts grouped into five titled blocks, each a ToolBlockView filled
 * from a UsefulToolManager list, and routes taps on them to other screens. When the screen opens
 * it starts a TransferScanner and fetches the tool config, and keeps both in fields for the
 * transfer and gallery handlers to read later. All taps go through one shared listener. It stamps
 * a per-type click time in shared preferences, usually sends a usage count, and then dispatches on
 * the item's type. Several handlers clear a red dot and its preference flag before opening their
 * page, and some ask for permissions or a login first.
 */
package com.tencent.belnonor.ui.home.datatab.usefultool;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.birthdayremind.BirthdayDisplayActivity;
import com.tencent.belnonor.apps.birthdayremind.BirthdayScanActivity;
import com.tencent.belnonor.apps.birthdayremind.SyncBirthdayIntentService;
import com.tencent.belnonor.apps.cleancenter.CleanCenterActivity;
import com.tencent.belnonor.apps.galleryrcmd.ui.GalleryRcmdActivity;
import com.tencent.belnonor.apps.gamereservate.uiv2.GameCenterActivity;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentActivity;
import com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange.MainUI4PreviewContactChangeActivity;
import com.tencent.belnonor.apps.obterel.v3.advbk.AdvancedBackupActivity;
import com.tencent.belnonor.apps.softlock.ui.SoftLockMainActivity;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.qqpim.common.configfile.parse.splash.SplashEntry;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage.FileConversionIntroduceActivity;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.qqyunlogin.ui.BeginScanActivity;
import com.tencent.belnonor.ui.ContactArrangementActivity;
import com.tencent.belnonor.ui.MoreDataSyncActivityV2;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.rcmtransfer.RcmDataParam;
import com.tencent.belnonor.ui.rcmtransfer.RcmTransferFragmentActivity;
import app.gallery.ImageInfo;
import com.tencent.belnonor.ui.syncinit.rcmtransfer.TransferScanner;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;
import account.AccountInfo2;
import ui.adapter.MoreDataAdapter;
import app.answerassistant.AnswerAssistant;
import app.AppContext;
import app.filesearch.BackupManager;
import callback.ActivityCallback;
import common.display.StatusBarUtil2;
import app.report2.SoftUseUploadController;
import gallery.remind.GalleryRemindHelper;
import app.jump.JumpChecker;
import app.jump.JumpDispatcher;
import login.LoginHelper;
import app.moredata.MoreDataItem;
import network.NetworkChecker;
import prefs.SharedPrefsSettings;
import app.config.mainrecommend.MainRecommendConfig;
import app.reddot.RedDotManager;
import app.reddot.TagManager;
import reddot.RedPointManager;

public class MoreToolsActivity extends Activity {
    private AndroidLTopbar topBar;
    private LinearLayout toolsLayout;
    /**
     * Started in initRcmTransfer during onCreate; jump2Transfer reads its images, videos, sizes,
     * time and recommended app when the transfer tool is tapped.
     */
    private TransferScanner rcmTransferHelper;

    /**
     * Stays null until initRcmTransfer runs; jumpToGalleryRcmd reads its entryWording and
     * entryIcon and hands the whole config to the gallery page.
     */
    private MainRecommendConfig toolsConfig = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call, or tools_layout and the top
        // bar would not be found.
        setContentView(R.layout.activity_more_tools);
        toolsLayout = findViewById(R.id.tools_layout);

        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_white));

        initTopBar();
        // Runs after initTopBar; it also fills toolsConfig and starts the transfer scan, which the
        // click handlers depend on.
        initBlocks();


        // Counted once each time the screen is created.
        SoftUseUploadController.reportCount(38334, false);
    }



    private void initTopBar() {
        topBar = findViewById(R.id.top_bar);
        topBar.setStyle(1);

        topBar.setTitleText(R.string.str_more_tools);
        // Back simply finishes this activity, returning to whatever screen opened it.
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Blocks are appended to toolsLayout in call order, so this order is the order on screen:
     * contacts, office, data, recommend, then PDF. The transfer setup runs first, so the scan and
     * the config already exist before any block can be tapped.
     */
    private void initBlocks() {
        initRcmTransfer();
        addContactsBlock();
        addOfficeBlock();
        addDataBlock();
        addRecommendBlock();
        addPdfBlock();
    }

    private void initRcmTransfer() {
        // Scanning starts when the screen opens rather than on tap, so jump2Transfer only has to
        // read results.
        rcmTransferHelper = new TransferScanner(false);
        // Fetched once here, so the gallery handler uses the config as it was when the screen
        // opened.
        toolsConfig = UsefulToolManager.getInstance().getToolConfig();

        rcmTransferHelper.startScan();
    }

    /**
     * Every block method follows the same pattern: a new ToolBlockView, a title, an item list from
     * the manager and the shared listener, added at full width and content height.
     */
    private void addContactsBlock() {
        ToolBlockView view = new ToolBlockView(this);
        view.setTitle(R.string.str_tools_contacts);
        view.setData(UsefulToolManager.getInstance().getContactItems(), itemClickListener);

        toolsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void addOfficeBlock() {
        ToolBlockView view = new ToolBlockView(this);
        view.setTitle(R.string.str_tools_office);
        view.setData(UsefulToolManager.getInstance().getAnswerItems(), itemClickListener);

        toolsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void addDataBlock() {
        ToolBlockView view = new ToolBlockView(this);
        view.setTitle(R.string.str_tools_data);
        view.setData(UsefulToolManager.getInstance().getCleanItems(), itemClickListener);

        toolsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void addRecommendBlock() {
        ToolBlockView view = new ToolBlockView(this);
        view.setTitle(R.string.str_tools_recommend);
        view.setData(UsefulToolManager.getInstance().getBirthdayItems(), itemClickListener);

        toolsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void addPdfBlock() {
        ToolBlockView view = new ToolBlockView(this);
        view.setTitle(R.string.str_tools_pdf);
        view.setData(UsefulToolManager.getInstance().getPdfItems(), itemClickListener);

        toolsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shared by all five blocks, so a tool behaves the same whichever block shows it. It switches
     * on the item type, and only type 9 uses the position, as an index into the recommend config.
     */
    private MoreDataAdapter.ItemActionListener itemClickListener = new MoreDataAdapter.ItemActionListener() {

        @Override
        public void onItemBound(int position, int type) {
        }

        @Override
        public void onClick(int position, int type) {
            // 集中处理每个按钮埋点上报
            SharedPrefsSettings.getInstance().putLong("LAST_TOOLS_CLICK_" + type, System.currentTimeMillis());
            // The click time is saved under LAST_TOOLS_CLICK_ plus the type before the switch, so
            // types with no case here, such as 4, 5 or 7, are still stamped but otherwise do
            // nothing. Type 2 sends no count here because jump2Birthday sends its own.
            switch (type) {
                case 1:
                    SoftUseUploadController.reportCount(38335, false);
                    jump2Contacts();
                    break;
                case 2:
                    jump2Birthday();
                    break;
                case 3:
                    SoftUseUploadController.reportCount(38349, false);
                    jump2Game();
                    break;
                case 6: {
                    SoftUseUploadController.reportCount(38347, false);
                    jump2Transfer();
                    break;
                }
                case 8: {
                    SoftUseUploadController.reportCount(38343, false);
                    jumpToGalleryRcmd();
                    break;
                }
                case 9: {
                    SoftUseUploadController.reportCount(38350, false);
                    // The position, not the type, picks which recommended entry is opened.
                    jump2Rec40517(position);
                    break;
                }
                case 13:
                    SoftUseUploadController.reportCount(38336, false);
                    clickFindBack();
                    break;
                case 14:
                    SoftUseUploadController.reportCount(38345, false);
                    clickSoftlockSwitch();
                    break;
                case 18: {
                    SoftUseUploadController.reportCount(38348, false);
                    jumpToDataManager();
                    break;
                }
                case 19:
                    SoftUseUploadController.reportCount(38344, false);
                    jumpToCleanCenter();
                    break;
                case 21:
                    SoftUseUploadController.reportCount(38340, false);
                    CallIdentActivity.jumpToMe(MoreToolsActivity.this);
                    RedPointManager.getInstance().hideRedPoint(21);
                    SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_ANSWER_HELPER", false);
                    break;
                case 22:
                    SoftUseUploadController.reportCount(38338, false);
                    RedPointManager.getInstance().hideRedPoint(22);
                    ImportAndExportActivity.jumpToMe(MoreToolsActivity.this);
                    SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_CONTACT_IMPORT", false);
                    break;
                case 23: {
                    SoftUseUploadController.reportCount(38341, false);
                    triggerAction();
                    break;
                }
                case 26:
                    SoftUseUploadController.reportCount(38346, false);
                    jumpToAdvancedBackup();
                    break;
                case 27:
                    SoftUseUploadController.reportCount(38339, false);
                    AnswerAssistant.openAnswerAssistant(MoreToolsActivity.this);
                    RedPointManager.getInstance().hideRedPoint(27);
                    SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_ANSWER_ASSISTAN", false);
                    break;
                case 28: {
                    SoftUseUploadController.reportCount(38337, false);
                    jumpToAdvancedSyncWithLogin();
                    break;
                }
                case 29: {
                    SoftUseUploadController.reportCount(38342, false);
                    // Opened by action rather than by class, so whichever activity declares that
                    // action handles it; if none does, startActivity throws.
                    Intent intent = new Intent();
                    intent.setAction("com.tencent.belnonor.img2doc");
                    startActivity(intent);
                    break;
                }
                case 31: {
                    SoftUseUploadController.reportCount(38351, false);
                    // Types 31 to 37 pass 0, 1, 2, 3, 4, 6 and 5 in turn, so types 36 and 37 are
                    // swapped relative to type order.
                    FileConversionIntroduceActivity.jump(MoreToolsActivity.this, 0);
                    break;
                }
                case 32: {
                    SoftUseUploadController.reportCount(38352, false);
                    FileConversionIntroduceActivity.jump(MoreToolsActivity.this, 1);
                    break;
                }
                case 33: {
                    SoftUseUploadController.reportCount(38353, false);
                    FileConversionIntroduceActivity.jump(MoreToolsActivity.this, 2);
                    break;
                }
                case 34: {
                    SoftUseUploadController.reportCount(38354, false);
                    FileConversionIntroduceActivity.jump(MoreToolsActivity.this, 3);
                    break;
                }
                case 35: {
                    SoftUseUploadController.reportCount(38355, false);
                    FileConversionIntroduceActivity.jump(MoreToolsActivity.this, 4);
                    break;
                }
                case 36: {
                    SoftUseUploadController.reportCount(38356, false);
                    FileConversionIntroduceActivity.jump(MoreToolsActivity.this, 6);
                    break;
                }
                case 37: {
                    SoftUseUploadController.reportCount(38357, false);
                    FileConversionIntroduceActivity.jump(MoreToolsActivity.this, 5);
                    break;
                }

            }
        }
    };


    /**
     * 通讯录
     */
    public void jump2Contacts() {
        TagManager.getInstance().setTagUpdated(1000, true);
        startActivity(new Intent(this, ContactArrangementActivity.class));
    }

    /**
     * 恢复原始资料
     */
    public void clickFindBack() {
        Intent intent = new Intent();
        intent.putExtra("IS_FROM_MAINPAGE", true);
        intent.setClass(this, TimemachineAndRecycleFragmentActivity.class);
        startActivity(intent);
    }

    public void jumpToAdvancedSyncWithLogin() {


        // Read and write contacts access is requested first; the login check runs only when both
        // are granted, so a denied request never reaches login.
        new PermissionRequest.PermissionRequestBuilder().permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .with(this).rationaleTips(R.string.str_management_advance_sync_permission_rationale).callback(new PermissionRequest.IPermissionRequestCallback() {
            @Override
            public void onAllowed() {
                // Logged-in users go straight to the preview; everyone else logs in first and
                // continues in onLoginFinished.
                if (!AccountApiProvider.getAccount().isLogined()) {
                    LoginHelper.getInstance().login(MoreToolsActivity.this, activity -> onLoginFinished(activity));
                } else {
                    jumpToPreviewContactChange();
                }
            }

            // The activity handed back may be null. When present it is finished, then the preview
            // is opened from this activity if the user is now logged in.
            private void onLoginFinished(Activity activity) {
                if (activity != null) {
                    activity.finish();
                }
                if (AccountApiProvider.getAccount().isLogined()) {
                    jumpToPreviewContactChange();
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // runOnUiThread runs the toast at once when already on the main thread and
                // otherwise posts it there, so the toast shows whichever thread delivers the
                // denial.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoreToolsActivity.this, R.string.str_default_permission_rationale, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).build().request();

    }


    private void jumpToPreviewContactChange() {
        Intent intent = new Intent();
        intent.setClass(this, MainUI4PreviewContactChangeActivity.class);
        intent.putExtra("PAGE_FROM", 3);
        startActivity(intent);
    }


    /**
     * 你问我答
     */
    private void triggerAction() {
        UsefulToolLauncher.openSurveyPage();
    }

    private void jumpToGalleryRcmd() {
        // Needs a non-null toolsConfig, which initRcmTransfer sets during onCreate.
        SoftUseUploadController.reportStringParams(33376, false, new String[]{toolsConfig.entryWording});
        RedPointManager.getInstance().hideRedPoint(8);
        SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_INSTALL_REC40640", false);
        // The seen-flag key joins the entry wording and the icon, so a config with new wording or
        // a new icon writes under a different key.
        SharedPrefsSettings.getInstance().putBoolean(toolsConfig.entryWording + toolsConfig.entryIcon, false);

        GalleryRemindHelper.setClickEntry();
        String[] permissions;
        // Below Android 10 the phone state permission is added too; the rationale text further
        // down uses the same version test, so the two stay in step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        new PermissionRequest.PermissionRequestBuilder().with(this).permissions(permissions).callback(
                new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        // The gallery page opens on both outcomes; the request only gives the user
                        // a chance to allow access before it appears.
                        GalleryRcmdActivity.jumpToMe(MoreToolsActivity.this, toolsConfig);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        GalleryRcmdActivity.jumpToMe(MoreToolsActivity.this, toolsConfig);
                    }
                }
        ).rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? R.string.str_gallery_rcmd_permission_rationale_for_storage : R.string.str_gallery_rcmd_permission_rationale_for_storager_without_imei).build().request();
    }

    /**
     * 去清理空间
     */
    public void jumpToCleanCenter() {
        RedPointManager.getInstance().hideRedPoint(19);
        // Together with the count sent in onClick, each tap on this tool sends two counts.
        SoftUseUploadController.reportCount(36346, false);
        SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_PHONE_CLEAN", false);
        startActivity(new Intent(this, CleanCenterActivity.class));
    }

    /**
     * 安全设置
     */
    public void clickSoftlockSwitch() {
        // Logged-in users open the lock page from here with jump_src 4; everyone else goes through
        // login first.
        if (AccountInfo2.getInstance().isLogined()) {
            Intent intent = new Intent(this, SoftLockMainActivity.class);
            intent.putExtra("jump_src", 4);
            startActivity(intent);
        } else {
            LoginHelper.getInstance().login(MoreToolsActivity.this, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    // The login flow hands back its own activity; nothing happens if that activity
                    // is missing or already finishing.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (AccountInfo2.getInstance().isLogined()) {
                        Intent intent = new Intent(activity, SoftLockMainActivity.class);
                        intent.putExtra("jump_src", 4);
                        // The lock page is started from the login activity, which is then finished
                        // so it does not stay on the back stack.
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
            });
        }

    }


    private void jumpToAdvancedBackup() {
        startActivity(new Intent(this, AdvancedBackupActivity.class));
    }

    /**
     * 换机助手
     */
    public void jump2Transfer() {
        // This count is sent on every call, before the install check picks a branch.
        SoftUseUploadController.reportCount(33377, false);
        LocalAppScanner ls = new LocalAppScanner(AppContext.context);
        String packageName = "com.tencent.transfer";
        // If the transfer app is installed, the user is offered the chance to open it; otherwise
        // the recommendation page is built from the scan results.
        if (ls.isPackageInstalled(packageName)) {

            SoftUseUploadController.reportCount(36464, false);
            showTransferDialog(R.string.str_file_exit_wait_title, R.string.str_transmit_dialog_message);

        } else {
            //加载换机助手推荐内容页面
            Intent intent = new Intent(this, RcmTransferFragmentActivity.class);


            RcmDataParam param = new RcmDataParam();

            // Values are read from the scanner at tap time, so they hold whatever the scan started
            // in onCreate has found by then.
            param.time = rcmTransferHelper.getCappedTime();
            param.imageSize = rcmTransferHelper.getImageTotalSize();

            List<ImageInfo> list = rcmTransferHelper.getImages();
            List<ImageInfo> listV = rcmTransferHelper.getVideos();


            param.imageList = new ArrayList<>();
            if (list != null) {
                // The count is checked after each add, so at most 51 paths are copied; a list of
                // 200 images yields 51 entries.
                int i = 0;
                for (ImageInfo imageInfos : list) {
                    i++;
                    param.imageList.add(imageInfos.path);
                    if (i > 50) {
                        break;
                    }
                }
            }

            // Videos use the same cap of 51 paths as images.
            param.videoList = new ArrayList<>();
            if (listV != null) {
                int i = 0;
                for (ImageInfo imageInfos : listV) {
                    i++;
                    param.videoList.add(imageInfos.path);
                    if (i > 50) {
                        break;
                    }
                }
            }
            param.videoSize = rcmTransferHelper.getVideoTotalSize();

            param.appInfo = rcmTransferHelper.getRecommendApp();

            Bundle b = new Bundle();
            b.setClassLoader(RcmDataParam.class.getClassLoader());
            b.putParcelable("PARAM", param);

            intent.putExtras(b);
            // If starting with the parameter bundle throws, the page is started again with no
            // extras, so the user still reaches it, only without scan data.
            try {
                startActivity(intent);
            } catch (Throwable t) {
                t.printStackTrace();
                intent = new Intent(this, RcmTransferFragmentActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * tip_id becomes the main message and detail_id the secondary one.
     */
    private void showTransferDialog(int tip_id, int detail_id) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, BackupManager.class);
        builder.setSecondaryMessageRes(detail_id).setMessageRes(tip_id).setPositiveButtonRes(R.string.str_confirm_transmit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The shown flag is set only after startActivity returns; any exception
                        // while launching shows a toast and leaves the flag unchanged.
                        try {
                            Intent i = getPackageManager().getLaunchIntentForPackage("com.tencent.transfer");
                            startActivity(i);
                            SharedPrefsSettings.getInstance().putBoolean("HAD_SHOW_REMIND_TRANSFER_BEFORE", true);
                        } catch (Exception e) {
                            Toast.makeText(AppContext.context, "打开换机助手失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButtonRes(R.string.str_cancel_transmit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        Dialog dialog = builder.create(2);
        dialog.show();
    }

    private void jumpToDataManager() {
        RedPointManager.getInstance().hideRedPoint(18);
        SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_DATA_MANAGER", false);
        SoftUseUploadController.reportCount(36236, false);

        // Records when the cloud data entry was last opened, in milliseconds since the epoch.
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_SHOW_CLOUD_DATA", System.currentTimeMillis());

        Intent intent = new Intent();
        intent.setClass(MoreToolsActivity.this, BeginScanActivity.class);
        intent.putExtra(BeginScanActivity.JUMP_FROM, BeginScanActivity.GRID_MANAGEMENT);
        startActivity(intent);
    }


    /**
     * 生日
     */
    public void jump2Birthday() {
        SoftUseUploadController.reportCount(38360, false);
        RedDotManager.getInstance().setBannerDisplayRedDot(true);
        // The sync service starts on every tap, before either page opens.
        SyncBirthdayIntentService.start(AppContext.context);

        Intent intent = new Intent();
        // B_H_D marks the first visit: the first tap sets it and opens the scan page, and later
        // taps open the display page.
        if (SharedPrefsSettings.getInstance().getBoolean("B_H_D", false)) {
            intent.setClass(AppContext.context, BirthdayDisplayActivity.class);
        } else {
            SharedPrefsSettings.getInstance().putBoolean("B_H_D", true);
            intent.setClass(AppContext.context, BirthdayScanActivity.class);
        }
        startActivity(intent);
    }


    /**
     * 游戏中心
     */
    public void jump2Game() {
        startActivity(new Intent(this, GameCenterActivity.class));
    }

    public void jump2Rec40517(int position) {
        // The red dot and its flag are cleared before the null check, so they are cleared even
        // when the position has no config item.
        RedPointManager.getInstance().hideRedPoint(9);
        SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_REC40517", false);
        MoreDataItem item = UsefulToolManager.getInstance().getRecommendConfig(position);
        if (item == null) {
            return;
        }
        SoftUseUploadController.reportStringParams(33388, false, new String[]{item.title});
        // A per-item seen flag keyed by title plus icon URL, so a changed title or icon uses a new
        // key.
        SharedPrefsSettings.getInstance().putBoolean("MORE_TOOLS_" + item.title + item.iconUrl, false);
        // Type 0 opens a web page, 2 a native module and 5 a confirm dialog; any other type ends
        // after the report and the flag.
        switch (item.type) {
            case 0: {
                handleH5Click(item.jumpTo);
                break;
            }

            case 2: {
                handleNativeClick(item.jumpTo);
                break;

            }
            case 5: {
                // 微信小程序
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, MoreToolsActivity.class);
                builder.setMessageRes(R.string.soft_download_reminder_title).setSecondaryMessageRes(R.string.str_open_miniprogram).setPositiveButtonRes(R.string.str_OK,
                        (dialog, which) -> onMiniProgramConfirm(item, dialog, which)).setNegativeButtonRes(R.string.str_cancel, (dialog, which) -> onMiniProgramCancel(dialog, which)).setOnCancelListener((DialogInterface.OnCancelListener) DialogInterface::dismiss);
                builder.setCancelable(true);
                Dialog dialog = builder.create(2);
                dialog.show();
            }
        }
    }

    /**
     * Static, so it works only from the item passed in; the jump info is parsed when confirm is
     * pressed, not when the dialog opens.
     */
    private static void onMiniProgramConfirm(MoreDataItem item, DialogInterface dialog, int which) {
        JumpDispatcher.dispatch(JumpChecker.parseJumpInfo(item));
        dialog.dismiss();
    }


    private static void onMiniProgramCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    public void handleH5Click(String jumpData) {
        // The network is checked before the link, so an offline user sees a toast even for a blank
        // link; a blank link while online is dropped silently.
        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtil.isBlank(jumpData)) {
            return;
        }


        JumpRouter.jumpToSecureUrl(jumpData, MoreDataSyncActivityV2.class.getCanonicalName());

    }

    /**
     * Parses jumpData made of segments separated by ";". For example,
     * "_module=m;_params=a=1&b=2;_action=go" gives module "m", params "a=1;b=2" and action "go".
     * Segments with other prefixes are ignored, and a repeated key keeps its last value.
     */
    public static void handleNativeClick(String jumpData) {
        // 去除open page 外的参数&_module={module}&_action={action}
        if (StringUtil.isBlank(jumpData)) {
            // not handle
            return ;
        }

        String module = null;
        String params = null;
        String action = null;
        boolean skip = StringUtil.isBlank(jumpData);
        if (!skip) {
            String[] tmp;
            tmp = jumpData.split(";");
            if (tmp.length > 0) {
                for (String data : tmp) {
                    if (StringUtil.isBlank(data)) {
                        continue;
                    }

                    if (data.startsWith("_module=")) {
                        // replace removes every occurrence of the prefix text, not only the
                        // leading one.
                        module = data.replace("_module=", "");
                        continue;
                    }

                    if (data.startsWith("_params=")) {
                        // Each & becomes ; so params reach the router separated by semicolons.
                        params = data.replace("_params=", "").replaceAll("&", ";");
                        continue;
                    }

                    if (data.startsWith("_action=")) {
                        action = data.replace("_action=", "");
                        continue;
                    }
                }
            }
        }

        // Only the module is required; params and action may still be null when passed on.
        if (!StringUtil.isBlank(module)) {
            JumpRouter.jumpToModel(module, params, action, SplashEntry.class.getCanonicalName());
        }

    }

}
