package com.tencent.belnonor.common.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.belnonor.apps.cleancenter.CleanCenterActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelManageSoftFragmentActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelUpdateActivity;
import com.tencent.belnonor.common.webview.NewsNormalWebViewActivity;
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.file.ui.arrangement.ArrangementActivity;
import com.tencent.belnonor.jumpcontroller.BelnoNorEntryActivity;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.vipcenter.VIPCenterActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import storage.TipType;

/**
 * Builds the intents that the push and notification handlers open when the user taps a push.
 * Each push business (see DefineList.BusinessId) opens its own page: file pages and contact pages
 * go through the app's module routing (JumpRouter.createModelIntent, the same short names as
 * JumpFuncModel), the clean pages through the clean centre, VIP pushes through the VIP centre.
 * Every intent may be started from the application context, so it carries FLAG_ACTIVITY_NEW_TASK.
 * A module intent is null when the route cannot be built; callers check for that.
 */
public class PushIntentFactory {

    private static final String TAG = "PushIntentFactory";

    /**
     * Extra of the VIP centre's bundle with the push id that opened it.
     */
    public static final String EXTRA_PUSH_ID = "PUSH_ID";

    /**
     * Extra of the VIP centre's bundle with the coupon (pay) code of the push.
     */
    public static final String EXTRA_COUPON_CODE = "COUPON_CODE";

    /**
     * Source value of ArrangementActivity.EXTRA_FROM for pages opened by a push.
     */
    public static final String FROM_PUSH = "PUSH";

    /**
     * The page of a push business id, for handlers that select it by id. Ids without a page of
     * their own, and the news push 4 (its page needs the pushed link), give null.
     */
    public static Intent createPushIntent(int pushId) {
        switch (pushId) {
            case 10:
                return createSecondaryPushIntent();
            case 11:
                return createPrimaryPushIntent();
            case 12:
                return createBackupPushIntent();
            case 14:
                return createTertiaryPushIntent();
            case 15:
                return getContactBackupIntent();
            case 16:
                return createCleanSmsPushIntent();
            case 17:
                return createCleanRubbishPushIntent();
            case 18:
                return wechatCleanIntent();
            case 19:
                return getSoftUpdateIntent();
            case 20:
                return createContactExportIntent();
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                return getVipIntent(pushId);
            case 26:
                return createToolIntent();
            case 27:
                return createCallIdentIntent();
            case 28:
                return createApkCleanIntent();
            default:
                FileLog.logInfo(TAG, "createPushIntent no page for " + pushId);
                return null;
        }
    }

    /**
     * The SMS cleanup of the clean centre, opened from the given source (a
     * CleanCenterActivity.JUMP_FROM_* value, e.g. 1 for the permanent notification).
     */
    public static Intent createIntent(int jumpFrom) {
        return createCleanCenterIntent(CleanCenterActivity.JUMP_TO_SMS_CLEAN, jumpFrom);
    }

    /**
     * Push 17: rubbish clean of the clean centre.
     */
    public static Intent createCleanRubbishPushIntent() {
        return createCleanCenterIntent(CleanCenterActivity.JUMP_TO_RUBBISH_CLEAN, CleanCenterActivity.JUMP_FROM_PUSH);
    }

    /**
     * Push 18: WeChat clean of the clean centre.
     */
    public static Intent wechatCleanIntent() {
        return createCleanCenterIntent(CleanCenterActivity.JUMP_TO_WECHAT_CLEAN, CleanCenterActivity.JUMP_FROM_PUSH);
    }

    /**
     * Push 16: SMS cleanup of the clean centre.
     */
    public static Intent createCleanSmsPushIntent() {
        return createCleanCenterIntent(CleanCenterActivity.JUMP_TO_SMS_CLEAN, CleanCenterActivity.JUMP_FROM_PUSH);
    }

    /**
     * Push 11 (file backup reminder): the local file backup page.
     */
    public static Intent createPrimaryPushIntent() {
        return createModuleIntent("file_backup");
    }

    /**
     * Push 12 (new files since the last backup): the local file backup page.
     */
    public static Intent createBackupPushIntent() {
        return createModuleIntent("file_backup");
    }

    /**
     * Push 10 (big, expired and rubbish files): the file check page.
     */
    public static Intent createSecondaryPushIntent() {
        return createModuleIntent("file_manage");
    }

    /**
     * Push 13 (new documents), test group 1: the local file backup page.
     */
    public static Intent testGroupOneIntent() {
        return createModuleIntent("file_backup");
    }

