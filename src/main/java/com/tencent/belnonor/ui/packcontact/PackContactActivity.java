/*
 * Runs a screen that either packs the device's contacts into a file and hands it to email, WeChat
 * or another app, or opens a received pack file and imports its contacts. The launch intent's
 * extras and action pick an entry mode, which decides whether initViews shows the packing UI or
 * the import UI and what startByMode starts on the PimLocalLogic helper. That helper reports
 * progress through notifyMsg, which posts to uiHandler so that dispatchMessage updates views on
 * the handler's thread; the box and meteor animations post their own completion codes to the same
 * handler. uiState and the tags stored on the two bottom buttons decide what a click or the back
 * key does. The flag pairs packFinished/animationFinished and importReady/animationFinished let
 * the next screen appear only after both the background work and the animation have ended, in
 * either order.
 */
package com.tencent.belnonor.ui.packcontact;

import app.ui.util.MiuiJumpUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionTipsActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.ChangePicImageView;
import com.tencent.belnonor.ui.components.MeteorAnimation;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.belnonor.wxapi.ThumbnailHelper;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;

import executor.BackgroundExecutor;
import app.AppContext;
import contact.vcard.ContactHelper;
import doctor.stats.RunningState;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import sync.SyncManager;
import ui.sync.AnimationMsgListener;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Implements MsgNotifier so PimLocalLogic can deliver its messages through notifyMsg, and
 * AnimationMsgListener so the meteor animation can report its end through notifyAnimationMsg.
 */
public class PackContactActivity extends PimBaseActivity implements MsgNotifier, AnimationMsgListener {
    /**
     * Screen states. The same values are also stored as tags on leftButton and rightButton, and
     * onActionClick switches on the tag to pick the click action. Each value must therefore differ
     * from the others and from 0, which is the tag used for views that have none.
     */
    private static final int STATE_IDLE = 22;
    private static final int STATE_OPENING_PACKING = 18;
    private static final int STATE_OPEN_PACK_READY = 17;
    private static final int STATE_OPEN_FINISH = 19;
    private static final int STATE_OPEN_FAIL = 20;
    private static final int STATE_OPEN_FINISH_SYNC = 21;
    private static final int STATE_IMPORT_CONFIRM = 23;
    private static final int STATE_IMPORT_RESULT_READY = 24;
    private static final int STATE_SERVER_FIRST_UPLOAD = 25;
    /**
     * Entry modes held in entryMode. ENTRY_FILE and ENTRY_OTHER_APP show the packing UI.
     * ENTRY_WECHAT and ENTRY_BELNONOR show the import UI.
     */
    private static final int ENTRY_FILE = 1;
    private static final int ENTRY_WECHAT = 2;
    private static final int ENTRY_OTHER_APP = 3;
    private static final int ENTRY_BELNONOR = 4;
    /**
     * Intent action that sets entryMode to ENTRY_FILE and keeps the incoming extras for the WeChat
     * reply.
     */
    public static final String ACTION_WECHAT_ATTACHMENTBAR_PACK_CONTACT
            = "com.tencent.belnonor.ACTION_WECHAT_ATTACHMENTBAR_PACK_CONTACT";

    /**
     * Intent action that sets entryMode to ENTRY_WECHAT and reads the pack file path from the
     * APP_DATA_FILE_PATH extra.
     */
    public static final String ACTION_WECHAT_RECEIVED_PACK_CONTACT
            = "com.tencent.belnonor.ACTION_WECHAT_RECEIVED_PACK_CONTACT";

    /**
     * Extra key that is read both as a boolean and as a string; a true boolean or the string
     * JUMP_FROM_OUT_FLAG switches the entry mode to ENTRY_OTHER_APP.
     */
    public static final String JUMP_FROM_BELNONOR_KEY = "jump_from_belnonor";

