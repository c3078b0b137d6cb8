/*
 * Lets a logged-in user choose how contacts sync between the device and the cloud: two-way, local
 * overriding cloud, or cloud overriding local. The static jump2Me entry first makes sure the user
 * is logged in. It then opens either this chooser or the preview-change screen when mode choice is
 * not offered. Once contacts permission is granted, a CornerAdView helper loads data, and its
 * cloud-finished callback counts local and cloud contacts in the background, fills the count views
 * and auto-selects two-way sync. Taps store the choice in selectedMode, and the start button
 * either syncs at once or goes through a guide dialog first, then finishes.
 */
package com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange;

import app.report2.SoftUseUploadController;

import common.display.StatusBarUtil2;

import sync.SyncStatus;

import account.AccountState;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cloudcontact.SoftwareCountLoader;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.syncinit.SyncinitBaseFragment;
import com.tencent.belnonor.ui.syncinit.anims.SyncInitBallLayout;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.TextUtil;

import java.util.List;

import login.LoginLauncher;

import loginresult.LoginCallback;

import task.TaskRunner;

import ui.AutoDetectViewModel;

import app.util4.MainThread2;
import com.tencent.wscl.wslib.platform.ToastUtil;
import android.widget.Toast;

public class ChooseSyncModeActivity extends AppCompatActivity {
    public static final String TAG = "ChooseSyncModeActivity";
    /**
     * Created by showLoadingDialog and held here so updateCountViews can dismiss the same instance
     * once the counts are shown.
     */
    private Dialog loadingDialog;
    private AndroidLTopbar topBar;

    /**
     * Written on a background task in loadContactNums and read on the UI thread by
     * updateCountViews and the click handler; stays 0 until the count arrives, so an early two-way
     * tap sets cloudFirst.
     */
    private int localContactNum = 0;
    private int cloudContactNum = 0;
    
