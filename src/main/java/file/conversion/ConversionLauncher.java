/*
 * Routes a local or cloud file into a conversion job. Both public launch methods wrap the source
 * in a ConversionItem and pass it to dispatch. dispatch either asks which picture output to make,
 * or checks the network, mobile data and login. startConversion applies the VIP gate,
 * mapTypeAndConvert rewrites item.type from a raw file type to a target type, and runConversion
 * submits the item, opens the progress page, finishes the calling activity and reports the entry
 * point. The item is changed in place as it moves along.
 */
package file.conversion;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionManager;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.qqpim.file.ui.fileconversion.VipStatusChecker;
import com.tencent.belnonor.file.ui.fileconversion.fileconverse.FileConverseProgressActivity;
import com.tencent.belnonor.file.ui.fileconversion.fileselect.PictureConversionTypeDialog;
import com.tencent.belnonor.file.ui.fileconversion.vipdialog.FileConversionLimitVipDialog;
import com.tencent.belnonor.ui.dialog.DialogManager;

import model.FileViewCloseEvent;

import network.NetworkChecker;

import app.filesearch.BackupManager;

import app.util4.MainThread2;
import app.util4.ToastHelper;

import account.AccountApiProvider;

import app.report2.SoftUseUploadController;

import file.FileToolConfig;

import prefs.SharedPrefsSettings;

import storage.StorageInfo;
import storage.StorageManager2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Unified conversion launcher.
 */
public class ConversionLauncher {

    /**
     * Records where a conversion was started. It decides whether the file viewer is closed
     * afterwards, whether VIP-dialog reports are sent, which usage count is recorded, and whether
     * the non-storage VIP status is honoured.
     */
    public enum EntryPoint {
        SELECT,
        SEARCH,
        DETAIL,
        FILE_DETAIL,
        VIP_DIALOG,
        FROM_OUTER,
        FROM_TENCENTFILE
    }

    /**
     * Launch a conversion from a local file path.
     */
    public static void launchFromPath(int rawFileType, String path, Activity activity, EntryPoint entryPoint) {
        // new File only wraps the path, so nothing here checks that the file exists.
        ConversionItem item = new ConversionItem(rawFileType, new File(path));
        dispatch(item, activity, entryPoint);
    }

    /**
     * Launch a conversion from a cloud file.
     */
    public static void launchFromCloud(int rawFileType, CloudFileInfo info, Activity activity) {
        ConversionItem item = new ConversionItem(rawFileType, info);
        // Cloud launches always use the cloud-source entry point, so runConversion submits them
        // without starting and closes the file viewer.
        dispatch(item, activity, EntryPoint.FROM_TENCENTFILE);
    }

