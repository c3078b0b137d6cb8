/*
 * Shows a guide page listing the steps for one permission, sends the user to the matching system
 * settings page and overlays a tip there. initViews reads the guide type, title, manufacturer and
 * source module from the launching intent. initData maps the guide type to a settings type and
 * fills the list. openPermissionSettings sets launchedSettings and starts the settings page.
 * onResume uses launchedSettings to check, on return, whether contacts access (type 0) was granted
 * or autorun setup (type 3) was completed. Usage counts are reported along the way.
 */
package com.tencent.qqpim.apps.permissionguidance.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.broadcast.AppBroadcastManager;
import com.tencent.qqpim.apps.permissionguidance.GuidanceConstants;
import com.tencent.qqpim.apps.permissionguidance.SettingsStateChecker;
import com.tencent.qqpim.apps.permissionguidance.logic.PermissionIntentHelper;
import app.report2.SoftUseUploadController;
import com.tencent.qqpim.sdk.softuseinfoupload.report.StatValueHelper;
import com.tencent.qqpim.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.qqpim.sdk.utils.OverlayPermissionUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

/**
 * 权限引导页
 */
public class PermissionGuidanceActivity extends PimBaseActivity {

    /**
     * Which permission the page guides: 0 to 3, read from the intent with 0 as default; 3 also
     * selects the autorun title.
     */
    int guidanceType;

    private GuidanceListAdapter adapter = null;

    String manufacturer;
    private String customTitle;
    int fromModule;

    /**
     * Tells onResume that the settings page was launched, so a later resume is treated as the user
     * coming back from it. It stays true even when the launch throws.
     */
    boolean launchedSettings = false;

