/*
 * Decides whether a local document may be opened for online editing, and classifies files by their
 * extension. openFile is the entry gate. It checks login and account type, then checkEditable
 * (network, edit switch, 10 MB cap), then whether the account needs document authorization and how
 * old its login is, and returns an OpenState. The four suffix predicates back canEdit,
 * isWithinSizeLimit, checkEditable and getFileType. getFileType's codes 1, 2, 3, 5 and 10 are the
 * same codes getTypeName turns into names. buildErrorInfo maps transfer result codes to a user
 * message plus a retry flag, and callers reach the class through one lazily created shared
 * instance.
 */
package com.tencent.belnonor.file.ui.tencentfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import account.AccountApiProvider;
import account.AccountInfo2;

import network.NetworkChecker;

import app.AppContext;
import app.callback2.BooleanCallback;
import app.entry.EntrySource;
import app.filesearch.BackupManager;
import app.service.ServiceRegistry;
import app.util4.ToastHelper;

import com.tencent.belnonor.file.ui.cloudfiledetail.CloudFileDetailActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.StringUtil;

import docs.DocManager;

import file.FileToolConfig;

import prefs.SharedPrefsSettings;

import java.io.File;

public class TencentFileHelper {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile TencentFileHelper instance;
    /**
     * Each list is compared with the end of the lowercased path, so entries must stay lowercase
     * for names such as REPORT.XLSX to match.
     */
    private static String[] excelSuffixes = new String[]{"xls", "xlsx", "csv"};
    private static String[] wordSuffixes = new String[]{"doc", "docx"};
    private static String[] textSuffixes = new String[]{"txt", "text"};
    private static String[] pptSuffixes = new String[]{"ppt", "pptx"};


    /**
     * This is a non-static inner class, so code outside it needs a helper instance to build one,
     * as in getInstance().new ErrorInfo(...). showRetry decides whether the caller shows a retry
     * control next to message.
     */
    public class ErrorInfo {

        public String message;
        public boolean showRetry;

        public ErrorInfo(String message, boolean showRetry) {
            this.message = message;
            this.showRetry = showRetry;
        }
    }

    public enum OpenState {
        SUCCESS, // 可以直接打开文档
        FAIL, // 处理过程中失败
        UNAUTHORIZED, // 未进行腾讯文档授权
    }