    /**
     * Dispatch based on file type. All callers use this.
     */
    private static void dispatch(final ConversionItem item, final Activity activity, final EntryPoint entryPoint) {
        final boolean hasNetwork = NetworkChecker.isNetworkAvailable(activity);
        // This is true only when a connection exists and its type is not WIFI. With no network it
        // is false and the toast branch runs.
        final boolean isMobileNet = hasNetwork && NetworkUtil.getNetworkType() != NetworkType.WIFI;

        // Type 3 skips the network, login and VIP checks and mapTypeAndConvert. The bottom
        // dialog's choice sets the target type directly, 100 or 11, and calls runConversion.
        if (item.type == 3) {
            PictureConversionTypeDialog dialog = new PictureConversionTypeDialog(activity, new PictureConversionTypeDialog.PictureTypeListener() {
                @Override
                public void onLongPictureChosen() {
                    item.type = 100;
                    runConversion(item, activity, entryPoint);
                }

                @Override
                public void onSinglePictureChosen() {
                    item.type = 11;
                    runConversion(item, activity, entryPoint);
                }
            });
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        } else if (hasNetwork) {
            if (isMobileNet) {
                // On a non-WIFI connection the user must confirm data use first. Confirming leads
                // to the same login check as the WIFI branch, while cancel, back or the negative
                // button only dismiss the dialog, so nothing is converted.
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                builder.setTitle("流量提示");
                builder.setMessage("当前为非WIFI网络，转换将消耗流量");
                builder.setPositiveButton("继续转换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (AccountApiProvider.getAccount().isLogined()) {
                            startConversion(item, activity, entryPoint);
                        } else {
                            showLoginPrompt(item, activity, entryPoint);
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.create(2).show();
            } else if (AccountApiProvider.getAccount().isLogined()) {
                startConversion(item, activity, entryPoint);
            } else {
                showLoginPrompt(item, activity, entryPoint);
            }
        } else {
            // With no network nothing is submitted; only a toast is shown.
            ToastHelper.showToast(activity.getString(R.string.network_unavailable_tip));
        }
    }

    /**
     * Show standard login prompt for unauthenticated users.
     */
    private static void showLoginPrompt(final ConversionItem item, final Activity activity, final EntryPoint entryPoint) {
        // Posted to the main thread and skipped when the activity is finishing, so the dialog is
        // never attached to an activity that is going away.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity, ConversionLauncher.class);
                    dialogBuilder.setMessage(activity.getString(R.string.login_prompt_message))
                            .setTitle(activity.getString(R.string.login_prompt_title))
                            .setPositiveButton(activity.getString(R.string.login_prompt_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The login button passes the same item, activity and entry
                                    // point to BackupManager.startConversion, not to this class's
                                    // startConversion.
                                    BackupManager.getInstance().startConversion(item, activity, entryPoint);
                                }
                            });
                    dialogBuilder.create(1).show();
                }
            }
        });
    }

    /**
     * Start conversion with free/VIP check.
     */
    public static void startConversion(ConversionItem item, Activity activity, EntryPoint entryPoint) {
        // When the banner flag is on, the VIP gate is skipped and the item goes straight to type
        // mapping.
        if (FileToolConfig.isBannerEnabled()) {
            mapTypeAndConvert(item, activity, entryPoint);
        } else {
            // The current time is stored under this key before the VIP check, so it is written
            // whether or not the conversion is allowed.
            SharedPrefsSettings.getInstance().putLong("F_C_L_T", System.currentTimeMillis());
            StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
            // A null storage info counts as not VIP.
            boolean isTXWeiYunVip = storageInfo != null
                    && storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL;
            boolean isMobileVip = VipStatusChecker.isVip();

            // && binds tighter than ||. VIP status from storage info is enough for any entry
            // point, while VipStatusChecker's status counts only when the entry point is not
            // FILE_DETAIL. Example: a user who is VIP only by VipStatusChecker and launches from
            // FILE_DETAIL gets the limit dialog.
            if (isTXWeiYunVip || isMobileVip && entryPoint != EntryPoint.FILE_DETAIL) {
                mapTypeAndConvert(item, activity, entryPoint);
            } else {
                showVipLimit(activity, item, entryPoint);
            }
        }
    }

    /**
     * Show VIP limit dialog for conversion.
     */
    private static void showVipLimit(final Activity activity, final ConversionItem item, final EntryPoint entryPoint) {
        // Only FROM_OUTER launches send reports: once when the limit is shown and again just
        // before the VIP jump.
        if (entryPoint == EntryPoint.FROM_OUTER) {
            SoftUseUploadController.reportCount(37462, false);
        }
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The dialog gets VIP_DIALOG rather than the caller's entry point. The caller's
                // value is used only for the report in onBeforeJump.
                FileConversionLimitVipDialog dialog = new FileConversionLimitVipDialog(activity, item, item.type, EntryPoint.VIP_DIALOG, new FileConversionLimitVipDialog.JumpVipListener() {
                    @Override
                    public void onBeforeJump() {
                        if (entryPoint == EntryPoint.FROM_OUTER) {
                            SoftUseUploadController.reportCount(37463, false);
                        }
                    }

                    @Override
                    public void onAfterJump() {

                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Map raw types to conversion target types and run.
     */
    private static void mapTypeAndConvert(ConversionItem item, Activity activity, EntryPoint entryPoint) {
        // Example: raw 0 becomes 1. Mapping the same item again would turn that 1 into 5, so each
        // item must pass through here only once. Unlisted values such as 3 or 9 fall to default
        // and become 0.
        switch (item.type) {
            case 0: item.type = 1; break;
            case 1: item.type = 5; break;
            case 2: item.type = 8; break;
            case 4: item.type = 12; break;
            case 5: item.type = 13; break;
            case 6: item.type = 14; break;
            case 7: item.type = 11; break;
            case 8: item.type = 100; break;
            default: item.type = 0; break;
        }
        runConversion(item, activity, entryPoint);
    }

    /**
     * Register with manager, jump to progress page, finish source.
     */
    private static void runConversion(ConversionItem item, Activity activity, EntryPoint entryPoint) {
        // Items carrying cloudFileInfo are registered without being started; local items are
        // submitted normally.
        if (item.cloudFileInfo != null) {
            ConversionManager.getInstance().submitWithoutStart(item);
        } else {
            ConversionManager.getInstance().submitItem(item);
        }

        // This is true for FILE_DETAIL, VIP_DIALOG and the cloud-source entry point. The value is
        // passed to the progress page and also triggers a FileViewCloseEvent after the source
        // activity is finished.
        boolean closeFileDetail = entryPoint == EntryPoint.FILE_DETAIL
                || entryPoint == EntryPoint.VIP_DIALOG
                || entryPoint == EntryPoint.FROM_TENCENTFILE;

        // The progress page is started while the source activity is still alive, because that
        // activity is the launching context.
        FileConverseProgressActivity.jump(activity, item, closeFileDetail);

        // TBSX5Activity sources close through their own finishActivity instead of finish().
        if (activity instanceof TBSX5Activity) {
            ((TBSX5Activity) activity).finishActivity();
        } else {
            activity.finish();
        }

        if (closeFileDetail) {
            EventBus.getDefault().post(new FileViewCloseEvent());
        }

        // Report convert entry
        reportEntry(entryPoint);
    }

    /**
     * Only DETAIL, SEARCH and SELECT record a usage count; every other entry point reports nothing
     * here.
     */
    private static void reportEntry(EntryPoint entryPoint) {
        switch (entryPoint) {
            case DETAIL:
                SoftUseUploadController.reportCount(36857, false);
                break;
            case SEARCH:
                SoftUseUploadController.reportCount(36855, false);
                break;
            case SELECT:
                SoftUseUploadController.reportCount(36853, false);
                break;
        }
    }

    /**
     * Check whether a file can be converted.
     */
    public static boolean isConvertibleType(int rawType) {
        // Only raw types 1, 2, 3 and 4 pass. The launch methods in this class do not consult this
        // check themselves.
        return rawType == 1 || rawType == 3 || rawType == 4 || rawType == 2;
    }
}