    public static final String JUMP_FROM_OUT_FLAG = "yes";
    private static final String TAG = "PackContactActivity";
    /**
     * Extra key carrying a pack file path. It is read for the received action and written by
     * openPreview for the preview screen.
     */
    public static final String APP_DATA_FILE_PATH = "app_data_file_path";
    /**
     * Action for which the pack file path is taken from the intent's data string.
     */
    public static final String ACTION_FILE_PACK_CONTACT = "com.tencent.belnonor.ACTION_FILE_PACK_CONTACT";
    private Button leftButton;
    private Button rightButton;
    private TextView bottomText;
    private ChangePicImageView boxImage;
    private AndroidLTopbar topBar;
    private MeteorAnimation meteorAnimation;
    private TextView topLargeText;
    private TextView topSmallText;
    private LinearLayout packageLayout;
    private TextView importingText;
    /**
     * Helper that does the background packing, file checking and importing, and reports back
     * through notifyMsg.
     */
    private PimLocalLogic contactPacker;
    /**
     * Current entry mode. jumpToBackUriIfNeeded resets it to ENTRY_BELNONOR and recomputes it on
     * every call.
     */
    private int entryMode;
    /**
     * Current screen state. The back key and the top bar check it to refuse leaving while an
     * import runs.
     */
    private int uiState;
    /**
     * Counts come from the pack-written message (18) or the file-checked message (32). They appear
     * in the prompts, the email body and the WeChat description.
     */
    private int groupCount;
    private int contactCount;
    private String appDataFilePath;
    private final int batchSize = 100;
    /**
     * True when the user chose to pack all contacts; only then does the send prompt include the
     * group count.
     */
    private boolean packAll = false;
    /**
     * Set once the file has been handed to another app, so that resetPackState keeps the file
     * instead of deleting it.
     */
    private boolean launchingExternal = false;
    /**
     * True after a pack file has been written and not cancelled; it is one of the two conditions
     * checked by showPackSentPrompt.
     */
    private boolean packFinished = false;
    /**
     * True once the pack file check has succeeded (message 32); showImportConfirm pairs it with
     * animationFinished.
     */
    private boolean importReady = false;
    /**
     * Set when the current box animation finishes. It is shared by the pack path (254) and the
     * import path (253), and cleared when a prompt is shown.
     */
    private boolean animationFinished = false;
    private Animation selectPackageAnim;
    /**
     * Extras of the attachment-bar intent, used to rebuild the incoming WeChat request so the
     * reply can carry its transaction.
     */
    private Bundle attachmentExtras;
    /**
     * Display size in pixels, refreshed on every window focus change.
     */
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLog.logInfo(TAG, "onNewIntent");
        // setIntent must come first so that getIntent in jumpToBackUriIfNeeded and
        // parseLaunchAction reads the new intent rather than the one the activity was created
        // with.
        setIntent(intent);
        jumpToBackUriIfNeeded();
        // Views and the flow are rebuilt for the re-derived mode, reusing the existing
        // contactPacker.
        initViews(entryMode);
        startByMode(entryMode);
    }

    @Override
    protected void initData() {
        // Runs before setContentView and only acts when the intent says it came from the contact
        // arrangement screen; it may open the permission tips screen.
        handleCachedPermission(0);
        // The layout has to be set before initViews looks up views by id.
        setContentView(R.layout.layout_pack_contacts);
        // Created before the mode logic runs, because startByMode and the click handlers call into
        // it.
        contactPacker = new PimLocalLogic(this, this);
        jumpToBackUriIfNeeded();
        initViews(entryMode);
        startByMode(entryMode);
        ContactPermissionCheckUtil.checkContactAggregationNeededAsync();
    }

    @Override
    protected void onDestroy() {
        FileLog.logInfo(TAG, "onDestroy");
        // Closes the dialogs registered under this class, such as the other-app tip from
        // showOtherAppTip, so none outlive the activity.
        DialogManager.dismissAll(PackContactActivity.class);
        super.onDestroy();
    }

    private void readJumpFromIntent() {
        // Reads the default display's size through the application context into screenWidth and
        // screenHeight; it does not read the intent.
        DisplayMetrics reMetrics = new DisplayMetrics();
        ((WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(reMetrics);
        screenWidth = reMetrics.widthPixels; // 屏幕宽度
        screenHeight = reMetrics.heightPixels; // 屏幕高度
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain and loss, so the layout changes below are reapplied each time
        // with fresh display metrics.
        readJumpFromIntent();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) packageLayout
                .getLayoutParams();
        // The package panel takes two thirds of the screen width, rounded down by integer
        // division. A 1080x1920 display gives 720 px, and a 320x480 display gives 640 / 3 = 213
        // px.
        layoutParams.width = screenWidth * 2 / 3;
        // 720X1080
        if (screenWidth >= 720 && screenHeight >= 1080) {
            FileLog.logDebug(TAG, "mScreen >= 720 && mScreenHeight >= 1080");
            layoutParams.topMargin = screenHeight / 8;
            packageLayout.setLayoutParams(layoutParams);
        }
        // small screens up to 320X480
        if (screenWidth <= 320 && screenHeight <= 480) {
            layoutParams.topMargin = screenHeight / 50;
            packageLayout.setLayoutParams(layoutParams);
            LinearLayout textLayout = (LinearLayout) findViewById(R.id.text_button_linear_layout);
            textLayout.setPadding(24, 0, 24, 0);
            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) textLayout
                    .getLayoutParams();
            textLayoutParams.weight = 80;
            textLayout.setLayoutParams(textLayoutParams);
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) bottomText
                    .getLayoutParams();
            textParams.topMargin = 0;
            bottomText.setLayoutParams(textParams);
            LinearLayout downButton = (LinearLayout) findViewById(R.id.two_button_linear);
            LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) downButton.getLayoutParams();
            buttonParams.topMargin = 0;
            downButton.setLayoutParams(buttonParams);
            LinearLayout.LayoutParams parParms = (LinearLayout.LayoutParams) rightButton
                    .getLayoutParams();
            parParms.topMargin = 0;
            rightButton.setLayoutParams(parParms);
            FrameLayout.LayoutParams boxParams = (FrameLayout.LayoutParams) boxImage
                    .getLayoutParams();
            boxParams.topMargin = 110;
            boxImage.setLayoutParams(boxParams);
        }
    }

    private void jumpToBackUriIfNeeded() {
        // Derives entryMode from the current intent. The default is ENTRY_BELNONOR,
        // JUMP_FROM_BELNONOR_KEY can switch it to ENTRY_OTHER_APP, and parseLaunchAction can then
        // override it based on the action.
        entryMode = ENTRY_BELNONOR;
        try {
            Intent intent = getIntent();

            // getBooleanExtra returns the false default when the extra is missing or was stored as
            // a string, so the string form is checked separately below.
            if (null != intent &&
                    intent.getBooleanExtra(PackContactActivity.JUMP_FROM_BELNONOR_KEY, false)) {
                // means jump in from belnonor
                entryMode = ENTRY_OTHER_APP;
            }

            if (null != intent) {
                String jumpFromOut = intent
                        .getStringExtra(PackContactActivity.JUMP_FROM_BELNONOR_KEY);
                if (!TextUtils.isEmpty(jumpFromOut)) {
                    if (jumpFromOut.equals(JUMP_FROM_OUT_FLAG)) {
                        FileLog.logInfo(TAG, "JUMP_FROM_OUT_FLAG");
                        entryMode = ENTRY_OTHER_APP;
                    }
                }
            }
            // Runs last, so a mode set from the action (ENTRY_FILE or ENTRY_WECHAT) takes
            // precedence over the mode set from the extra. An exception anywhere in this block is
            // ignored, leaving entryMode at the last value assigned.
            parseLaunchAction();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During an import the back key is consumed and a toast is shown. In any other state the
        // pack state is reset and the event is passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (uiState == STATE_OPENING_PACKING) {
                Toast.makeText(this, R.string.pack_contacts_importing_toast_tip,
                        Toast.LENGTH_SHORT).show();
                return true;
            } else {
                // cancelExport runs before resetPackState, so the packer is told to stop before
                // the pack state is cleared.
                if (uiState == STATE_IMPORT_CONFIRM) {
                    contactPacker.cancelExport();
                }
                resetPackState();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void resetPackState() {
        // Acts only after a completed pack. It deletes the pack file unless it was handed to
        // another app, then clears the path and both flags so a later pack starts clean. Without a
        // finished pack it does nothing.
        if (packFinished) {
            if (!launchingExternal) {
                contactPacker.deleteFile(appDataFilePath);
            }
            appDataFilePath = null;
            packFinished = false;
            launchingExternal = false;
        }
    }

    private void showPackSentPrompt() {
        // Called both from the pack-written message (18) and from the box-closing timer (255). It
        // goes on only when animationFinished and packFinished are both true, so whichever arrives
        // second moves the screen to STATE_IMPORT_RESULT_READY. Clearing animationFinished turns
        // the other call into a no-op. For example, if 254 sets animationFinished and 18 then
        // arrives before 255, the prompt shows from 18 and the 255 call returns early.
        if (!animationFinished || !packFinished) {
            return;
        }
        animationFinished = false;
        uiState = STATE_IMPORT_RESULT_READY;
        updateStateView(uiState);
    }

    private void showImportConfirm() {
        // Import-side counterpart of showPackSentPrompt. It needs both the opening animation (253)
        // and a successful file check (32), in either order, before switching to
        // STATE_OPEN_PACK_READY. Both flags are cleared so it fires only once.
        if (!animationFinished || !importReady) {
            return;
        }
        animationFinished = false;
        importReady = false;
        uiState = STATE_OPEN_PACK_READY;
        updateStateView(uiState);
    }

    private void dispatchMessage(Message msg) {
        // Runs on uiHandler's thread for every message from contactPacker, from the animation
        // listener and from the delayed codes this class posts to itself. msg.what selects the
        // step, and arg1, arg2 and obj carry the data noted for each case.
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 2: { // first batch of texts for the animation
                List<String> infos = (List<String>) msg.obj;
                // Resets the meteor animation with the first batch of texts and registers this
                // activity, so notifyAnimationMsg fires when the animation ends.
                meteorAnimation.reset();
                meteorAnimation.appendTexts(infos);
                meteorAnimation.setObsv(this);
            }
            break;
            case 3: // more texts for the animation
                // Later batches are dropped once the left button is back to the idle tag; that tag
                // is how a cancelled pack shows up here.
                int btnTag = ((Integer) leftButton.getTag());
                if (btnTag != STATE_IDLE) {
                    List<String> datas = (List<String>) msg.obj;
                    meteorAnimation.appendTexts(datas);
                }
                break;
            case 40: { // import finished
                // Import result. rc.arg1, arg2 and arg3 are the added, updated and merged counts
                // that are passed to buildImportSummary.
                PMessage rc = (PMessage) msg.obj;
                this.importingText.setVisibility(View.INVISIBLE);
                showPackageLayout();
                topLargeText.setText(R.string.pack_contacts_import_finish);
                leftButton.setVisibility(View.GONE);

                topBar.setEdgeLeftOrRightEnabled(false, true);

                topSmallText.setText(buildImportSummary(rc.arg1, rc.arg2, rc.arg3));

                // Merged contacts alone do not count. With add 0, update 0 and merge 4, the screen
                // still reports that no import was needed and hides both buttons; the sync button
                // appears only when arg1 or arg2 is above zero.
                if (rc.arg1 == 0 && rc.arg2 == 0) {
                    uiState = STATE_OPEN_FINISH;
                    findViewById(R.id.two_button_linear).setVisibility(View.GONE);
                    topLargeText.setText(R.string.pack_contacts_no_need_import);
                    bottomText.setText(R.string.pack_contacts_contact_no_change);
                    bottomText.setTextSize(17);
                } else {
                    uiState = STATE_OPEN_FINISH_SYNC;
                    // The tip text depends only on MiuiJumpUtil.isMiuiVersion(). The button tag
                    // set below sends the next right-button click to openSyncPage.
                    if (MiuiJumpUtil.isMiuiVersion()) {
                        bottomText.setText(R.string.pack_contacts_tips_to_backup);
                    } else {
                        bottomText.setText(R.string.pack_contacts_tips_to_sync);
                    }

                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setTag(STATE_OPEN_FINISH_SYNC);
                    rightButton.setText(R.string.pack_contacts_import_finish_sync);
                }
            }
            break;
            case 4: // packing failed
            case 19: // querying contacts failed
                // Both failures stop the meteor animation and return to STATE_IDLE; only the toast
                // text differs between the two codes.
                Toast.makeText(
                        this,
                        msg.what == 19 ? R.string.pack_contacts_pack_qeury_contact_fail
                                : R.string.pack_contacts_pack_fail,
                        Toast.LENGTH_SHORT).show();
                if (meteorAnimation != null) {
                    meteorAnimation.stopAnimations();
                }
                uiState = STATE_IDLE;
                updateStateView(uiState);
                break;
            case 5: // no contacts to pack
                // Posted by loadContactsForSelection when there are no contacts. Only a toast is
                // shown; the state does not change.
                Toast.makeText(this, R.string.pack_contacts_no_contact, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 6: // writing the pack file
                // Packing has started. The left button becomes a cancel button by taking the
                // STATE_IMPORT_CONFIRM tag, which onActionClick maps to cancelImport.
                packageLayout.setVisibility(View.INVISIBLE);
                bottomText.setText(R.string.pack_contacts_packing_tips);
                rightButton.setVisibility(View.GONE);
                leftButton.setTag(STATE_IMPORT_CONFIRM);
                leftButton.setText(R.string.str_CANCEL);

                break;
            case 18: // pack file written
                // Pack file written: arg1 is the contact count, arg2 the group count and obj the
                // path. If the left button already holds the idle tag, the pack was cancelled, so
                // the new file is deleted and packFinished stays false.
                if (((Integer) leftButton.getTag()) == STATE_IDLE) {
                    FileLog.logError(TAG, "PACK CANCLE");
                    contactPacker.deleteFile((String) msg.obj);
                    packFinished = false;
                } else {
                    contactCount = msg.arg1;
                    groupCount = msg.arg2;
                    appDataFilePath = (String) msg.obj;
                    packFinished = true;
                    meteorAnimation.setIsDataOperateDone(true);
                    // May show the send prompt now, or leave it to the 255 timer if the box
                    // animation has not finished yet.
                    showPackSentPrompt();
                }
                break;
            case 32: // file checked, ready to import
                // File check passed: arg1 is the contact count and obj is the group count as a
                // string. A failed parse is only logged, groupCount keeps its previous value, and
                // importReady is still set.
                contactCount = msg.arg1;
                try {
                    groupCount = Integer.parseInt((String) msg.obj);
                } catch (Exception e) {
                    FileLog.logError(TAG, e.getMessage());
                }
                importReady = true;
                showImportConfirm();
                break;
            case 37: // illegal file
            case 38: { // file does not exist
                // For an illegal or missing file, the import button is shown but disabled, so no
                // import can start. Only the heading text differs between the two codes.
                findViewById(R.id.text_button_linear_layout).setVisibility(View.VISIBLE);
                leftButton.setTag(STATE_OPEN_PACK_READY);
                leftButton.setText(R.string.pack_contacts_import_confirm);
                leftButton.setEnabled(false);
                rightButton.setVisibility(View.GONE);
                bottomText.setText(R.string.pack_contacts_import_tips);
                int resId = R.string.pack_contacts_illegal_file;
                if (msg.what == 38) {
                    resId = R.string.pack_contacts_file_no_exist;
                }
                showPackageLayout();
                topSmallText.setVisibility(View.INVISIBLE);
                topLargeText.setVisibility(View.VISIBLE);
                topLargeText.setText(resId);
            }
            break;
            case 48: { // import progress
                // Progress is shown as imported/total, for example 25/100, with the total taken
                // from the earlier file check.
                importingText.setText(msg.arg1 + "/" + contactCount);
            }
            break;

            case 33: // import failed
            case 41: {
                // Both import failure codes show the STATE_OPEN_FAIL view.
                uiState = STATE_OPEN_FAIL;
                updateStateView(uiState);
            }
            break;

            case 253: { // opening animation done
                // Posted by startPackingFile 700 ms after the opening box animation starts.
                animationFinished = true;
                showImportConfirm();
            }
            break;
            case 254: { // meteor animation done
                // Posted through notifyAnimationMsg when the meteor animation ends. If the left
                // button is back to the idle tag, the pack was cancelled, so no closing animation
                // runs and animationFinished is cleared.
                if (((Integer) leftButton.getTag()) == STATE_IDLE) { // to avoid
                    // if the
                    // user has
                    // pressed
                    // cancel button
                    FileLog.logError(TAG, "onAnimationEnd has cancel");
                    animationFinished = false;
                    break;
                }

                // The closing frames run box_2 to box_6, the reverse of the opening order in
                // startPackingFile. animationFinished is set at once, and code 255 follows 500 ms
                // later to try the send prompt.
                boxImage.setImageResIds(new int[]{R.drawable.box_2, R.drawable.box_3,
                        R.drawable.box_4, R.drawable.box_5, R.drawable.box_6});
                boxImage.startAnimation(100);
                animationFinished = true;
                uiHandler.sendEmptyMessageDelayed(255, 500);

            }
            break;
            case 255: { // box closing animation done
                showPackSentPrompt();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds one line per non-zero count, in the order add, update, merge, joined by newlines.
     * Each label is followed directly by its number and zero counts are skipped. For example, add
     * 5, update 0, merge 2 gives the add label and 5, a newline, then the merge label and 2. All
     * zeros give an empty string.
     */
    String buildImportSummary(int oper_add, int oper_update, int oper_merge) {
        String msg = "";
        if (oper_add > 0) {
            msg = getString(R.string.pack_contacts_import_add) + oper_add;
        }
        if (oper_update > 0) {
            msg += (msg.length() > 0) ? "\n" : "";
            msg += getString(R.string.pack_contacts_import_update) + oper_update;
        }
        if (oper_merge > 0) {
            msg += (msg.length() > 0) ? "\n" : "";
            msg += getString(R.string.pack_contacts_import_merge) + oper_merge;
        }
        return msg;
    }

    private void startByMode(int mode) {
        // Starts the work for the given mode. The pack modes load file info through contactPacker;
        // the import modes ask for storage permission and then check the pack file.
        switch (mode) {
            case ENTRY_FILE:
            case ENTRY_OTHER_APP: {
                contactPacker.loadFileInfo();
            }
            break;
            case ENTRY_WECHAT: {
                new PermissionRequest.PermissionRequestBuilder()
                        .with(this)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                PackContactActivity.this.startPackingFile(appDataFilePath);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                FileLog.logInfo(TAG + "    PERMISSION", "onDenied : " + permissions);
                                PackContactActivity.this.startPackingFile(appDataFilePath);
                            }
                        })
                        .rationaleTips(R.string.permission_file_import_sdcard)
                        .build()
                        .request();
            }
            break;
            case ENTRY_BELNONOR: {
                // Usage counters are reported first, then the launch action is parsed again, which
                // can refresh appDataFilePath from the intent before the callbacks read it.
                SoftUseUploadController.reportCount(30073, false);
                SoftUseUploadController.reportCount(30186, false);
                parseLaunchAction();
                new PermissionRequest.PermissionRequestBuilder()
                        .with(this)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                PackContactActivity.this.startPackingFile(appDataFilePath);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                FileLog.logInfo(TAG + "    PERMISSION", "onDenied : " + permissions);
                                PackContactActivity.this.startPackingFile(appDataFilePath);
                            }
                        })
                        .rationaleTips(R.string.permission_file_import_sdcard)
                        .build()
                        .request();
            }
            break;
            default:
                break;
        }
    }

    private void parseLaunchAction() {
        // Logs the intent extras, then uses the action to set entryMode and appDataFilePath. A
        // null or unknown action changes neither. The path comes from the data string for
        // ACTION_FILE_PACK_CONTACT and from the APP_DATA_FILE_PATH extra for the received action,
        // and both go through normalizeFilePath.
        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                FileLog.logInfo(TAG, bundle.toString());
                FileLog.logInfo(TAG, "is empty " + bundle.isEmpty());
                FileLog.logInfo(TAG, "size " + bundle.size());
                Set<String> keys = bundle.keySet();
                FileLog.logInfo(TAG, keys != null ? keys.toString() : "set is null");
            }
            String action = intent.getAction();
            if (ACTION_FILE_PACK_CONTACT.equals(action)) {
                appDataFilePath = intent.getDataString();
                FileLog.logInfo(TAG, "appDataFilepath: " + appDataFilePath);
                appDataFilePath = normalizeFilePath(appDataFilePath);
                FileLog.logInfo(TAG, "appDataFilepath after format: " + appDataFilePath);
            } else if (ACTION_WECHAT_ATTACHMENTBAR_PACK_CONTACT.equals(action)) {
                entryMode = ENTRY_FILE;
                // The extras are kept whole so buildWxResponse can rebuild the incoming request
                // from them.
                attachmentExtras = getIntent().getExtras();
            } else if (ACTION_WECHAT_RECEIVED_PACK_CONTACT.equals(action)) {
                entryMode = ENTRY_WECHAT;
                appDataFilePath = intent.getStringExtra(APP_DATA_FILE_PATH);
                FileLog.logInfo(TAG, "appDataFilepath: " + appDataFilePath);
                appDataFilePath = normalizeFilePath(appDataFilePath);
                FileLog.logInfo(TAG, "appDataFilepath after format: " + appDataFilePath);

            }
        }
    }

    private void initViews(int mode) {
        // Binds the views and click handlers, then shows the packing UI (STATE_IDLE) for
        // ENTRY_FILE and ENTRY_OTHER_APP, or the waiting import UI (STATE_SERVER_FIRST_UPLOAD) for
        // ENTRY_WECHAT and ENTRY_BELNONOR. The switch uses the mode argument while the panel check
        // reads the entryMode field; both shown callers pass entryMode, so the two agree.
        leftButton = (Button) findViewById(R.id.bottom_btn_left);
        rightButton = (Button) findViewById(R.id.bottom_btn_right);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        bottomText = (TextView) findViewById(R.id.bottom_text);
        boxImage = (ChangePicImageView) findViewById(R.id.box);
        topBar = (AndroidLTopbar) findViewById(R.id.pack_contact_top_bar);
        topLargeText = (TextView) findViewById(R.id.pack_text_top_large);
        topSmallText = (TextView) findViewById(R.id.pack_text_top_small);
        packageLayout = (LinearLayout) findViewById(R.id.select_package_llayout);
        // Hidden first; the import modes reveal the panel later through showPackageLayout when a
        // state needs it.
        packageLayout.setVisibility(View.GONE);

        // Must be loaded before showPackageLayout, which plays this animation.
        loadSelectAnimation();
        if (entryMode != ENTRY_WECHAT && entryMode != ENTRY_BELNONOR) {
            showPackageLayout();
        }

        switch (mode) {
            case ENTRY_FILE:
            case ENTRY_OTHER_APP: {
                // meteorAnimation is bound only in the pack modes, and the STATE_IDLE branch of
                // updateStateView relies on it.
                meteorAnimation = (MeteorAnimation) findViewById(R.id.animation_tx);

                setupTopBar(R.string.pack_contacts);
                findViewById(R.id.pack_email_image).setOnClickListener(clickListener);
                findViewById(R.id.pack_wechat_image).setOnClickListener(clickListener);
                findViewById(R.id.pack_other_image).setOnClickListener(clickListener);

                uiState = STATE_IDLE;
                updateStateView(uiState);
            }
            break;
            case ENTRY_WECHAT:
            case ENTRY_BELNONOR: {
                setupTopBar(R.string.pack_contacts_import_contact);
                // importingText is bound only in the import modes, where the progress, result and
                // failure handling use it.
                importingText = (TextView) findViewById(R.id.pack_text_top_importing);

                uiState = STATE_SERVER_FIRST_UPLOAD;
                updateStateView(uiState);
            }
            break;
            default:
                break;
        }
    }

    private void openPreview() {
        // Opens the preview screen for the current pack file; in STATE_OPEN_PACK_READY the top
        // bar's right button calls this.
        Intent intent = new Intent(this, PackContactPreviewActivity.class);
        intent.putExtra(APP_DATA_FILE_PATH, appDataFilePath);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the contact picker started by loadContactsForSelection. RESULT_OK packs
        // only the returned contact_ids.
        if (1 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                startImport(false, data.getStringArrayListExtra("contact_ids"));
            }
        } else if (requestCode == 43 && resultCode == 0) {
            finish();
        }
    }

    private String normalizeFilePath(String filePath) {
        String newFilepath = filePath;
        if (filePath == null) {
            return newFilepath;
        }
        if (filePath.startsWith("/mnt/sdcard/") || filePath.startsWith("/storage/sdcard0/")
                || filePath.startsWith(Environment.getExternalStorageDirectory().getPath())) {
            newFilepath = "file://" + filePath;
        }
        return newFilepath;
    }

    private SendMessageToWX.Req buildWxSendRequest(String filepath, int contactCount,
                                                   int groupCount) {
        // init Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Builds a share request to a WeChat chat session (WXSceneSession) that carries the pack
        // file as an app-extend object. The transaction is the fixed string pack.
        req.transaction = "pack";
        req.message = buildWxMediaMessage(filepath, contactCount, groupCount);
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return req;
    }

    private GetMessageFromWX.Resp buildWxResponse(String filepath, int contactCount, int groupCount) {
        // parse from intent
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(attachmentExtras);

        // build resp
        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
        resp.transaction = req.transaction;
        resp.message = buildWxMediaMessage(filepath, contactCount, groupCount);

        return resp;
    }

    private WXMediaMessage buildWxMediaMessage(String filepath, int contactCount, int groupCount) {
        // init WXAppExtendObject
        WXAppExtendObject obj = new WXAppExtendObject();
        obj.filePath = filepath;
        obj.extInfo = this.getString(R.string.pack_contacts_ext_info);

        // init WXMediaMessage
        WXMediaMessage msg = new WXMediaMessage();
        Bitmap thumbnailBitmap =  ThumbnailHelper.createThumbnail(this.getResources(), R.drawable.wechat_icon, 150, 150, true);
        if (thumbnailBitmap != null) {
            msg.setThumbImage(thumbnailBitmap);
        }
        msg.title = this.getString(R.string.pack_contacts_title);
        String contactCountStr = contactCount + getString(R.string.pack_contacts_contact);
        // The group count leads only when it is positive. For example, 2 groups and 15 contacts
        // give 2, the group label, a space, then 15 and the contact label; 0 groups give just 15
        // and the contact label.
        String description = (groupCount > 0) ?
                (groupCount + getString(R.string.pack_contacts_group) + " " + contactCountStr)
                : contactCountStr;
        msg.description = description;
        msg.mediaObject = obj;
        return msg;
    }

    private void startPackingFile(String filePath) {
        // Starts the import-side opening. The box frames run from box_5 down to box_1, code 253 is
        // posted after 700 ms, and contactPacker checks the file, with its result arriving as a
        // message. Both flags are cleared first so showImportConfirm waits for fresh results.
        boxImage.setImageResIds(new int[]{R.drawable.box_5, R.drawable.box_4, R.drawable.box_3,
                R.drawable.box_2, R.drawable.box_1});
        boxImage.startAnimation(100, 200);
        uiHandler.sendEmptyMessageDelayed(253, 700);
        importReady = false;
        animationFinished = false;
        FileLog.logInfo(TAG, "the filepath is " + filePath);
        contactPacker.checkFile(filePath);
    }

    private boolean fileExistsAt(String filepath) {
        // A null path counts as absent; otherwise the string is used as a plain file path.
        if (filepath == null) {
            return false;
        }

        File file = new File(filepath);
        return isFilePresent(file);
    }

    private boolean isFilePresent(File file) {
        return file.exists();
    }

    private boolean isOversized(File file) {
        // 10485760 bytes is 10 MiB (10 * 1024 * 1024). A null file counts as not oversized.
        return (file != null && file.length() > 10485760L);
    }

    private void sendByEmail() {
        // Sends the pack file as an email attachment through a chooser, after checking that the
        // file exists and that an app can handle mailto links.
        SoftUseUploadController.reportCount(30066, false);
        SoftUseUploadController.reportCount(30186, false);
        SoftUseUploadController.reportCount(30143, false);
        if (!fileExistsAt(appDataFilePath)) {
            Toast.makeText(this, R.string.pack_contacts_file_no_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before the email-app check, so from this point resetPackState keeps the file even if
        // the send goes no further.
        launchingExternal = true;

        // send by EMail
        try {
            if(!hasEmailApp()){
                Toast.makeText(this, R.string.pack_contacts_no_email_app, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");

            String body = getString(R.string.pack_contacts_email_body, groupCount, contactCount);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getString(R.string.pack_contacts_email_subject));
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(AppContext.context, "com.tencent.belnonor.fileprovider", new File(appDataFilePath)));
            } else {
                intent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(new File(appDataFilePath)));
            }
            Intent mailer = Intent.createChooser(intent, "Email:");
            startActivity(mailer);

        } catch (Exception e) {
            // Any failure, such as FileProvider rejecting a path outside its configured roots,
            // ends in the unsupported-app toast.
            FileLog.logError(TAG, e.getMessage());
            Toast.makeText(this, R.string.pack_contacts_no_support_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareByOtherApp() {
        // Shares the file with any app. The first three calls show a tip dialog whose confirm
        // button sends; later calls send straight away.
        SoftUseUploadController.reportCount(30068, false);
        SoftUseUploadController.reportCount(30186, false);
        SoftUseUploadController.reportCount(30143, false);
        if (!fileExistsAt(appDataFilePath)) {
            Toast.makeText(this, R.string.pack_contacts_file_no_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        if (shouldShowOtherAppTip()){
            showOtherAppTip();
        } else {
            sendByShareIntent();
        }
    }

    private void showOtherAppTip(){
        // The dialog is registered under this class so that onDestroy can dismiss it; only its
        // positive button triggers sendByShareIntent.
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, PackContactActivity.class);
        dialogBuilder.setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessageRes(R.string.pack_contacts_open_other_app_tip)
                .setPositiveButtonRes(R.string.str_new_feature_btn_confirme,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                sendByShareIntent();
                            }
                        });
        dialogBuilder.create(1).show();
    }

    private boolean shouldShowOtherAppTip(){
        // Counts the tips shown in preferences. Stored counts 0, 1 and 2 are bumped and return
        // true, so the tip shows three times; from 3 on the count is left alone and false is
        // returned.
        int count = SharedPrefsSettings.getInstance().getInt("PACK_TIP_FOR_OTHER_APP", 0);
        if (count < 3){
            SharedPrefsSettings.getInstance().putInt("PACK_TIP_FOR_OTHER_APP", count+1);
            return true;
        }else{
            return false;
        }
    }

    private void sendByShareIntent(){
        // Always uses a FileProvider content URI, whatever the Android version, with the zip MIME
        // type. launchingExternal is set before the attempt, so the file is kept.
        launchingExternal = true;
        try {
            Intent intent;
            Uri uri = FileProvider.getUriForFile(AppContext.context, "com.tencent.belnonor.fileprovider", new File(appDataFilePath));
            intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // No chooser is used, so having no matching app throws ActivityNotFoundException,
            // which the catch turns into a toast.
            startActivity(intent);
        } catch (Exception e) {
            FileLog.logError(TAG, e.getMessage());
            Toast.makeText(this, R.string.pack_contacts_no_support_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendByWeChat() {
        // Shares the pack file into a WeChat chat. The checks run in order: app registration, app
        // installed, supported API level, a non-null path, file present, size at most 10 MiB. Each
        // failure shows its own toast, except registration, which only prints the stack trace and
        // returns.
        SoftUseUploadController.reportCount(30067, false);
        SoftUseUploadController.reportCount(30186, false);
        SoftUseUploadController.reportCount(30143, false);

        // send by WeChat
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeChatAppIds.getAppId());
        try {
            api.registerApp(WeChatAppIds.getAppId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (!api.isWXAppInstalled()) {

            Toast.makeText(this, R.string.pack_contacts_wechat_not_installed, Toast.LENGTH_SHORT)
                    .show();
        } else if (api.getWXAppSupportAPI() < 0x21020001/* WX_ORIGINAL_SDK_SUPPORT_API */) {
            Toast.makeText(this, R.string.pack_contacts_wechat_version_too_low, Toast.LENGTH_SHORT)
                    .show();

        } else if (appDataFilePath == null) {
            Toast.makeText(this, R.string.pack_contacts_file_no_exist, Toast.LENGTH_SHORT).show();
        } else {
            File f = new File(appDataFilePath);
            if (!isFilePresent(f)) { //still have chance to miss the file after check
                Toast.makeText(this, R.string.pack_contacts_file_no_exist, Toast.LENGTH_SHORT).show();
            } else if (isOversized(f)) {
                Toast.makeText(this, R.string.pack_contacts_larger_than_10, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Set only when a request is actually sent, so after any earlier failure
                // resetPackState can still delete the file.
                launchingExternal = true;
                boolean sendSuc = api.sendReq(buildWxSendRequest(appDataFilePath, contactCount,
                        groupCount));
                // The result of sendReq is only logged; the opening toast is shown either way.
                FileLog.logInfo(TAG, "boolean return from sendReq " + sendSuc);
                Toast.makeText(this, R.string.pack_contacts_opening_wechat, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void replyToWeChat() {
        // Used when the screen was opened from WeChat's attachment bar. Instead of starting a new
        // share, it answers the pending request with the pack and then closes this screen.
        SoftUseUploadController.reportCount(30067, false);
        SoftUseUploadController.reportCount(30186, false);
        SoftUseUploadController.reportCount(30143, false);
        File f = new File(appDataFilePath);
        if (!isFilePresent(f)) { //still have chance to miss the file after leaving the checking page, need to handle it properly
            Toast.makeText(this, R.string.pack_contacts_file_no_exist, Toast.LENGTH_SHORT).show();
        } else if (isOversized(f)) {
            Toast.makeText(this, R.string.pack_contacts_larger_than_10, Toast.LENGTH_SHORT)
                    .show();
        } else {
            IWXAPI api = WXAPIFactory.createWXAPI(this, WeChatAppIds.getAppId());
            api.registerApp(WeChatAppIds.getAppId());
            if (api.isWXAppInstalled()) {
                FileLog.logError(TAG, "Send to wechat filepath: " + appDataFilePath);

                GetMessageFromWX.Resp resp = buildWxResponse(appDataFilePath, contactCount,
                        groupCount);
                // The path field is cleared before the response goes out; the file on disk is left
                // in place.
                appDataFilePath = null;
                api.sendResp(resp);
                RunningState.setRunning(false);
                finish();
            } else {
                Toast.makeText(this, R.string.pack_contacts_wechat_not_installed,
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View paramView) {
            Object obj = paramView.getTag();
            int tag = obj == null ? 0 : (Integer) obj;
            onActionClick(paramView.getId(), tag);

        }

    };

    private void onActionClick(int btnId, int tag) {
        // The left and right buttons act according to their tag, which is the state last written
        // into them by updateStateView or dispatchMessage. The three share images act according to
        // their id.
        switch (btnId) {
            case R.id.bottom_btn_left: {
                switch (tag) {
                    case STATE_OPEN_PACK_READY: {
                        // Confirms importing a received pack; only the reported counters differ
                        // between the WeChat and default entry modes.
                        if (entryMode == ENTRY_WECHAT) {
                            SoftUseUploadController.reportCount(30074, false);
                            SoftUseUploadController.reportCount(30186, false);
                            SoftUseUploadController.reportCount(30143, false);
                        } else if (entryMode == ENTRY_BELNONOR) {
                            SoftUseUploadController.reportCount(30075, false);
                            SoftUseUploadController.reportCount(30186, false);
                            SoftUseUploadController.reportCount(30143, false);
                        }
                        beginImport();
                        break;
                    }
                    case STATE_IDLE: {
                        SoftUseUploadController.reportCount(30063, false);
                        SoftUseUploadController.reportCount(30186, false);
                        // packAll must be set before startImport so that the send prompt later
                        // includes the group count.
                        packAll = true;
                        startImport(true, null);
                        break;
                    }
                    case STATE_IMPORT_CONFIRM:
                        // This tag is set by message 6 while packing runs; here it cancels the
                        // pack.
                        cancelImport();

                        break;
                    default:
                        break;
                }
            }
            break;
            case R.id.bottom_btn_right: {
                switch (tag) {
                    case STATE_IDLE:
                        // Custom pack: the user picks contacts first, and the choice comes back
                        // through onActivityResult with request code 1.
                        loadContactsForSelection();
                        break;
                    case STATE_OPEN_FINISH_SYNC:// go to sync page
                        openSyncPage();
                        break;
                    default:
                        break;
                }
            }
            break;
            case R.id.pack_email_image:
                sendByEmail();
                break;
            case R.id.pack_wechat_image:
                // From the attachment bar the pack goes back to WeChat as a reply; in the other
                // modes it is sent as a new message.
                if (entryMode == ENTRY_FILE) {
                    replyToWeChat();
                } else {
                    sendByWeChat();
                }
                break;
            case R.id.pack_other_image:
                shareByOtherApp();
                break;
            default:
                break;
        }
    }

    private void startImport(boolean packAll, List<String> contactIds) {
        // Starts packing all contacts, or only the given ids. It needs
        // contactPacker.isStorageReady() and contactPacker.isFileTooLarge() both to return true,
        // with a separate toast for each failed check. On success it clears the three pack flags
        // so stale results cannot trigger the send prompt.
        if (!contactPacker.isStorageReady()) {
            Toast.makeText(this, R.string.pack_contacts_no_sd_card, Toast.LENGTH_SHORT).show();
        } else if (!contactPacker.isFileTooLarge()) {
            Toast.makeText(this, R.string.pack_contacts_sd_card_less_ten_m, Toast.LENGTH_SHORT)
                    .show();
        } else {
            packFinished = false;
            animationFinished = false;
            launchingExternal = false;
            RunningState.setRunning(true);
            contactPacker.startExport(packAll, contactIds);
        }
    }

    private void openSyncPage() {
        // Returns to the home activity with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities
        // above it, and adds an extra asking for sync. The pending code is reset first, and this
        // screen then finishes.
        SyncManager.resetPendingCode();
        Intent intent = new Intent();
        intent.setClass(PackContactActivity.this, MiuiJumpUtil.getHomeActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("jump_from_pack_contacts", "sync");
        startActivity(intent);

        RunningState.setRunning(false);
        finish();
    }

    private void beginImport() {
        // Switches to STATE_OPENING_PACKING before the import starts, so the back key and the top
        // bar refuse to leave mid-import. contactCount is passed to the importer together with the
        // path.
        uiState = STATE_OPENING_PACKING;
        updateStateView(uiState);
        contactPacker.startImport(appDataFilePath, contactCount);
    }

    private void cancelImport() {
        // Cancels a running pack, drops any finished file through resetPackState and returns to
        // STATE_IDLE. Going idle resets the left button tag that messages 3, 18 and 254 check to
        // detect the cancel.
        contactPacker.cancelExport();
        resetPackState();
        uiState = STATE_IDLE;
        updateStateView(uiState);
    }

    private void updateStateView(int uiState) {
        // Applies the views for one state; unlisted states change nothing. The parameter shadows
        // the uiState field, so the preview listener reads the field through
        // PackContactActivity.this to see the state at the time of the click.
        switch (uiState) {
            case STATE_OPEN_PACK_READY:
                topBar.setRightButtonText(R.string.pack_contacts_add_preview);
                topBar.setRightEdgeButton(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Preview clicks are ignored while the import runs.
                        if (STATE_OPENING_PACKING != PackContactActivity.this.uiState) {
                            openPreview();
                        }
                    }
                });
                findViewById(R.id.text_button_linear_layout)
                        .setVisibility(View.VISIBLE);

                int strId = R.string.pack_contacts_other;
                // The heading names the source: the WeChat label for ENTRY_WECHAT and the generic
                // label otherwise.
                if (entryMode == ENTRY_WECHAT) {
                    strId = R.string.pack_contacts_wechat;
                }
                FileLog.logDebug(TAG, "STATE_IMPORT_CONFIRM");
                showPackageLayout();
                topLargeText.setText(getString(R.string.pack_contacts_from) + getString(strId)
                        + ":");
                // Reads, for example, 2, the group label, 15 and the contact label, using the
                // counts from the file check.
                topSmallText.setText(groupCount + getString(R.string.pack_contacts_group)
                        + contactCount + getString(R.string.pack_contacts_contact));
                leftButton.setTag(STATE_OPEN_PACK_READY);
                leftButton.setText(R.string.pack_contacts_import_confirm);
                rightButton.setVisibility(View.GONE);
                bottomText.setText(R.string.pack_contacts_import_tips);
                break;
            case STATE_OPENING_PACKING:
                // While the import runs, the left button and both top bar edges are disabled, so
                // nothing else can be started.
                packageLayout.setVisibility(View.INVISIBLE);
                leftButton.setEnabled(false);
                leftButton.setText(R.string.pack_contacts_import_ing);
                topBar.setEdgeLeftOrRightEnabled(false, false);

                break;
            case STATE_OPEN_FAIL:
                showPackageLayout();
                topLargeText.setText(R.string.str_sim_import_fail);
                topSmallText.setVisibility(View.INVISIBLE);
                importingText.setVisibility(View.INVISIBLE);
                findViewById(R.id.text_button_linear_layout)
                        .setVisibility(View.VISIBLE);
                findViewById(R.id.two_button_linear).setVisibility(View.GONE);
                bottomText.setText(R.string.pack_contacts_import_fail_tip);
                bottomText.setTextSize(17);
                topBar.setEdgeLeftOrRightEnabled(false, true);

                break;
            case STATE_IDLE:
                // Requires meteorAnimation, which only the pack modes bind.
                meteorAnimation.stopAnimations();
                findViewById(R.id.round_button_linear_layout).setVisibility(View.GONE);
                findViewById(R.id.text_button_linear_layout)
                        .setVisibility(View.VISIBLE);
                showPackageLayout();
                // Clears any frame sequence and shows the closed box, then offers pack all on the
                // left and custom pack on the right, both tagged STATE_IDLE.
                boxImage.setImageResIds(null);
                boxImage.setImageResource(R.drawable.box_1);
                bottomText.setText(R.string.pack_contacts_select_open_way);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setTag(STATE_IDLE);
                leftButton.setText(R.string.pack_contacts_pack_all);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setTag(STATE_IDLE);
                rightButton.setText(R.string.pack_contacts_pack_custom);
                break;

            case STATE_SERVER_FIRST_UPLOAD:
                // Waiting state for the import modes. The text and buttons stay invisible until
                // the file check and the opening animation lead to STATE_OPEN_PACK_READY.
                boxImage.setImageResource(R.drawable.box_5);
                findViewById(R.id.round_button_linear_layout).setVisibility(View.GONE);
                findViewById(R.id.text_button_linear_layout)
                        .setVisibility(View.INVISIBLE);
                break;

            case STATE_IMPORT_RESULT_READY:
                findViewById(R.id.text_button_linear_layout).setVisibility(
                        View.GONE);
                findViewById(R.id.round_button_linear_layout).setVisibility(
                        View.VISIBLE);
                // From the attachment bar only WeChat can take the pack, so the email and
                // other-app targets are hidden.
                if (entryMode == ENTRY_FILE) {
                    findViewById(R.id.pack_email_linear).setVisibility(
                            View.INVISIBLE);
                    findViewById(R.id.pack_other_linear).setVisibility(View.INVISIBLE);
                }
                boxImage.setImageResource(R.drawable.box_5);
                showPackageLayout();
                // Packing is finished at this point, so the running flag is cleared while the user
                // picks a target.
                RunningState.setRunning(false);
                topLargeText.setText(R.string.pack_contacts_send_p_tips);
                // Example with packAll, 3 groups and 40 contacts: the please-send label, 3, a
                // space, the group label, a space, 40, a space, then the contact label. A custom
                // pack leaves out the group part.
                String strGroup = packAll ? groupCount + " "
                        + getString(R.string.pack_contacts_group) + " " : "";
                String packCount = getString(R.string.pack_contacts_please_send) + strGroup
                        + contactCount + " " + getString(R.string.pack_contacts_contact);
                topSmallText.setText(packCount);
                break;
            default:
                break;
        }
    }

    // android.os.Handler
    private final Handler uiHandler = new Handler() {
        // The handler is created with the no-argument constructor during field initialisation, so
        // it is bound to the looper of the thread that constructs the activity. Every message
        // therefore reaches dispatchMessage on that thread.
        public void handleMessage(Message msg) {
            PackContactActivity.this.dispatchMessage(msg);
        }
    };

    /**
     * Entry point for contactPacker and for the background thread in loadContactsForSelection.
     * Posting through uiHandler moves the view updates onto the handler's thread.
     */
    public void notifyMsg(Message msg) {
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }

    }

    private void setupTopBar(int titleId) {
        // The top bar's back button mirrors the back key, but it also clears the running flag and
        // finishes the activity itself.
        topBar.setTitleText(titleId);
        topBar.setStyle(1);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uiState == STATE_OPENING_PACKING) {
                    Toast.makeText(PackContactActivity.this, R.string.pack_contacts_importing_toast_tip,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (uiState == STATE_IMPORT_CONFIRM) {
                        contactPacker.cancelExport();
                    }
                    resetPackState();
                    RunningState.setRunning(false);
                    finish();
                }
            }
        });
    }

    @Override
    public void notifyAnimationMsg(Message msg) {
        // The incoming message is not used; only code 254 is posted, and the rest of the handling
        // happens on the handler.
        uiHandler.sendEmptyMessage(254);

    }

    private boolean hasEmailApp() {
        // Looks for activities that handle a mailto VIEW intent. A null result, an empty list or
        // any exception all count as no email app.
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.setData(Uri.parse("mailto:?subject=suject&body=body"));
        try {
            List<ResolveInfo> resolvedActivities = PackageQueryUtil.queryIntentActivities(
                    getApplicationContext(), emailIntent, PackageManager.GET_META_DATA);
            if(resolvedActivities == null) {
                return false;
            }
            if (resolvedActivities.size() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    private void loadContactsForSelection() {
        // Reads all contact entity ids on a background thread. With none, it posts message 5 for a
        // toast; otherwise it clears packAll and starts the picker with request code 1.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List entityIds = ContactHelper.getAllEntityIds();
                if (entityIds == null || entityIds.size() == 0) {
                    Message msg = new Message();
                    msg.what = 5;
                    notifyMsg(msg);
                } else {
                    packAll = false;
                    Intent intent = new Intent(PackContactActivity.this,
                            SelectContactsActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    private void loadSelectAnimation() {
        // Loaded on every initViews call and shared by all showPackageLayout calls.
        selectPackageAnim = AnimationUtils.loadAnimation(this, R.anim.select_package_anim);
    }

    private void showPackageLayout() {
        // Plays the slide-in animation and makes the panel visible; every state that shows the
        // heading texts calls this.
        packageLayout.startAnimation(selectPackageAnim);
        packageLayout.setVisibility(View.VISIBLE);
    }


    private void handleCachedPermission(final int permissionIndex) {
        // The permission check runs only when the intent carries a true
        // IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY flag. The index is passed through unchanged,
        // and only index 0 can lead to the tips screen.
        Intent intent = getIntent();
        boolean isFromPermissionActivity = intent.getBooleanExtra("IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY", false);
        if (!isFromPermissionActivity) {
            return;
        }
        FileLog.logInfo(TAG, "ContactPermissionCheckUtil : handlePermissionResultFromCache");
        checkContactPermission(permissionIndex);
    }

    private void checkContactPermission(final int permissionIndex) {
        // Queries both the write/delete and the read denial states, but only the read result is
        // used. When reading is denied and the index is 0, the tips screen opens from a runnable
        // given to runOnUiThread.
        boolean isDeny;
        ContactPermissionCheckUtil.isContactWriteAndDeleteDeny();
        isDeny = ContactPermissionCheckUtil.isContactReadDeny();

        // 在UI线程弹出提示框
        final boolean finalIsDeny = isDeny;
        PackContactActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (permissionIndex == 0 && finalIsDeny) {
                    jumpToPermissionTips();
                }
            }
        });
    }

    private void jumpToPermissionTips() {
        // Passes this activity, the pack screen title and the value 5 to
        // PermissionTipsActivity.jump2Me.
        PermissionTipsActivity.jump2Me(PackContactActivity.this, AppContext.context.getString(R.string.pack_contacts), 5);
    }
}