    /**
     * The unsynchronized first test skips locking once the instance exists. The second test inside
     * the lock stops two threads that both saw null from each creating one.
     */
    public static TencentFileHelper getInstance() {
        if (instance == null) {
            synchronized (TencentFileHelper.class) {
                if (instance == null) {
                    instance = new TencentFileHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns FAIL after it has already shown a login dialog, toast or size dialog. Returns
     * UNAUTHORIZED when authorization is still needed and the login is recent enough, and SUCCESS
     * when no authorization is needed.
     */
    public OpenState openFile(Activity activity, String path, EntrySource from) {
        if (!AccountInfo2.getInstance().isLogined()) {
            BackupManager.getInstance().showLoginDialog(null, "", activity, from);
            return OpenState.FAIL;
        }
        // Account type 2 is rejected with a toast before any file or network check.
        if (AccountApiProvider.getAccount().getAccountType() == 2) {
            ToastHelper.showToast("手机号登录用户暂不支持使用");
            return OpenState.FAIL;
        }
        // File.length() returns 0 for a path that does not exist, so such a path passes the size
        // checks.
        File file = new File(path);
        if (!checkEditable(activity, path, file.length())) {
            return OpenState.FAIL;
        }
        if (DocManager.getInstance().shouldAuthorize(AccountInfo2.getInstance().getAccount())) {
            if (StringUtil.isBlank(AccountInfo2.getInstance().getSecondaryId()) || StringUtil.isBlank(AccountInfo2.getInstance().getOpenId())) {
                // Reports false to the registered BooleanCallback service before asking the user
                // to log in again.
                ServiceRegistry.getInstance().getService(BooleanCallback.class).onResult(false);
                BackupManager.getInstance().showLoginDialog(null, "", activity, from);
                return OpenState.FAIL;
            } else {
                // A missing timestamp defaults to 0. The elapsed time is then the whole current
                // epoch time, so both age checks below force a new login for types 10 and 7.
                long timeMillis = SharedPrefsSettings.getInstance().getLong("LOGIN_TIME_MILLIS", 0L);
                // 90 * 24 * 60 * 60 * 1000L is 7,776,000,000 ms, which exceeds the int range. The
                // L on the last factor makes that multiplication long.
                if (AccountApiProvider.getAccount().getAccountType() == 10 && (System.currentTimeMillis() - timeMillis) >= 90 * 24 * 60 * 60 * 1000L) {
                    ServiceRegistry.getInstance().getService(BooleanCallback.class).onResult(false);
                    BackupManager.getInstance().showLoginDialog(null, "", activity, from);
                    return OpenState.FAIL;
                } else if (AccountApiProvider.getAccount().getAccountType() == 7 && (System.currentTimeMillis() - timeMillis) >= 2 * 60 * 60 * 1000L) {
                    AccountInfo2.getInstance().clear();
                    BackupManager.getInstance().showLoginDialog(null, "", activity, from);
                    return OpenState.FAIL;
                } else {
                    return OpenState.UNAUTHORIZED;
                }
            }
        }
        return OpenState.SUCCESS;
    }

    /**
     * Requires the edit switch and a non-blank path, then accepts only Excel, Word and PowerPoint
     * suffixes. Text files are never editable here.
     */
    public boolean canEdit(String path) {
        if (!FileToolConfig.isEditSwitchOn()) {
            return false;
        }
        if (StringUtil.isBlank(path)) {
            return false;
        }
        if (isExcelFile(path)) {
            return true;
        }
        if (isWordFile(path)) {
            return true;
        }
        if (isPptFile(path)) {
            return true;
        }
        return false;
    }

    /**
     * Each editable type shares the same cap of 10 * 1024 * 1024 = 10,485,760 bytes. The test is
     * strictly less-than, so a file of exactly 10,485,760 bytes fails. Any other suffix returns
     * false.
     */
    public boolean isWithinSizeLimit(String path, long fileSize) {
        if (isExcelFile(path) && fileSize < 10 * 1024 * 1024) {
            return true;
        }
        if (isWordFile(path) && fileSize < 10 * 1024 * 1024) {
            return true;
        }
        if (isPptFile(path) && fileSize < 10 * 1024 * 1024) {
            return true;
        }
        return false;
    }

    // 检查网络、编辑开关和文件大小，不满足时弹窗提示
    private boolean checkEditable(Context context, String path, long fileSize) {
        // Being offline is reported by toast and returns early, so the dialog below never appears
        // without a network.
        if(!NetworkChecker.isNetworkAvailable(AppContext.context)){
            ToastHelper.showToast("暂无网络，请检查网络后重试");
            return false;
        }
        boolean editable = true;
        String prompt = new String();
        // Later failing checks overwrite prompt. If the switch is off and the file is also too
        // large, the size message is the one shown. A path ends in at most one type's suffix, so
        // only one size check can fire.
        if (!FileToolConfig.isEditSwitchOn()) {
            editable = false;
            prompt = "目前未上线编辑功能，敬请期待";
        }
        if (isExcelFile(path) && fileSize >= 10 * 1024 * 1024) {
            editable = false;
            prompt = "腾讯文档编辑仅支持小于10M的EXCEL文件";
        }
        if (isWordFile(path) && fileSize >= 10 * 1024 * 1024) {
            editable = false;
            prompt = "腾讯文档编辑仅支持小于10M的Word文件";
        }
        if (isPptFile(path) && fileSize >= 10 * 1024 * 1024) {
            editable = false;
            prompt = "腾讯文档编辑仅支持小于10M的PPT文件";
        }
        if (!editable) {
            // The dialog only informs the user. Its single button just dismisses it, and the
            // method still returns false.
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, CloudFileDetailActivity.class);
            builder.setMessage(prompt).setTitle("温馨提示").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.create(1);
            dialog.setCancelable(true);
            dialog.show();
        }
        return editable;
    }

    /**
     * A case-insensitive suffix test. The Word, text and PowerPoint predicates below use the same
     * loop.
     */
    private boolean isExcelFile(String path) {
        for (String suffix : excelSuffixes) {
            if (path.toLowerCase().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private boolean isWordFile(String path) {
        for (String suffix : wordSuffixes) {
            if (path.toLowerCase().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }



    public boolean isTextFile(String path) {
        for (String suffix : textSuffixes) {
            if (path.toLowerCase().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private boolean isPptFile(String path) {
        for (String suffix : pptSuffixes) {
            if (path.toLowerCase().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No path matches two suffix lists, so the test order does not change the result. Example:
     * "Plan.DOCX" lowercases to end in "docx" and yields 1, which getTypeName maps to "word". An
     * unmatched name keeps 10 and becomes "other".
     */
    public int getFileType(String path) {
        int type = 10;
        if (isTextFile(path)) {
            type = 5;
        } else if (isPptFile(path)) {
            type = 3;
        } else if (isWordFile(path)) {
            type = 1;
        } else if (isExcelFile(path)) {
            type = 2;
        }
        return type;
    }


    /**
     * Among the listed codes, only 10101 offers a retry. Unlisted codes also offer a retry and
     * pick their message from the current network state. For example, an unknown code while
     * offline gives the check-network message with showRetry true.
     */
    public ErrorInfo buildErrorInfo(int rst) {
        String message = null;
        boolean needRetry = false;
        switch (rst) {
            case 10107:
                message = "文件过大，暂不支持编辑";
                break;
            case 10106:
                message = "请稍后再试";
                break;
            case 10101:
                message = "打开失败，请重试";
                needRetry = true;
                break;
            case 10102:
                message = "打开失败";
                break;
            case 10103:
                message = "打开失败";
                break;
            case 10104:
                message = "打开失败";
                break;
            default:
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    message = "请检查网络状态是否良好";
                } else {
                    message = "打开失败";
                }
                needRetry = true;
                break;
        }
        return new ErrorInfo(message, needRetry);
    }

    /**
     * Covers exactly the codes getFileType returns. Anything else, including 10, becomes "other".
     */
    public String getTypeName(int fileType) {
        String type = null;
        switch (fileType) {
            case 1:
                type = "word";
                break;
            case 2:
                type = "excel";
                break;
            case 3:
                type = "ppt";
                break;
            case 5:
                type = "txt";
                break;
            default:
                type = "other";
                break;
        }
        return type;
    }
}
