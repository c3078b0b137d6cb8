/*
 * Shows a contact-management menu in which each row first reports a usage counter and then opens a
 * tool: local sync, import/export, SIM import, delete all contacts, automatic merge, multi-phone
 * contacts, or a card-collection flow that depends on login state. initData builds the layout,
 * attaches one shared click listener to the rows and sets two red-dot badges from RedDotManager,
 * and onResume re-reads those badges whenever the screen comes back to the front. SIM import,
 * merge and multi-phone ask for contact read and write permission first and open only when it is
 * granted. Merge and multi-phone are started for a result, and onActivityResult uses the request
 * code to finish this screen with RESULT_OK, chain into the manual merge screen, or hide a badge.
 * A launch intent or new intent carrying the merge-push flag opens the automatic merge screen
 * directly.
 */
package com.tencent.belnonor.ui;

import app.ui.util.MiuiJumpUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.AppContext;
import app.contact.merge.MergeCountLoader;
import app.reddot.RedDotManager;
import app.jalterio.JalteRioAccount;
import account.AccountInfo2;
import app.report2.SoftUseUploadController;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.belnonor.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.mergecontact.MergeContactHandActivity;
import com.tencent.belnonor.apps.multiphonecontact.ui.MultiPhoneContactActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.jalterio.JalteRioAuthActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioMainActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class ContactArrangementActivity extends PimBaseActivity {
    private static final String TAG = "ContactArrangementActivity";

    /**
     * Request code for the automatic merge screen and for the manual merge screen chained from it;
     * onActivityResult matches on it to choose between finishing, chaining and refreshing the
     * merge badge.
     */
    public final static int MERGE_CONTACT_TO_SYNC = 3;
    /**
     * Request code for the multi-phone screen; a RESULT_OK reply under this code hides
     * multiPhoneDot.
     */
    public final static int MULTI_PHONE_CONTACT = 4;
    /**
     * Boolean extra read in initData and onNewIntent; when true, the automatic merge screen opens
     * at once without a tap.
     */
    public static final String IS_JUMP_FROM_MERGE_CONTACT_PUSH = "IS_JUMP_FROM_MERGE_CONTACT_PUSH";
    /**
     * Set to true on the intents sent to SIM import, delete all, automatic merge and multi-phone,
     * but not on the sync, import/export, card or manual merge intents.
     */
    public static final String IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY = "IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY";

    /**
     * Merge badge, driven by isMainChatRedDot. When off it is set to GONE and takes no space,
     * while multiPhoneDot is set to INVISIBLE and keeps its space.
     */
    private ImageView newMergeDot;
    private ImageView multiPhoneDot;
    boolean hasResumed = false;

    @Override
    protected void initData() {
        // Must run before any findViewById below, including the one in jumpToBackUriIfNeeded,
        // because those lookups read views from this layout.
        setContentView(R.layout.contact_arrangement);
        jumpToBackUriIfNeeded();
        findViewById(R.id.btn_sync_locahost).setOnClickListener(clickListener);
        findViewById(R.id.btn_pack_contacts).setOnClickListener(clickListener);
        findViewById(R.id.btn_sim_import).setOnClickListener(clickListener);
        findViewById(R.id.btn_collect_wechat_card).setOnClickListener(clickListener);
        RelativeLayout delAllContactsBtn = (RelativeLayout) findViewById(R.id.btn_del_all_contacts);
        RelativeLayout mergeContactBtn = (RelativeLayout) findViewById(R.id.laboratory_contact_merge);
        newMergeDot = (ImageView) findViewById(R.id.new_merge);
        RelativeLayout multiPhone = (RelativeLayout) findViewById(R.id.laboratory_multi_phone_contact);
        mergeContactBtn.setOnClickListener(clickListener);
        delAllContactsBtn.setOnClickListener(clickListener);
        // Badge state is read once here and again in onResume, so a change made while another
        // screen is open shows up on return.
        if (RedDotManager.getInstance().isMainChatRedDot()) {
            newMergeDot.setVisibility(View.VISIBLE);
        } else {
            newMergeDot.setVisibility(View.GONE);
        }

        // 多电器联系人
        multiPhone.setOnClickListener(clickListener);

        multiPhoneDot = (ImageView) findViewById(R.id.red_dot_multi_phone_contact);
        if (RedDotManager.getInstance().isMainPluginRedDot()) {
            multiPhoneDot.setVisibility(View.VISIBLE);
        } else {
            multiPhoneDot.setVisibility(View.INVISIBLE);
        }

        // Push entry reports a count and then starts the merge screen for a result, so the same
        // onActivityResult handling applies as for a tap on the merge row.
        if (getIntent().getBooleanExtra(IS_JUMP_FROM_MERGE_CONTACT_PUSH, false)) {
            SoftUseUploadController.reportCount(37496, false);
            Intent it = new Intent();
            it.putExtra(IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY, true);
            it.setClass(ContactArrangementActivity.this,
                    MergeContactAutoActivity.class);
            MiuiJumpUtil.jumpOrStartForResult(ContactArrangementActivity.this, it, MERGE_CONTACT_TO_SYNC, getString(R.string.setting_merge));
        }
    }

    /**
     * One listener serves all rows and switches on the clicked view's id. Each case reports a
     * usage count before navigating, and any id not listed falls through to default and does
     * nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent it;
            switch (v.getId()) {

                case R.id.btn_collect_wechat_card:
                    SoftUseUploadController.reportCount(30374, false);
                    // Three-way choice. A logged-in account of type 7 saves its open id and passes
                    // its secondary id and refresh token to the main screen with a login action.
                    // Otherwise an existing JalteRioAccount login opens the main screen with no
                    // extras. Otherwise the auth screen opens with an auth-request action.
                    // Example: type 7 but logged out falls through to the isLoggedIn check.
                    if (AccountInfo2.getInstance().getAccountType() == 7 && AccountInfo2.getInstance().isLogined()) {
                        FileLog.logInfo(TAG, "ok");
                        SoftUseUploadController.reportCount(30432, false);
                        JalteRioAccount.saveOpenId(AccountInfo2.getInstance().getOpenId());
                        it = new Intent(ContactArrangementActivity.this, JalteRioMainActivity.class);
                        it.setAction("com.tencent.belnonor.ACTION_WECHAT_LOGIN");
                        it.putExtra("ACCESSION_TOKEN", AccountInfo2.getInstance().getSecondaryId());
                        it.putExtra("REFRESH_TOKEN", AccountInfo2.getInstance().getWxRefreshToken());
                        ContactArrangementActivity.this.startActivity(it);
                    } else if (JalteRioAccount.isLoggedIn()) {
                        it = new Intent();
                        it.setClass(ContactArrangementActivity.this, JalteRioMainActivity.class);
                        ContactArrangementActivity.this.startActivity(it);
                    } else {
                        FileLog.logInfo(TAG, "auth");
                        it = new Intent();
                        it.setClass(ContactArrangementActivity.this, JalteRioAuthActivity.class);
                        it.setAction("com.tencent.belnonor.ACTION_WX_AUTH_REQ");
                        ContactArrangementActivity.this.startActivity(it);
                    }
                    break;

                case R.id.btn_sync_locahost:// 同步工具
                    SoftUseUploadController.reportCount(30107, false);
                    LocalSyncTypeSelect.jump2Me(ContactArrangementActivity.this);
                    break;

                case R.id.btn_pack_contacts:// 导入导出联系人
                    SoftUseUploadController.reportCount(30109, false);
                    // This row reports two separate counters before opening the screen.
                    SoftUseUploadController.reportCount(36996, false);
                    ImportAndExportActivity.jumpToMe(ContactArrangementActivity.this);
                    break;

                case R.id.btn_sim_import:
                    SoftUseUploadController.reportCount(30108, false);
                    // Both callbacks are registered before request() runs. onAllowed opens the SIM
                    // import screen. onDenied posts a toast through runOnUiThread, so the toast is
                    // shown on the UI thread whichever thread calls it.
                    new PermissionRequest.PermissionRequestBuilder()
                            .with(ContactArrangementActivity.this)
                            .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                            .callback(new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {
                                    Intent it = new Intent();
                                    it.putExtra(IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY, true);
                                    it.setClass(ContactArrangementActivity.this, SimImportActivity.class);
                                    // Started with plain startActivity, so no result from SIM
                                    // import comes back to onActivityResult.
                                    startActivity(it);
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                    ContactArrangementActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ContactArrangementActivity.this,
                                                    R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            })
                            .rationaleTips(R.string.rationale_import_sim_contacts)
                            .build()
                            .request();
                    break;

                case R.id.btn_del_all_contacts:// 删除全部联系人
                    SoftUseUploadController.reportCount(30110, false);
                    it = new Intent();
                    it.putExtra(IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY, true);
                    it.setClass(ContactArrangementActivity.this, ClearContactsActivity.class);
                    // jumpOrStart is given no request code, so nothing from the delete screen
                    // reaches onActivityResult.
                    MiuiJumpUtil.jumpOrStart(ContactArrangementActivity.this, it, getString(R.string.str_setting_del_all_contacts));
                    break;

                case R.id.laboratory_contact_merge:
                    FileLog.logInfo(TAG, "合并联系人");
                    SoftUseUploadController.reportCount(30111, false);
                    // Same permission and denial handling as SIM import, with its own rationale
                    // text; on approval the merge screen is started for a result under
                    // MERGE_CONTACT_TO_SYNC.
                    new PermissionRequest.PermissionRequestBuilder()
                            .with(ContactArrangementActivity.this)
                            .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                            .callback(new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {
                                    Intent it = new Intent();
                                    it.putExtra(IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY, true);
                                    it.setClass(ContactArrangementActivity.this,
                                            MergeContactAutoActivity.class);
                                    MiuiJumpUtil.jumpOrStartForResult(ContactArrangementActivity.this, it, MERGE_CONTACT_TO_SYNC, getString(R.string.setting_merge));
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                    ContactArrangementActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ContactArrangementActivity.this,
                                                    R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            })
                            .rationaleTips(R.string.rationale_merge_contact)
                            .build()
                            .request();
                    break;
                case R.id.laboratory_multi_phone_contact:
                    SoftUseUploadController.reportCount(31066, false);
                    // Same permission pattern again; on approval the multi-phone screen is started
                    // for a result under MULTI_PHONE_CONTACT, whose RESULT_OK reply clears the
                    // multi-phone badge.
                    new PermissionRequest.PermissionRequestBuilder()
                            .with(ContactArrangementActivity.this)
                            .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                            .callback(new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {
                                    Intent it = new Intent();
                                    it.putExtra(IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY, true);
                                    it.setClass(ContactArrangementActivity.this, MultiPhoneContactActivity.class);
                                    MiuiJumpUtil.jumpOrStartForResult(ContactArrangementActivity.this, it, MULTI_PHONE_CONTACT, getString(R.string.setting_multi_phone_contact));
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                    ContactArrangementActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(AppContext.context,
                                                    R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();

                                        }
                                    });

                                }
                            })
                            .rationaleTips(R.string.rationale_invalid_contact)
                            .build()
                            .request();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onResume() {
        // Reports a count on every return to the front, then refreshes both badges before calling
        // the base onResume.
        SoftUseUploadController.reportCount(33686, false);

        RelativeLayout mergeContactBtn = (RelativeLayout) findViewById(R.id.laboratory_contact_merge);
        RelativeLayout delAllContactsBtn = (RelativeLayout) findViewById(R.id.btn_del_all_contacts);

        mergeContactBtn.setOnClickListener(clickListener);
        delAllContactsBtn.setOnClickListener(clickListener);
        if (RedDotManager.getInstance().isMainChatRedDot()) {
            newMergeDot.setVisibility(View.VISIBLE);
        } else {
            newMergeDot.setVisibility(View.GONE);
        }

        // Same visibility rule as in initData: INVISIBLE rather than GONE for this badge.
        if (RedDotManager.getInstance().isMainPluginRedDot()) {
            multiPhoneDot.setVisibility(View.VISIBLE);
        } else {
            multiPhoneDot.setVisibility(View.INVISIBLE);
        }

        if (!hasResumed) {
            hasResumed = true;
        }
        super.onResume();
    }

    @Override
    protected void onUIInitFinished() {
        FileLog.logInfo(TAG, "onUIInitFinished");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLog.logInfo(TAG, "onNewIntent");
        // setIntent replaces the stored intent, so later getIntent calls see the new extras
        // instead of the launch ones.
        setIntent(intent);
        // Unlike initData, this path reports no usage count before opening the merge screen.
        if (intent.getBooleanExtra(IS_JUMP_FROM_MERGE_CONTACT_PUSH, false)) {
            Intent it = new Intent();
            it.putExtra(IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY, true);
            it.setClass(ContactArrangementActivity.this,
                    MergeContactAutoActivity.class);
            MiuiJumpUtil.jumpOrStartForResult(ContactArrangementActivity.this, it, MERGE_CONTACT_TO_SYNC, getString(R.string.setting_merge));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MergeCountLoader is reset after the base teardown has run.
        MergeCountLoader.reset();
    }

    /**
     * Only configures the top bar: it sets the title, style 2 and a back button that finishes this
     * activity. It makes no check and performs no jump.
     */
    private void jumpToBackUriIfNeeded() {
        /**
         * 新结构顶部标题
         */
        AndroidLTopbar laboratoryTopTopbar = (AndroidLTopbar) findViewById(R.id.laboratory_top_bar);

        laboratoryTopTopbar.setTitleText(R.string.mainui_popup_contact_manage);
        laboratoryTopTopbar.setStyle(2);
        laboratoryTopTopbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactArrangementActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Merge results: 102 sets RESULT_OK and finishes, so whoever started this screen receives
        // OK. 101 opens the manual merge screen, copying NEED_UPDATE from data with a default of
        // false. Any other code only refreshes the badge.
        if (requestCode == MERGE_CONTACT_TO_SYNC) {
            if (resultCode == 102) {
                FileLog.logInfo(TAG, "需要同步");
                setResult(Activity.RESULT_OK);

                finish();
            } else if (resultCode == 101) {
                FileLog.logInfo(TAG, "需要手动合并重复联系人");
                Intent verifyIntent = new Intent();
                verifyIntent.putExtra("NEED_UPDATE", data.getBooleanExtra("NEED_UPDATE", false));
                verifyIntent.setClass(ContactArrangementActivity.this, MergeContactHandActivity.class);
                // Reuses MERGE_CONTACT_TO_SYNC, so the manual screen's result comes back through
                // this same branch; a 102 from it also finishes this screen.
                startActivityForResult(verifyIntent, MERGE_CONTACT_TO_SYNC);
            }

            // Runs for every merge result, including 102, where finish has already been called.
            FileLog.logInfo(TAG, "更新小红点");
            if (RedDotManager.getInstance().isMainChatRedDot()) {
                newMergeDot.setVisibility(View.VISIBLE);
            } else {
                newMergeDot.setVisibility(View.GONE);
            }
        } else if (requestCode == MULTI_PHONE_CONTACT) {
            // Only RESULT_OK hides the badge; a cancel or any other result leaves it as it was.
            if (resultCode == Activity.RESULT_OK) {
                multiPhoneDot.setVisibility(View.INVISIBLE);
            }
        }
    }
}
