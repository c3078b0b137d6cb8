/*
 * Drives the share flow for a selection of cloud or local files. A public share call stores the
 * files, whether they are local and the source type in fields, then opens a bottom sheet whose
 * buttons read those fields when tapped. Local shares first require login and a storage check by
 * VipStorageUtils; without enough storage they go straight to ShareDialogHelper. In the sheet, the
 * direct-share button shares through ShareProtocolSender and shareMiniProgram or hands local files
 * to UploadAndShareProcessActivity. The other button uses ShareDialogHelper, or hands cloud files
 * to DownloadAndShareProcessActivity.
 */
package com.tencent.belnonor.file.ui.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.cloud.model.ItemInfo;
import app.filesearch.BackupManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.fileconversion.filetask.ConversionFileUtils;
import com.tencent.belnonor.file.ui.local.LabelBitmapHelper;
import com.tencent.belnonor.file.ui.local.WechatMiniProgramJump;
import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;
import app.share.ShareDialogHelper;
import app.util4.CollectionUtils;
import app.util4.ToastHelper;
import file.FileSizeUtils;
import file.VipStorageUtils;

public class ShareManager {
    /**
     * After shareCloudFiles this field refers to the caller's own list, and a later shareCloudFile
     * then clears and refills that same list object.
     */
    private ArrayList<CloudFileInfo> cloudFiles = new ArrayList<>();
    private ArrayList<LocalFileInfo> localFiles = new ArrayList<>();
    private boolean isLocalShare;
    /**
     * Passed on unchanged to ShareDialogHelper and DownloadAndShareProcessActivity; this class
     * never reads its value.
     */
    private int sourceType;

    public void shareCloudFile(Context context, int sourceType, CloudFileInfo info) {
        // The single file replaces any earlier selection inside the existing list object.
        cloudFiles.clear();
        cloudFiles.add(info);
        isLocalShare = false;
        this.sourceType = sourceType;
        showShareSheet(context);
    }

    public void shareLocalFile(final Activity activity, final int sourceType, final LocalFileInfo fileInfo) {
        // Without a login, the share is run again after login and this call returns
        // without touching the fields. Cancelling the login does nothing.
        if (!AccountApiProvider.getAccount().isLogined()) {
            showLoginDialog(activity, new LoginCallback() {
                @Override
                public void onLogin() {
                    shareLocalFile(activity, sourceType, fileInfo);
                }

                @Override
                public void onLoginCancel() {

                }
            });
            return;
        }
        localFiles.clear();
        localFiles.add(fileInfo);
        isLocalShare = true;
        this.sourceType = sourceType;
        // Sums the sizes of localFiles via isWithinShareLimit. Only when hasEnoughStorage passes
        // is the sheet shown; otherwise the files go straight to ShareDialogHelper.
        if (isWithinShareLimit()) {
            showShareSheet(activity);
        } else if (!CollectionUtils.isCollectionEmpty(localFiles)) {
            ShareDialogHelper.getInstance().shareLocalFiles(activity, sourceType, localFiles);
        }
    }

    public void shareCloudFiles(Context context, int sourceType, ArrayList<CloudFileInfo> files) {
        // Any list with more than one file is refused with a toast before the fields change, so
        // the previous selection stays in place.
        if (files.size() > 1) {
            ToastHelper.showToast("暂不支持多文件分享");
            return;
        }
        if (files.size() > 50) {
            ToastHelper.showToast("最大分享数不能超过50个");
            return;
        }
        // Stores the caller's list itself, not a copy.
        cloudFiles = files;
        isLocalShare = false;
        this.sourceType = sourceType;
        showShareSheet(context);
    }

