/*
 * Entry activity for external launches and deep links. onCreate records usage, then tries a chain
 * of routes in a fixed order and stops at the first one that returns true. The routes read intent
 * extras: extParams or model_name for a named module through JumpRouter, a nonzero product byte,
 * product_package values for specific caller packages, and a qqtransfer package key. Each route
 * that returns true has already started its target and finished this activity. If no route
 * matches, an ACTION_VIEW intent hands its data URI to JumpEntryController, an ACTION_WAKE intent
 * reports its channel_id, and the activity finishes.
 */
package com.tencent.belnonor.jumpcontroller;

import account.AccountApiProvider;
import account.AccountInfo2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.belnonor.apps.autobackup.AutoBackupOpenAffirmActivity;
import com.tencent.belnonor.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.MainUI4ContactPreviewActivity;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.v2.SoftwareBoxActivity;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.ui.ContactArrangementActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.HashMap;
import java.util.Map;

import login.LoginHelper;

import app.postlogin.ContactPreviewLaunchTask;

import prefs.SharedPrefsSettings;

import app.report2.SoftUseUploadController;
import app.report2.SyncDelegate;

import app.ui.util.MiuiJumpUtil;

import usagereport.UsageReporter;

/**
 * 入口Activity
 */
public class BelnoNorEntryActivity extends Activity {
    /**
     * Custom action matched exactly near the end of onCreate; its channel_id extra is reported as
     * an int.
     */
    public static final String ACTION_WAKE = "com.tecnent.belnonor.WAKE";

    private static final String TAG = BelnoNorEntryActivity.class.getSimpleName();

    /**
     * Canonical name passed to JumpRouter and JumpEntryController as the source of each jump.
     */
    private static final String CLASS_NAME = BelnoNorEntryActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.logInfo(TAG, "onCreate()");
        SoftUseUploadController.reportCount(33787, false);
        UsageReporter.reportUsage(BelnoNorEntryActivity.class.getSimpleName());
        // Runs before any routing, so it happens on every launch, including ones a route later
        // consumes.
        ContactPermissionHelper.checkContactPermissionOnce(this);
        BgCmdAccessor.onAutoStartup(30408704, 1);
        // Order matters: several routes read the same product_package extra, and the first route
        // that returns true ends onCreate.
        if (jumpFromRocket2()) {
            return;
        }
        if (jumpToModel()) {
            return;
        }
        if (jumpFromProductBundle()) {
            // These four routes also push the current login state to SyncDelegate; the two model
            // routes do not.
            SyncDelegate.notifyEnabled(AccountApiProvider.getAccount().isLogined());
            return;
        }
        // Runs before jumpFromThirdParty; both read product_package, but each acts only on its own
        // package value.
        if (jumpFromNewQQSecure2()) {
            SyncDelegate.notifyEnabled(AccountApiProvider.getAccount().isLogined());
            return;
        }
        if (jumpFromQqTransfer()) {
            SyncDelegate.notifyEnabled(AccountApiProvider.getAccount().isLogined());
            return;
        }