    /**
     * Push 13, test group 2: the cloud file page.
     */
    public static Intent testGroupTwoIntent() {
        return createModuleIntent("file_backup_cloud");
    }

    /**
     * Push 13, test group 3: the file conversion tools.
     */
    public static Intent testGroupThreeIntent() {
        return createModuleIntent("file_conversion");
    }

    /**
     * Push 13, test group 4: the file check page.
     */
    public static Intent testGroupFourIntent() {
        return createModuleIntent("file_manage");
    }

    /**
     * Push 14: merging duplicate contacts.
     */
    public static Intent createTertiaryPushIntent() {
        return createModuleIntent("merge_contact");
    }

    /**
     * Push 15: the contact sync page.
     */
    public static Intent getContactBackupIntent() {
        return createModuleIntent("sync_contact");
    }

    /**
     * Push 20: contact import and export.
     */
    public static Intent createContactExportIntent() {
        return createModuleIntent("contact_import_export");
    }

    /**
     * Push 27: call identification.
     */
    public static Intent createCallIdentIntent() {
        return createModuleIntent("call_identify");
    }

    /**
     * Push 26: the answer assistant, opened through the app's entry page like its scheme link.
     */
    public static Intent createToolIntent() {
        Intent intent = new Intent(AppContext.context, BelnoNorEntryActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("belnonor://answerassistan"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Push 28: the installation package clean page.
     */
    public static Intent createApkCleanIntent() {
        Intent intent = new Intent(AppContext.context, ArrangementActivity.class);
        intent.putExtra(ArrangementActivity.ARRANGE_TYPE, FileGroupType.APK_FILE.toInt());
        intent.putExtra(ArrangementActivity.EXTRA_FROM, FROM_PUSH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Push 19 with one app: the app update page, told that it was opened by the push.
     */
    public static Intent getSoftUpdateIntent() {
        Intent intent = new Intent(AppContext.context, ObterelUpdateActivity.class);
        intent.putExtra(ObterelUpdateActivity.IS_FROM_SOFT_UPDATE_PUSH, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Push 19 with several apps: the software management page on its local (update) tab.
     */
    public static Intent getMultiSoftUpdateIntent() {
        Intent intent = new Intent(AppContext.context, ObterelManageSoftFragmentActivity.class);
        intent.putExtra(ObterelManageSoftFragmentActivity.UPDATE_SOFT, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Push 4 (daily news): the news page for the link. The page goes back to the main screen when
     * closed, since a push opens it without one.
     */
    public static Intent createNewsIntent(String url, String title, String imageUrl) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", title);
        extras.putString("icon_url", imageUrl);
        extras.putString("share_title", title);
        extras.putString("share_url", url);
        extras.putBoolean("KEY_NEED_BACK_TO_MAIN", true);
        Intent intent = new Intent(AppContext.context, NewsNormalWebViewActivity.class);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * VIP pushes (21 to 25): the VIP centre, opened from a push; the push id goes back with the
     * page-finish broadcast.
     */
    public static Intent getVipIntent(int pushId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_PUSH_ID, pushId);
        return createVipCenterIntent(bundle, false);
    }

    /**
     * VIP renewal pushes: the VIP centre with its pay dialog, for the coupon code of the push.
     */
    public static Intent getVipPayIntent(String couponCode) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_COUPON_CODE, couponCode);
        return createVipCenterIntent(bundle, true);
    }

    private static Intent createVipCenterIntent(Bundle bundle, boolean showPayDialog) {
        Intent intent = new Intent(AppContext.context, VIPCenterActivity.class);
        intent.putExtra("OpenVipFromSource", TipType.PUSH.toInt());
        intent.putExtra("bundle", bundle);
        intent.putExtra(VIPCenterActivity.SHOW_PAY_DIALOG, showPayDialog);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent createCleanCenterIntent(int jumpTo, int jumpFrom) {
        Intent intent = new Intent(AppContext.context, CleanCenterActivity.class);
        intent.putExtra(CleanCenterActivity.JUMP_TO, jumpTo);
        intent.putExtra(CleanCenterActivity.JUMP_FROM, jumpFrom);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * A page of the module routing, with the module's default parameters. Null when the route
     * cannot be built.
     */
    private static Intent createModuleIntent(String moduleName) {
        Intent intent = JumpRouter.createModelIntent(moduleName, null);
        if (intent == null) {
            FileLog.logError(TAG, "createModuleIntent failed: " + moduleName);
            return null;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