    public void shareLocalFiles(final Activity activity, final int sourceType, final ArrayList<LocalFileInfo> localFiles) {
        if (!AccountApiProvider.getAccount().isLogined()) {
            showLoginDialog(activity, new LoginCallback() {
                @Override
                public void onLogin() {
                    shareLocalFiles(activity, sourceType, localFiles);
                }

                @Override
                public void onLoginCancel() {
                }
            });
            return;
        }
        // The login check comes before the size checks, so a logged-out user with several files
        // sees the login dialog first and gets the toast only after logging in.
        if (localFiles.size() > 1) {
            ToastHelper.showToast("暂不支持多文件分享");
            return;
        }

        if (localFiles.size() > 50) {
            ToastHelper.showToast("最大分享数不能超过50个");
            return;
        }
        this.localFiles = localFiles;
        isLocalShare = true;
        this.sourceType = sourceType;
        if (isWithinShareLimit()) {
            showShareSheet(activity);
        } else if (!CollectionUtils.isCollectionEmpty(localFiles)) {
            ShareDialogHelper.getInstance().shareLocalFiles(activity, sourceType, localFiles);
        }
    }

    private void showLoginDialog(Activity activity, final LoginCallback callback) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setSecondaryMessage("立即登录,畅享更多分享方式")
                .setMessage("登录提示")
                .setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Login is handed to BackupManager.handleFlowWarning. The share is retried
                        // only when it reports logined as true; on false nothing is called back.
                        BackupManager.getInstance().handleFlowWarning(activity, new BackupManager.ResultListener() {
                            @Override
                            public void onResult(boolean logined) {
                                if (logined && callback!=null){
                                    callback.onLogin();
                                }
                            }
                        });
                    }
                });
        Dialog dialog = builder.create(1);
        // A back press or outside tap fires onLoginCancel through the listener set below. The
        // positive button dismisses rather than cancels, so it does not fire it.
        dialog.setCancelable(true);
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback!=null){
                    callback.onLoginCancel();
                }
            }
        });
    }

    private void showShareSheet(Context context) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        // Inflated without a parent so the BottomSheetDialog supplies the container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_sheet, null, false);
        dialog.setContentView(view);

        // Must follow setContentView, because bindSheetActions reads the view's parent and the
        // window's bottom_sheet view, which exist only once content is set.
        bindSheetActions(context, view, dialog);

        dialog.show();
    }

    private boolean isWithinShareLimit() {
        long fileSize = 0L;
        // Only localFiles is summed, so the check reflects local shares; e.g. sizes 300 and 200
        // are checked as 500.
        for (LocalFileInfo fileInfo : localFiles) {
            fileSize += fileInfo.size;
        }
        return VipStorageUtils.hasEnoughStorage(fileSize);
    }

    private void bindSheetActions(final Context context, View view, final BottomSheetDialog dialog) {
        LinearLayout weChatLayout = view.findViewById(R.id.share_wechat);
        LinearLayout moreLayout = view.findViewById(R.id.share_more);
        TextView cancelButton = view.findViewById(R.id.share_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Swiping the sheet hidden dismisses the dialog and puts the behavior back to collapsed.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dialog.dismiss();
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });
        View bottomSheet = dialog.getWindow().findViewById(R.id.bottom_sheet);
        // Clears the default sheet background so the inflated layout's own background shows.
        bottomSheet.setBackgroundResource(android.R.color.transparent);

        weChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons dismiss the sheet first, then act on the fields as they stand at
                // tap time.
                dialog.dismiss();
                if (isLocalShare) {
                    // Direct sharing happens only when FileCheckHelper.isBackedUp holds for
                    // every local file. The cloud copies are then looked up by unique id.
                    // Otherwise the upload screen runs first.
                    if (ShareFileUtils.allLocalFilesSupported(localFiles)) {
                        List<ItemInfo> itemInfos = ShareFileUtils.findCloudShareItems(localFiles);
                        // Empty when no cloud entry in FileOperateRepo matches a local unique id;
                        // a failure toast is shown instead.
                        if (CollectionUtils.isCollectionEmpty(itemInfos)) {
                            ToastHelper.showToast("拉取分享链接失败");
                            return;
                        }
                        shareToWeChat(itemInfos,context);
                    } else {
                        UploadAndShareProcessActivity.startUploadIfNeed(context, localFiles);
                    }
                } else {
                    // Cloud files are shared at once, with no download or backup check on this
                    // button.
                    final List<ItemInfo> items = ShareFileUtils.toShareItems(cloudFiles);
                    shareToWeChat(items,context);
                }
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isLocalShare) {
                    if (!CollectionUtils.isCollectionEmpty(localFiles)) {
                        ShareDialogHelper.getInstance().shareLocalFiles(context, sourceType, localFiles);
                    }
                } else {
                    // If no cloud file needs a download, ShareDialogHelper shares them as they
                    // are; if any one does, the whole list goes to
                    // DownloadAndShareProcessActivity. An empty list yields false and takes the
                    // download path.
                    if (ShareFileUtils.allCloudFilesUnsupported(cloudFiles)) {
                        ShareDialogHelper.getInstance().shareCloudFiles(context, sourceType, cloudFiles);
                    } else {
                        DownloadAndShareProcessActivity.startDownloadAndShare(context, sourceType, cloudFiles);
                    }
                }
            }
        });
    }

    public void shareToWeChat(final List<ItemInfo> items,final Context context) {
        // The request sends only the first item, while the full items list sets the card's count,
        // size and image.
        ShareProtocolSender.shareFilesToWechat(items, new ShareProtocolSender.ShareCallback() {
            @Override
            public void onSuccess(String shareCode) {
                String nickName = AccountApiProvider.getAccount().getNickname();
                String path = "/pages/from-share/index?code=" + shareCode;
                // The first item's id serves as the shown name and picks the type icon.
                String firstFileName = items.get(0).id;
                int fileTypeIconResId = getFileTypeIcon(firstFileName);
                String displayName = firstFileName;
                // Shorter names are shown when several files are shared
                if (items.size() > 1) {
                    // With several files a name longer than 6 characters is cut, e.g.
                    // "quarterly.xlsx" becomes "quarte..."; a single file is cut after 10, giving
                    // "quarterly....".
                    if (firstFileName.length() > 6) {
                        displayName = firstFileName.substring(0, 6) + "...";
                    }
                } else {
                    if (firstFileName.length() > 10) {
                        displayName = firstFileName.substring(0, 10) + "...";
                    }
                }
                String desc = nickName + "分享给你了" + items.size() + "个文件";
                String fileNameNew = nickName + "分享给你了一个" + ConversionFileUtils.getFileTypeName(items.get(0).id) + "文件";
                // One file gets the type name from ConversionFileUtils.getFileTypeName; several
                // get the item count instead.
                if (items.size() <= 1) {
                    desc = fileNameNew;
                }
                String title = "「" + displayName + "」等文件";
                // Sums the size of all items. LabelBitmapHelper draws name, size, title and icon
                // into the image bytes given to shareMiniProgram.
                String miniProgramSize = FileSizeUtils.formatSize(FileSizeUtils.sumSize(items));
                WechatMiniProgramJump.shareMiniProgram("MINI_PROGRAM_ID_PLACEHOLDER"
                        , path
                        , desc
                        , "", "", ""
                        , LabelBitmapHelper.createImageBytes(context, items, displayName, miniProgramSize, title, fileTypeIconResId), context);
            }

            @Override
            public void onFailure(int retCode) {
                // Every failure code shows the same toast.
                ToastHelper.showToast("拉取分享链接失败");
            }
        });
    }

    private static int getFileTypeIcon(String fileName) {
        // Lower-cased so the extension checks ignore case. Checks run in order, the first match
        // wins, and the default icon covers no match.
        fileName = fileName.toLowerCase();
        int iconId;
        if (FileExtensions.isSpreadsheet(fileName)) {
            iconId = R.drawable.icon_spreadsheet;
        } else if (FileExtensions.isPdf(fileName)) {
            iconId = R.drawable.icon_pdf;
        } else if (FileExtensions.isPresentation(fileName)) {
            iconId = R.drawable.icon_presentation;
        } else if (FileExtensions.isWordDoc(fileName)) {
            iconId = R.drawable.icon_word;
        } else {
            iconId = R.drawable.icon_default;
        }
        return iconId;
    }

    interface LoginCallback {
        void onLogin();

        void onLoginCancel();
    }
}