    /**
     * When logged out, starts login and opens the proper screen in the callback only if login
     * really succeeded and the caller is still alive. The activity handed to the callback is
     * finished either way, and any exception from finish is only logged. When already logged in,
     * opens the screen directly on the caller's thread.
     */
    public static void jump2Me(Activity activity) {
        if (!AccountState.getInstance().isLoggedIn()) {
            LoginLauncher.getInstance().startLogin(activity, new LoginCallback() {
                @Override
                public void run(Activity needFinishActivityOnSuccess) {
                    if (AccountState.getInstance().isLoggedIn()) {
                        if (activity != null && !activity.isFinishing()) {
                            // The login callback gives no thread guarantee, so the start is posted
                            // to the caller's UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startProperActivity(activity);
                                }
                            });
                        }
                    }
                    if (needFinishActivityOnSuccess != null && !needFinishActivityOnSuccess.isFinishing()) {
                        try {
                            needFinishActivityOnSuccess.finish();
                        } catch (Exception e) {
                            Logger.e(TAG, e.toString());
                        }
                    }

                }
            });
        } else {
            startProperActivity(activity);
        }
    }

    /**
     * Uses the same condition onCreate uses to hide the last two mode items: when it holds, this
     * chooser is skipped and the preview screen opens instead.
     */
    private static void startProperActivity(Activity activity) {
        if (SyncStatus.isTwoWaySyncRequired() || SyncStatus.isModeChoiceDisabled()) {
            activity.startActivity(new Intent(activity, MainUI4PreviewContactChangeActivity.class));
        } else {
            activity.startActivity(new Intent(activity, ChooseSyncModeActivity.class));
        }
    }

    /**
     * Opens this chooser unconditionally, with no login or sync-status check, launched for result
     * under requestCode.
     */
    public static void jump2Me(Activity activity, int requestCode) {
        Intent it = new Intent(activity, ChooseSyncModeActivity.class);
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sync_mode);
        StatusBarUtil2.setStatusBarColor(this, Color.WHITE);
        topBar = findViewById(R.id.top_bar);
        topBar.setTitleText(R.string.str_choose_sync_mode_activity_title, getResources().getColor(R.color.black));
        topBar.setStyle(4);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // All tappable items share modeClickListener, which dispatches on the view id.
        findViewById(R.id.two_way_sync_item).setOnClickListener(modeClickListener);
        findViewById(R.id.local_cover_net_item).setOnClickListener(modeClickListener);
        findViewById(R.id.net_cover_local_item).setOnClickListener(modeClickListener);
        syncStartButton = findViewById(R.id.button_sync_start);
        syncStartButton.setOnClickListener(modeClickListener);
        imgContainer = findViewById(R.id.img_container);
        cloudNumText = imgContainer.findViewById(R.id.sync_init_select_cloud_num);
        localNumText = imgContainer.findViewById(R.id.sync_init_select_local_num);
        twoWaySyncCheckbox = findViewById(R.id.two_way_sync_checkbox);
        localCoverNetCheckbox = findViewById(R.id.local_cover_net_checkbox);
        netCoverLocalCheckbox = findViewById(R.id.net_cover_local_checkbox);
        twoWaySyncSubtitle = findViewById(R.id.two_way_sync_subtitle);
        localCoverNetSubtitle = findViewById(R.id.local_cover_net_subtitle);
        netCoverLocalSubtitle = findViewById(R.id.net_cover_local_subtitle);
        jumpDetailBar = findViewById(R.id.jump_detail_bar);
        jumpDetailBar.setOnClickListener(modeClickListener);

        // Data loading starts only after READ_CONTACTS and WRITE_CONTACTS are granted. On denial
        // only a log line is written: no loading dialog appears, syncHelper stays null, and the
        // start button shows the initialization-error toast.
        new PermissionRequest.PermissionRequestBuilder()
                .with(this)
                .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        Logger.i(TAG + "    PERMISSION", "onAllowed");
                        // Posted to the main thread because the dialog and views are touched
                        // inside.
                        MainThread2.post(new Runnable() {
                            @Override
                            public void run() {
                                showLoadingDialog();
                                // The helper gets syncCallback, so its cloud-data completion is
                                // what triggers loadContactNums; ButtonColor is given an empty
                                // implementation.
                                syncHelper = new CornerAdView(syncCallback, new CornerAdView.ButtonColor() {
                                }, ChooseSyncModeActivity.this);
                                syncHelper.loadData();
                                // In this state only the two-way option stays visible, matching
                                // the condition in startProperActivity.
                                if (SyncStatus.isTwoWaySyncRequired() || SyncStatus.isModeChoiceDisabled()) {
                                    findViewById(R.id.last_two_mode).setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        Logger.i(TAG + "    PERMISSION", "onDenied : " + deniedPermissions);
                    }
                })
                .rationaleTips(R.string.str_sync_contact_permission_rationale)
                .rationaleFloatTips(R.string.str_sync_contact_permission_rationale)
                .build()
                .request();
        // Reported each time this screen is created.
        SoftUseUploadController.reportCount(38576, false);
    }

    private TextView cloudNumText;
    private TextView localNumText;

    private SyncInitBallLayout imgContainer;
    private ImageView twoWaySyncCheckbox;
    private ImageView localCoverNetCheckbox;
    private ImageView netCoverLocalCheckbox;
    private TextView twoWaySyncSubtitle;
    private TextView localCoverNetSubtitle;
    private TextView netCoverLocalSubtitle;
    private Button syncStartButton;
    private View jumpDetailBar;

    /**
     * When cloud data is ready, starts the count load and posts a tap on the two-way item through
     * imgContainer, so it runs on the UI thread after pending layout and makes two-way the default
     * choice.
     */
    private AutoDetectViewModel syncCallback = new AutoDetectViewModel() {
        @Override
        public void getCloudDataFinish(Message msg) {
            loadContactNums();
            Logger.e(TAG, "getCloudDataFinish");
            imgContainer.post(new Runnable() {
                @Override
                public void run() {
                    // performClick goes through modeClickListener, so the default selection gets
                    // the same checkbox state, selectedMode 200 and report as a real tap.
                    findViewById(R.id.two_way_sync_item).performClick();
                }
            });
        }
    };

    /**
     * Runs on TaskRunner: the local count is read synchronously from syncHelper, then the cloud
     * count is requested asynchronously. Success and failure both refresh the views on the UI
     * thread; on failure cloudContactNum keeps its earlier value, 0 at first.
     */
    private void loadContactNums() {
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int localNum = syncHelper.getLocalContactNum();
                localContactNum = localNum;
                SoftwareCountLoader.getInstance().loadCloudContactNum(new SoftwareCountLoader.Callback() {
                    @Override
                    public void onCloudContactNumGot(int num) {
                        cloudContactNum = num;
                        // Checked once before posting and again on the UI thread, since the
                        // activity can be destroyed in between.
                        if (!isFinishing() && !isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && !isDestroyed()) {
                                        updateCountViews();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCountViews();
                            }
                        });
                    }
                }, true);

            }
        });
    }

    /**
     * Shrinks the number text to size 21 only above 9999: 12000 shrinks, 9999 keeps the layout
     * size, and nothing resets the size afterwards. The two override subtitles take the counts as
     * format arguments. The loading dialog is dismissed last, so it stays up until the counts are
     * on screen.
     */
    private void updateCountViews() {
        if (localContactNum > 9999) {
            localNumText.setTextSize(21);
        }
        localNumText.setText(String.valueOf(localContactNum));
        if (cloudContactNum > 9999) {
            cloudNumText.setTextSize(21);
        }
        cloudNumText.setText(String.valueOf(cloudContactNum));
        // getTwoWaySyncSubtitle is built off the main thread and posted back through
        // twoWaySyncSubtitle. An empty result falls back to the none-variant string, and the step
        // is skipped while syncHelper is null.
        TaskRunner.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (syncHelper != null) {
                    SpannableStringBuilder textToSet = syncHelper.getTwoWaySyncSubtitle();
                    twoWaySyncSubtitle.post(new Runnable() {
                        @Override
                        public void run() {
                            twoWaySyncSubtitle.setText(TextUtil.isEmpty(textToSet.toString()) ? getString(R.string.str_choose_sync_mode_two_way_sync_subtitle_none) : textToSet);
                        }
                    });
                }
            }
        });
        // With a cloud count of 120, the cloud-override subtitle is formatted with 120; the local
        // one below works the same way with localContactNum.
        netCoverLocalSubtitle.setText(getString(R.string.str_choose_sync_mode_cloud_override_local_subtitle, cloudContactNum));
        localCoverNetSubtitle.setText(getString(R.string.str_choose_sync_mode_local_override_cloud_subtitle, localContactNum));
        dismissLoadingDialog();
    }

    // 200: two-way sync, 215: local overrides cloud, -213: cloud overrides local
    int selectedMode = -1;

    /**
     * Each mode branch sets one checkbox checked and the other two unchecked, shows only that
     * mode's subtitle, enables start, stores the mode code and reports the tap. jumpDetailBar is
     * visible only for two-way.
     */
    View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.two_way_sync_item:
                    // cloudFirst becomes true only with 5 or fewer local contacts, for example 3.
                    // With 6 or more it is left as is, keeping whatever an earlier selection set.
                    // Local-override always sets it to false and cloud-override always to true.
                    if (localContactNum <= 5) {
                        SyncinitBaseFragment.cloudFirst = true;
                    }
                    imgContainer.showTwoWaySync();
                    twoWaySyncCheckbox.setImageResource(R.drawable.syncinit_check);
                    localCoverNetCheckbox.setImageResource(R.drawable.syncinit_uncheck);
                    netCoverLocalCheckbox.setImageResource(R.drawable.syncinit_uncheck);
                    findViewById(R.id.local_cover_net_subtitle).setVisibility(View.GONE);
                    findViewById(R.id.net_cover_local_subtitle).setVisibility(View.GONE);
                    findViewById(R.id.two_way_sync_subtitle).setVisibility(View.VISIBLE);
                    syncStartButton.setEnabled(true);
                    selectedMode = 200;
                    jumpDetailBar.setVisibility(View.VISIBLE);
                    SoftUseUploadController.reportCount(38578, false);
                    break;
                case R.id.local_cover_net_item:
                    SyncinitBaseFragment.cloudFirst = false;
                    imgContainer.showLocalCoverNet();
                    twoWaySyncCheckbox.setImageResource(R.drawable.syncinit_uncheck);
                    localCoverNetCheckbox.setImageResource(R.drawable.syncinit_check);
                    netCoverLocalCheckbox.setImageResource(R.drawable.syncinit_uncheck);
                    findViewById(R.id.local_cover_net_subtitle).setVisibility(View.VISIBLE);
                    findViewById(R.id.net_cover_local_subtitle).setVisibility(View.GONE);
                    findViewById(R.id.two_way_sync_subtitle).setVisibility(View.GONE);
                    selectedMode = 215;
                    syncStartButton.setEnabled(true);
                    jumpDetailBar.setVisibility(View.GONE);
                    SoftUseUploadController.reportCount(38580, false);
                    break;
                case R.id.net_cover_local_item:
                    SyncinitBaseFragment.cloudFirst = true;
                    imgContainer.showNetCoverLocal();
                    twoWaySyncCheckbox.setImageResource(R.drawable.syncinit_uncheck);
                    localCoverNetCheckbox.setImageResource(R.drawable.syncinit_uncheck);
                    netCoverLocalCheckbox.setImageResource(R.drawable.syncinit_check);
                    findViewById(R.id.local_cover_net_subtitle).setVisibility(View.GONE);
                    findViewById(R.id.net_cover_local_subtitle).setVisibility(View.VISIBLE);
                    findViewById(R.id.two_way_sync_subtitle).setVisibility(View.GONE);
                    syncStartButton.setEnabled(true);
                    selectedMode = -213;
                    jumpDetailBar.setVisibility(View.GONE);
                    SoftUseUploadController.reportCount(38582, false);
                    break;
                // Start is never blocked here: onStartSyncClicked checks for a missing helper and
                // for no selection itself.
                case R.id.button_sync_start:
                    onStartSyncClicked();

                    break;
                // The bar is only visible after a two-way selection, so this path is reached only
                // in that mode.
                case R.id.jump_detail_bar:
                    jumpToPreviewChange();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing while finishing or while a dialog is already showing, so repeated calls never
     * stack dialogs. The dialog can't be cancelled by the user; only updateCountViews dismisses
     * it.
     */
    private void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder builder = new com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder(this, getClass());
        builder.setCancelable(false);
        builder.setMessage("拉取数据中...");
        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Null until permission is granted and the main-thread post runs; onStartSyncClicked checks it
     * before use, and the apply methods are reached only after that check passed.
     */
    private CornerAdView syncHelper;

    /**
     * Two-way sets the mode, starts sync and closes at once. Either override opens
     * VIPSyncTypeGuideDialog with type 0 for local or 1 for cloud, plus counts read fresh from the
     * helper; sync starts only if the dialog invokes the callback. With no selection a toast asks
     * for one.
     */
    private void onStartSyncClicked() {
        if (syncHelper == null) {
            ToastUtil.showToast("数据初始化错误，请退出重试", Toast.LENGTH_SHORT);
            return;
        }
        ChooseSyncModeActivity activity = this;
        if(selectedMode == 200) {
            syncHelper.setSyncMode(selectedMode);
            syncHelper.startSync();
            SoftUseUploadController.reportCount(38579, false);
            finish();

        }else if(selectedMode == 215) {
            VIPSyncTypeGuideDialog d = new VIPSyncTypeGuideDialog(activity);
            // These locals hide the fields and come straight from syncHelper, not from the cached
            // count values.
            int localContactNum = syncHelper != null ? syncHelper.getLocalContactNum() : 0;
            int cloudContactNum = syncHelper != null ? syncHelper.getCloudContactNum() : 0;
            d.setData(0, localContactNum, cloudContactNum, (selectedSyncMode -> activity.applyLocalCoverNet(selectedSyncMode)));
            d.show();
            SoftUseUploadController.reportCount(38581, false);
        }else if(selectedMode == -213) {
            VIPSyncTypeGuideDialog d = new VIPSyncTypeGuideDialog(activity);
            int localContactNum = syncHelper != null ? syncHelper.getLocalContactNum() : 0;
            int cloudContactNum = syncHelper != null ? syncHelper.getCloudContactNum() : 0;
            d.setData(1, localContactNum, cloudContactNum, (selectedSyncMode -> activity.applyNetCoverLocal(selectedSyncMode)));
            d.show();
            SoftUseUploadController.reportCount(38583, false);
        }else {
            ToastUtil.showToast("请选择同步模式", Toast.LENGTH_SHORT);
        }
        // Reported on every start press that gets past the null-helper check, whichever branch
        // ran.
        SoftUseUploadController.reportCount(38584, false);
    }

    /**
     * Called from the guide dialog; passes selectedMode, here 215, to the helper, starts sync and
     * finishes this screen.
     */
    private void applyLocalCoverNet(int selectedSyncMode) {
        syncHelper.setSyncMode(selectedMode);
        syncHelper.startSync();
        finish();
    }

    /**
     * Same flow as applyLocalCoverNet, reached from the cloud-override dialog, with selectedMode
     * -213.
     */
    private void applyNetCoverLocal(int selectedSyncMode) {
        syncHelper.setSyncMode(selectedMode);
        syncHelper.startSync();
        finish();
    }

    /**
     * Opens the preview screen while this chooser stays on the back stack, so Back returns to the
     * current selection.
     */
    private void jumpToPreviewChange() {
        startActivity(new Intent(this, MainUI4PreviewContactChangeActivity.class));
        SoftUseUploadController.reportCount(38577, false);
    }
}