        if (jumpFromThirdParty()) {
            SyncDelegate.notifyEnabled(AccountApiProvider.getAccount().isLogined());
            return;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        // Reached only when no extra-based route handled the intent.
        if (Intent.ACTION_VIEW.equals(action)) {
            final Uri uri = intent.getData();
            JumpEntryController.handleUri(uri, CLASS_NAME);
        } else if (ACTION_WAKE.equals(action)) {
            // Missing or empty channel_id reports 0, and a non-numeric value also reports 0
            // because the parse failure is caught and i keeps its initial value; "12" reports 12.
            String channel_id = null;
            try {
                channel_id = intent.getStringExtra("channel_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(channel_id)) {
                BgCmdAccessor.onAutoStartup(42991616, 0);
            } else {
                int i = 0;
                try {
                    i = Integer.parseInt(channel_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BgCmdAccessor.onAutoStartup(42991616, i);
            }
        }
        // Finishes after the fallback whatever the action, so an unrecognized intent just closes
        // the activity.
        finish();
    }


    private boolean jumpFromRocket2() {
        FileLog.logInfo(TAG, "jumpFromRocket()");
        // The default of 1 makes this true when the setting has never been written.
        if (SharedPrefsSettings.getInstance().getInt("SOFT_IS_FIRST_RUN", 1) == 1) {
            Intent in = getIntent();
            if (in != null) {
                try {
                    Bundle bundle = in.getExtras();
                    if (bundle != null) {
                        String product_package = bundle.getString("product_package");
                        if (!TextUtils.isEmpty(product_package) && product_package.equals("com.tencent.qqpimsecure")) {
                            SoftUseUploadController.reportCount(33870, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Intent in = getIntent();
        if (in == null) {
            return false;
        }

        Bundle bundle = in.getExtras();
        if (bundle == null) {
            return false;
        }

        String extParams = null;
        try {
            extParams = bundle.getString("extParams");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isBlank(extParams)) {
            return false;
        }
        // Example: "model_name=foo@@params=x" yields {model_name=foo, params=x}, so
        // launchModel("foo", "x") is called.
        HashMap<String, String> extParamsMap = parseParams(extParams);
        if (extParamsMap == null) {
            return false;
        }
        String modelName = null;
        if (extParamsMap.containsKey("model_name")) {
            modelName = extParamsMap.get("model_name");
            FileLog.logInfo(TAG, "modelName=" + modelName);
            if (StringUtil.isBlank(modelName)) {
                return false;
            }
            String params = null;
            // params is optional; when absent, null is passed to launchModel.
            if (extParamsMap.containsKey("params")) {
                params = extParamsMap.get("params");
            }
            return launchModel(modelName, params);
        } else {
            return false;
        }
    }

    /**
     * 解析extParams，格式为 key=value@@key=value
     */
    private HashMap<String, String> parseParams(String params) {
        // Returns null for blank input or when no pair survives, so callers test for null rather
        // than for an empty map.
        FileLog.logInfo(TAG, "rawParams=" + params);
        if (StringUtil.isBlank(params)) {
            return null;
        }
        String[] splits = params.split("@@");
        if (splits == null || splits.length < 0) {
            return null;
        }
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        for (int i = 0; i < splits.length; i++) {
            String param = splits[i];
            if (StringUtil.isBlank(param)) {
                continue;
            }
            // Exactly two parts are required, so a value containing = (a=b=c) or an empty value
            // (a=) drops the pair; a later duplicate key overwrites an earlier one.
            String[] arr = param.split("=");
            if (arr != null && arr.length == 2) {
                paramsMap.put(arr[0], arr[1]);
            }
        }
        if (paramsMap.size() <= 0) {
            return null;
        } else {
            return paramsMap;
        }
    }

    /**
     * Works like jumpFromRocket2, but model_name and params are read directly from the extras with
     * no extParams packing.
     */
    private boolean jumpToModel() {
        FileLog.logInfo(TAG, "jumpToModel");
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            FileLog.logInfo(TAG, "null==inBundle");
            return false;
        }

        String modelName = null;
        try {
            modelName = bundle.getString("model_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileLog.logInfo(TAG, "modelName=" + modelName);
        if (StringUtil.isBlank(modelName)) {
            return false;
        }
        String params = null;
        try {
            params = bundle.getString("params");
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean result = launchModel(modelName, params);
        if (result) {
            // Reported only after a successful launch, tagged with the module name, and only for
            // the same caller package that jumpFromRocket2 counts on first run.
            String softclean_jump_sec = bundle.getString("product_package");
            if (!TextUtils.isEmpty(softclean_jump_sec) && softclean_jump_sec.equals("com.tencent.qqpimsecure")) {
                SoftUseUploadController.reportStringParams(33871, false, new String[]{modelName});
            }
        }
        return result;
    }

    /**
     * Names that JumpUriBuilder does not know are rejected before routing, so an unknown
     * model_name falls through to later routes.
     */
    private boolean launchModel(String modelName, String params) {
        FileLog.logInfo(TAG, "modelName|params " + modelName + "|" + params);
        if (!JumpUriBuilder.containsActivityName(modelName)) {
            FileLog.logInfo(TAG, "!contains modelName " + modelName);
            return false;
        }
        boolean result = JumpRouter.jumpToModel(modelName, params, null, CLASS_NAME);
        FileLog.logInfo(TAG, "result=" + result);
        // The activity finishes only on success, so it stays alive for the remaining routes in
        // onCreate.
        if (result) {
            finish();
        }
        return result;
    }

    /**
     * 从产品套装过来的
     */
    private boolean jumpFromProductBundle() {
        // Entry and clean-end stats are reported on every launch that reaches this route, even
        // when it returns false.
        JumpStatReporter.reportEntry();
        JumpStatReporter.reportCleanEnd();
        Intent in = getIntent();
        Intent next = new Intent();

        if (in != null) {
            try {
                Bundle extras = in.getExtras();
                if (extras != null) {
                    // A missing product byte reads as 0, meaning no product launch; any nonzero
                    // value is forwarded in a fresh bundle to the home activity.
                    byte product = extras.getByte("product", (byte) 0);
                    if (product != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putByte("product", product);
                        next.setClass(this, MiuiJumpUtil.getHomeActivityClass());
                        next.putExtras(bundle);
                        startActivity(next);
                        finish();
                        return true;
                    }
                }
            } catch (Exception e) {
                // Exit is reported only when reading extras or starting the activity throws; the
                // method then returns false.
                JumpStatReporter.reportExit();
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 从com.tencent.qqpimsecure跳转过来的
     */
    private boolean jumpFromNewQQSecure2() {
        // Acts only when product_package names one specific caller package. is_for_merge takes
        // priority over FROM, and FROM chooses the target: 1 opens merge, 2 the software box, 3
        // auto backup, 4 contact arrangement, and 5 runs the account check; any other value opens
        // the main UI.
        Intent in = getIntent();
        if (in != null) {
            try {
                Bundle extras = in.getExtras();
                if (extras != null) {
                    String product_package = extras.getString("product_package");
                    if (product_package != null && product_package.equals("com.tencent.qqpimsecure")) {
                        FileLog.logInfo(TAG, "jumpFromNewQQSecure()");

                        boolean isForMerge = extras.getBoolean("is_for_merge");
                        if (isForMerge) {
                            FileLog.logInfo(TAG, "isForMerge");
                            Intent next = new Intent(getApplicationContext(), MergeContactAutoActivity.class);
                            next.putExtra("INTENT_EXTRA_JUMPFROM", product_package);
                            startActivity(next);
                            finish();
                            return true;
                        }

                        // Defaults to -1 when absent, which lands in default and opens the main
                        // UI.
                        int from = extras.getInt("FROM", -1);
                        switch (from) {
                            case 1: {
                                Intent next = new Intent(getApplicationContext(), MergeContactAutoActivity.class);
                                next.putExtra("INTENT_EXTRA_JUMPFROM", product_package);
                                startActivity(next);
                                finish();
                                return true;
                            }
                            case 2: {
                                SoftUseUploadController.reportCount(30972, false);
                                Intent next = new Intent(this, SoftwareBoxActivityV3.class);
                                next.putExtra(SoftwareBoxActivity.EXTRAS_FROM, ObterelEntryScene.BELNONOR_SECURE.toInt());
                                next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(next);
                                finish();
                                return true;
                            }
                            case 3: {
                                Intent next = new Intent(this, AutoBackupOpenAffirmActivity.class);
                                next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                next.putExtra("FROM_QQPIMENTRY", true);
                                startActivity(next);
                                finish();
                                return true;
                            }
                            case 4: {
                                FileLog.logInfo(TAG, "FROM_INVALID_CONTACT");
                                Intent next = new Intent(this, ContactArrangementActivity.class);
                                next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Only this case catches a start failure itself; it finishes and
                                // returns false, so onCreate continues with the remaining routes.
                                try {
                                    startActivity(next);
                                    finish();
                                    return true;
                                } catch (Exception e) {
                                    FileLog.logError(TAG, e.getMessage());
                                    finish();
                                    return false;
                                }
                            }
                            case 5: {
                                FileLog.logInfo(TAG, "openid:" + AccountInfo2.getInstance().getOpenId());
                                FileLog.logInfo(TAG, "account:" + AccountInfo2.getInstance().getAccount());
                                FileLog.logInfo(TAG, "参数：account: " + extras.getString("ACCOUNT"));
                                FileLog.logInfo(TAG, "参数：accountType: " + extras.getInt("ACCOUNT_TYPE"));

                                // Example: a logged-in type-2 account "0012345678901" (13 chars)
                                // is compared as its last 11 characters, "12345678901".
                                String origAccount = AccountInfo2.getInstance().getAccount();
                                String loginedAccount;
                                //本地登录账号超过11位时截取末尾11位进行比较
                                if (AccountInfo2.getInstance().isLogined()
                                        && AccountInfo2.getInstance().getAccountType() == 2
                                        && origAccount.length() > 11) {
                                    loginedAccount = origAccount.substring(origAccount.length() - 11);
                                } else {
                                    loginedAccount = origAccount;
                                }
                                String account = extras.getString("ACCOUNT", "");
                                // The caller's type is translated to local codes before
                                // comparison: 0 or unknown becomes 10, 1 becomes 7, and 2 stays 2.
                                int accountType = mapAccountType(extras.getInt("ACCOUNT_TYPE", 0));
                                // Login opens if the caller sent no account, nobody is logged in,
                                // or the type differs, or the account differs ignoring case;
                                // otherwise the contact preview opens directly.
                                if (TextUtils.isEmpty(account)
                                        || !AccountInfo2.getInstance().isLogined()
                                        || AccountInfo2.getInstance().getAccountType() != accountType
                                        || !account.equalsIgnoreCase(loginedAccount)) {
                                    openLogin();
                                } else {
                                    openContactPreview();
                                }
                                // Both helpers finish the activity, so this case always reports
                                // the launch as handled.
                                return true;
                            }
                            default: {
                                // product_package is forwarded as a query parameter on the mainui
                                // activity URI.
                                jumpToMainUi("product_package", product_package);
                                finish();
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                JumpStatReporter.reportExit();
                e.printStackTrace();
            }
        }

        return false;
    }

    private void openContactPreview() {
        // CLEAR_TOP removes activities above an existing preview instance in the task instead of
        // stacking another one.
        Intent intent = new Intent();
        intent.setClass(BelnoNorEntryActivity.this, MainUI4ContactPreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openLogin() {
        // LOGIN_TYPE 0 is always sent; the different-account tip is added only when someone is
        // logged in, which from case 5 means the caller's account was empty or did not match. The
        // bundle is passed to LoginHelper together with a ContactPreviewLaunchTask.
        Bundle bundle = new Bundle();
        bundle.putInt("LOGIN_TYPE", 0);
        if (AccountInfo2.getInstance().isLogined()) {
            bundle.putBoolean("SECURE_LOGIG_DIFFERENT_TIPS", true);
        }
        LoginHelper
                .getInstance()
                .login(BelnoNorEntryActivity.this,
                        bundle,
                        new ContactPreviewLaunchTask());
        finish();
    }

    /**
     * 来自qqtransfer的跳转
     */
    private boolean jumpFromQqTransfer() {
        // Acts only when qqtransfer_productPackage equals one exact package name; any other
        // non-empty value returns false, and later routes still run.
        Intent in = getIntent();
        if (in != null) {
            try {
                Bundle extras = in.getExtras();
                if (extras != null) {
                    String qqtransferPackageName = extras.getString("qqtransfer_productPackage");
                    if (TextUtils.isEmpty(qqtransferPackageName)) {
                        return false;
                    }
                    if (qqtransferPackageName.equals("com.tencent.transfer")) {
                        FileLog.logInfo(TAG, "BelnoNorEntryActivity jump from qqtransfer");
                        FileLog.logInfo(TAG, "BelnoNorEntryActivity qqtransferPackageName = " + qqtransferPackageName);
                        jumpToMainUi("qqtransfer_productPackage", qqtransferPackageName);
                        finish();
                        return true;
                    }
                }
            } catch (Exception e) {
                JumpStatReporter.reportExit();
                e.printStackTrace();
            }
        }


        return false;
    }

    private void jumpToMainUi(String parameterName, String parameterValue) {
        // Example: ("product_package", "x") builds params "product_package=x" for the mainui
        // activity URI, which JumpEntryController then handles.
        String params = parameterName + "=" + parameterValue;
        Uri uri = JumpUriBuilder.buildActivityUri("mainui", params, null);
        JumpEntryController.handleUri(uri, CLASS_NAME);
    }

    /**
     * 来自手机QQ的跳转
     */
    private boolean jumpFromThirdParty() {
        // Acts only for one specific product_package value: model_name is looked up in
        // JumpFuncModel's class-name map and that class is started, otherwise the home activity.
        // Either way the whole extras bundle is attached.
        Intent in = getIntent();
        if (in != null) {
            try {
                Bundle extras = in.getExtras();
                if (extras != null) {
                    Intent next = new Intent();
                    String pkgName = extras.getString("product_package");
                    if (TextUtils.isEmpty(pkgName)) {
                        return false;
                    }

                    /* 从手机QQ跳转过来 */
                    if (pkgName.equals("com.tencent.mobileqq")) {
                        SoftUseUploadController.reportCount(30844, false);
                        // versioncode is only logged and does not affect the target.
                        int version = extras.getInt("versioncode");

                        String modelName = extras.getString("model_name");
                        FileLog.logInfo(TAG, "thirdpartyCommonJump() pkg = " + pkgName + " version = " + version + " model = " + modelName);
                        /* 如果能找到应该跳转的位置 */
                        boolean IsStarted = false;
                        if (!TextUtils.isEmpty(modelName)) {
                            Map<String, String> mapClassNames = JumpFuncModel.getClassNames();
                            if (mapClassNames != null && mapClassNames.get(modelName) != null) {
                                // loadClassByName returns null for names containing neither app
                                // package prefix, which sends the launch to the home activity.
                                Class<?> clazz = loadClassByName(mapClassNames.get(modelName));
                                if (clazz != null) {
                                    next.setClass(getBaseContext(), clazz);
                                    IsStarted = true;
                                }
                            }
                        }
                        // Covers an empty model_name, a name missing from the map, and a class
                        // that could not be loaded.
                        if (!IsStarted) {
                            /* 默认跳到首页 */
                            Class<?> clazz = MiuiJumpUtil.getHomeActivityClass();
                            next.setClass(getBaseContext(), clazz);
                        }
                        // The incoming extras travel on as one nested bundle under bundle_extras
                        // rather than being merged into the new intent's extras.
                        next.putExtra("bundle_extras", extras);
                        next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(next);
                        finish();
                        return true;
                    }
                }
            } catch (Exception e) {
                JumpStatReporter.reportExit();
                e.printStackTrace();
            }
        }
        return false;
    }

    private static Class<?> loadClassByName(final String className) {
        // Returns null for an empty name, for a name containing neither package prefix, and for a
        // class that cannot be found.
        Class<?> clazz = null;
        if (TextUtils.isEmpty(className)) {
            return null;
        } else if (className.contains("com.tencent.belnonor") || className.contains("com.tencent.qqpim")) {
            try {
                clazz = Class.forName(className);

            } catch (ClassNotFoundException e) {
                FileLog.logError(TAG, "getClassObject() ClassNotFoundException");
                e.printStackTrace();
            }
        }
        return clazz;
    }

    /**
     * 将外部传入的账号类型映射为本地账号类型
     */
    private int mapAccountType(int accountType) {
        // Unknown external types fall back to the same local code as type 0.
        switch (accountType) {
            case 0: {
                return 10;
            }
            case 1: {
                return 7;
            }
            case 2: {
                return 2;
            }
            default:
                return 10;
        }
    }

}