    /**
     * 跳转到系统权限设置页，并显示操作提示
     */
    static void openPermissionSettings(PermissionGuidanceActivity activity) {
        // The contact-guide entry counts are reported only for guidanceType 0.
        if (activity.guidanceType == 0) {
            SoftUseUploadController.reportCount(31247, false);
            SoftUseUploadController.reportCountWithParam(32737,
                    StatValueHelper.getValue(1, activity.fromModule), false);
        }
        // Maps the guide type to the settings type used by PermissionIntentHelper: 0→1, 1→2, 2→4,
        // 3→32, anything else →0; for example guidanceType 2 gives 4.
        int type;
        switch (activity.guidanceType) {
            case 0:
                SoftUseUploadController.reportCount(32258, false);
                type = 1;
                break;
            case 1:
                type = 2;
                SoftUseUploadController.reportCount(32259, false);
                break;
            case 2:
                type = 4;
                SoftUseUploadController.reportCount(32260, false);
                break;
            case 3:
                type = 32;
                SoftUseUploadController.reportCount(32263, false);
                if ("xiaomi".equalsIgnoreCase(activity.manufacturer)) {
                    SoftUseUploadController.reportCount(32278, false);
                }
                break;
            default:
                type = 0;
                break;
        }
        PermissionIntentHelper.getInstance();
        Intent intent = PermissionIntentHelper.getSettingsIntent(type);
        // With no settings intent for this type there is nothing to open, so the page closes and
        // no tip is shown.
        if (intent == null) {
            activity.finish();
            return;
        }
        String tip;
        // The flag is set before startActivity so it is already true when this activity resumes.
        // If startActivity throws, the failure tip replaces the success tip and a per-type failure
        // count is reported.
        try {
            activity.launchedSettings = true;
            if (activity.guidanceType == 0) {
                SoftUseUploadController.reportCount(31248, false);
                AppBroadcastManager.getInstance().onContactSettingsOpened();
            }
            activity.startActivity(intent);
            PermissionIntentHelper.getInstance();
            tip = PermissionIntentHelper.getSuccessTip(type);
        } catch (Exception e) {
            e.printStackTrace();
            PermissionIntentHelper.getInstance();
            tip = PermissionIntentHelper.getFailureTip(type);
            switch (type) {
                case 1:
                    SoftUseUploadController.reportCount(32267, false);
                    break;
                case 2:
                    SoftUseUploadController.reportCount(32268, false);
                    break;
                case 4:
                    SoftUseUploadController.reportCount(32269, false);
                    break;
                case 8:
                    SoftUseUploadController.reportCount(32271, false);
                    break;
                case 16:
                    SoftUseUploadController.reportCount(32270, false);
                    break;
                case 32:
                    SoftUseUploadController.reportCount(32272, false);
                    if ("xiaomi".equalsIgnoreCase(activity.manufacturer)) {
                        SoftUseUploadController.reportCount(32279, false);
                    }
                    break;
                default:
                    break;
            }
        }
        // If the overlay check throws, the permission counts as not granted; the negated result is
        // passed to the tip window.
        boolean overlayGranted;
        try {
            overlayGranted = OverlayPermissionUtil.checkSystemAlertWindowPermissionBySystem(
                    activity.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
            overlayGranted = false;
        }
        GuidanceTipWindow tipWindow = new GuidanceTipWindow(activity.getApplicationContext(), tip,
                !overlayGranted);
        tipWindow.prepare();
        tipWindow.show();
    }

    @Override
    protected final void initViews() {

        // Without an intent every field keeps its default: guidanceType 0, fromModule 0, and no
        // title or manufacturer.
        Intent intent = getIntent();
        if (intent != null) {
            guidanceType = intent.getIntExtra(GuidanceConstants.EXTRA_GUIDANCE_TYPE, 0);
            customTitle = intent.getStringExtra("INTENT_EXTRA_DEFAULT_ACTIVITY_TITLE");
            manufacturer = intent.getStringExtra("MANUFACTURER");
            // Converts FROM_MODULE 0 to 4 into report values 1, 6, 15, 7 and 16. Any other value,
            // including the -1 default, leaves fromModule at 0.
            switch (intent.getIntExtra("FROM_MODULE", -1)) {
                case 0:
                    fromModule = 1;
                    break;
                case 1:
                    fromModule = 6;
                    break;
                case 2:
                    fromModule = 15;
                    break;
                case 3:
                    fromModule = 7;
                    break;
                case 4:
                    fromModule = 16;
                    break;
            }

            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                SoftUseUploadController.reportCount(32277, false);
            }
        }

        setContentView(R.layout.layout_authority_guidance);
        AndroidLTopbar androidLTopbar = (AndroidLTopbar) findViewById(R.id.top_bar_authority_guidance);
        androidLTopbar.setLeftImageView(true, new TopbarBackListener(this), R.drawable.topbar_back_def);
        // Title priority: the autorun title for type 3, then the caller's title if it is not
        // empty, then the default guide title.
        if (guidanceType == 3) {
            androidLTopbar.setTitleText(R.string.contact_authority_guidance_tittle_autorun);
        } else if (!TextUtils.isEmpty(customTitle)) {
            androidLTopbar.setTitleText(customTitle);
        } else {
            androidLTopbar.setTitleText(R.string.contact_authority_guidance_tittle);
        }
        findViewById(R.id.button_contact_authority_guidance).setOnClickListener(
                new ContactAuthorityClickListener(this));
        // initData dereferences this adapter, so it must run after initViews.
        adapter = new GuidanceListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.listView_contact_authority_guidance);
        listView.setAdapter(adapter);
    }

    /**
     * Nothing is left to do once the views are up.
     */
    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected final void initData() {
        // Items are sized to the full display width in pixels.
        Display display = ((WindowManager) (this)
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        adapter.setItemWidth(display.getWidth());
        // This is the same guide-to-settings mapping as in openPermissionSettings, except that
        // unknown types keep 1 instead of 0, so the list still gets the type-1 items.
        int type = 1;
        switch (guidanceType) {
            case 0:
                type = 1;
                SoftUseUploadController.reportCount(32252, false);
                break;
            case 1:
                type = 2;
                SoftUseUploadController.reportCount(32253, false);
                break;
            case 2:
                type = 4;
                SoftUseUploadController.reportCount(32254, false);
                break;
            case 3:
                type = 32;
                SoftUseUploadController.reportCount(32257, false);
                break;
            default:
                break;
        }

        GuidanceListAdapter listAdapter = adapter;
        PermissionIntentHelper.getInstance();
        listAdapter.setItems(PermissionIntentHelper.getItems(type));
        // Tells the ListView to redraw with the items just set.
        adapter.notifyDataSetChanged();
        // 权限引导页
        SoftUseUploadController.reportCount(31246, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a resume after the settings page was launched is checked. For contacts the check
        // runs asynchronously and its result arrives in ContactCheckListener. For autorun the page
        // closes with RESULT_OK once SettingsStateChecker reports completion.
        if (launchedSettings && guidanceType == 0) {

            /* 上报用户可能已经开启权限 */
            // 联系人授权_用户授权结果_用户可能已开启
            SoftUseUploadController.reportCount(31287, false);
            // The listener is registered before the forced check starts, so the finished callback
            // cannot arrive before anyone is listening.
            ContactPermissionCheckUtil
                    .registerListener(new ContactCheckListener());
            ContactPermissionCheckUtil.forceCheckContactPermissionDenyAsync(this);
            return;

        } else if (launchedSettings && guidanceType == 3
                && SettingsStateChecker.isCompleted()) {
            // The isFinishing check keeps the report and the finish from running twice if onResume
            // runs again while the page is already closing.
            if (!isFinishing()) {
                // 后台自启动_用户在引导页已完成
                SoftUseUploadController.reportCountWithParam(32738,
                        StatValueHelper.getValue(4, fromModule), false);
                setResult(RESULT_OK);
                finish();
            }
            return;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_CANCELED before the default handling closes the page; every other key
        // passes straight through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the result of the forced contact check started in onResume and unregisters itself,
     * so each check is handled once. It broadcasts the check action whatever the result. Only when
     * access is no longer denied does it report success and post a refresh to the UI thread.
     */
    final class ContactCheckListener implements ContactPermissionCheckUtil.ContactPermissionListener {
        @Override
        public final void onCheckFinished() {
            ContactPermissionCheckUtil.unRegisterListener(this);
            boolean deny = ContactPermissionCheckUtil.isContactPermissionDeny();
            AppBroadcastManager.getInstance().send("com.tencent.qqpim.action.CHECK_CONTACT_PERMISS");
            if (!deny) {
                // 联系人授权_用户授权结果_用户已开启
                SoftUseUploadController.reportCount(31249, false);
                // 允许促活_通讯录拒绝已解除
                SoftUseUploadController.reportCount(32281, false);
                SoftUseUploadController.reportCountWithParam(32738,
                        StatValueHelper.getValue(1,
                                fromModule), false);
                runOnUiThread(new RefreshGuidanceRunnable(this));
            }
        }
    }
}
