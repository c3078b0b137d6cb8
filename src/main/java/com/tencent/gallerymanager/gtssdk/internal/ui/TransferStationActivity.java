/*
 * Hosts a photo list fragment with a title bar, a bottom action bar and a tips banner, and turns
 * their clicks into upload, share, transfer start/stop and back actions. Setup runs in a fixed
 * order in onCreate: login check, view and fragment creation, tips registration, then the optional
 * jump to upload selection that the launch extra asks for. The fragment reports editor-mode and
 * title changes back through the callback methods, and the bar and banner are shown or hidden to
 * match. Tips arrive through onTipsCome and onTipsClick, and some choices are stored in the shared
 * settings between launches.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageUtils;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.TransmitService;
import com.tencent.gallerymanager.gtssdk.internal.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.view.TipsViewS3;
import com.tencent.gallerymanager.gtssdk.internal.ui.fragment.ConciseBottomActionBar;
import com.tencent.gallerymanager.gtssdk.internal.ui.fragment.TransferPhotoFragment;
import com.tencent.gallerymanager.gtssdk.internal.ui.tips.TipsClickListener;
import com.tencent.gallerymanager.gtssdk.internal.ui.tips.TipsInfo;
import com.tencent.gallerymanager.gtssdk.internal.ui.tips.TipsManager;

import com.tencent.gallerymanager.gtssdk.internal.account.AccountManager;
import com.tencent.belnonor.R;

import com.tencent.gallerymanager.gtssdk.internal.account.FeatureType;
import source.SourceType;
import thread.ThreadPool;
import loader.LoadCallback;
import loader.TransferStationLoader;
import model.ImageItem;
import sync.DataSyncManager;
import com.tencent.gallerymanager.gtssdk.internal.ui.base.ActivityCallback;
import callback.ConfirmCallback;
import callback.FragmentActionHandler;
import util.ActionLauncher;
import util.DialogUtils;
import com.tencent.gallerymanager.gtssdk.internal.util.DisplayUtil;
import util.ListUtils;
import com.tencent.gallerymanager.gtssdk.internal.util.NetworkUtil;
import prefs.SettingsStore;
import app.report2.SoftUseUploadController;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import prefs.SharedPrefsSettings;

public class TransferStationActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, TipsClickListener, ActivityCallback {
    /**
     * Boolean intent extra read in jumpIfRequested; when true, upload selection opens as soon as
     * the screen is set up.
     */
    public static final String EXTRA_JUMP_AFTER_START = "extra_jump_after_start";

    public static final String TAG = "TransferStationActivity";

    private View emptyContainer;
    private TextView titleView;
    private TransferPhotoFragment photoFragment;
    private ConciseBottomActionBar bottomActionBar;
    private View bottomBarShadow;
    private TipsViewS3 tipsView;
    /**
     * Current editor mode, starting at 5, the mode in which the bottom bar's wide action is hidden
     * and the editor top bar is gone.
     */
    private int editorMode = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityTransferStation);
        // A user who is not logged in gets the screen closed at once, and the return skips view
        // setup, so every view field stays null for the rest of the activity's life.
        if (!AccountManager.getInstance().isLogin()) {
            finish();
            return;
        }
        initViews();
        TipsManager.getInstance().register(this);
        // Must follow initViews, because startUploadSelect reads photoFragment, which is only
        // assigned there.
        jumpIfRequested();
        SoftUseUploadController.reportCount(36662, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate; it also runs when onCreate finished early,
        // before registering.
        TipsManager.getInstance().unregister(this);
    }

    private void jumpIfRequested() {
        try {
            if (getIntent() != null) {
                // getExtras() returns null for an intent with no extras, and the Throwable catch
                // below absorbs the resulting exception, so a missing extra just means no jump.
                if (getIntent().getExtras().getBoolean(EXTRA_JUMP_AFTER_START, false)) {
                    startUploadSelect();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        findViewById(R.id.topBar);
        emptyContainer = findViewById(R.id.editorTopBar);
        View btnCancel = findViewById(R.id.btnCancel);
        TextView btnSelectAll = (TextView) findViewById(R.id.btnSelectAll);
        titleView = (TextView) findViewById(R.id.tvTitle);
        btnSelectAll.setVisibility(View.VISIBLE);
        TextView titleEmpty = (TextView) findViewById(R.id.tvTitleEmpty);
        titleEmpty.setText(getString(R.string.transferStationTitle));
        bottomActionBar = (ConciseBottomActionBar) findViewById(R.id.bottomActionBar);
        bottomActionBar.setOnClickListener(this);
        bottomBarShadow = findViewById(R.id.bottomBarShadow);
        btnCancel.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        findViewById(R.id.btnTopRight).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setOnClickListener(this);
        tipsView = (TipsViewS3) findViewById(R.id.tipsView);
        tipsView.setTipsPushBridge(this);
        tipsView.setVisibility(View.GONE);
        // The transaction commits asynchronously, so photoFragment is assigned right away but is
        // attached to the container only after this method returns.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        photoFragment = new TransferPhotoFragment();
        ft.add(R.id.fragmentContainer, photoFragment);
        ft.commit();
    }

    /**
     * Counts the given items that are not backed up on a background executor, then pushes a tip on
     * the UI thread with that count. The tip is skipped when the fragment is gone or holds no
     * items.
     */
    public void setDefaultTips(final ArrayList<ImageItem> items) {
        // Written from the loader callback and read later on the UI thread, so an atomic counter
        // carries the value across threads.
        final AtomicInteger count = new AtomicInteger(0);

        ThreadPool.getInstance().getExecutor(SourceType.TRANSFER_STATION).submit(new Runnable() {
            @Override
            public void run() {
                final TransferStationLoader loader = new TransferStationLoader(SourceType.TRANSFER_STATION);
                loader.load(items, false, new LoadCallback<CloudTransferStationImageInfo>() {
                    @Override
                    public void onLoaded(final ArrayList<CloudTransferStationImageInfo> infos) {
                        if (!ListUtils.isEmpty(infos)) {
                            for (CloudImageInfo info : infos) {
                                // An item with a local copy and a non-empty path and an item
                                // without one are both counted when not backed up, so the total is
                                // the number of loaded infos that are not backed up.
                                if (CloudImageUtils.hasLocalCopy(info) && !TextUtils.isEmpty(info.localPath)) {
                                    if (!CloudImageUtils.isBackedUp(info)) {
                                        count.incrementAndGet();
                                    }
                                    continue;
                                }

                                if (!CloudImageUtils.isBackedUp(info)) {
                                    count.incrementAndGet();
                                }
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty or null result hides the banner instead of pushing a
                                // tip.
                                if (ListUtils.isEmpty(infos)) {
                                    if (tipsView != null) {
                                        tipsView.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A zero count selects the plain tips string. Otherwise the
                                    // count fills the format string, for example 3 unbacked items
                                    // give the count variant formatted with 3.
                                    String text = (count.get() == 0) ? getString(R.string.transferStationTips) : String.format(getString(R.string.transferStationTipsWithCount), count.get());

                                    // Checked here on the UI thread rather than before loading,
                                    // since the fragment's contents can change while the load
                                    // runs.
                                    if (photoFragment == null || photoFragment.readFromArguments().getItemCount() < 1) {
                                        return;
                                    }
                                    TipsManager.getInstance().pushTips(11, 24, 140, 4, text);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void runInBackground() {
        super.runInBackground();
        DataSyncManager.getInstance().syncData();
        TransmitService.startTransmit(this);
    }

    /**
     * Passes bottom-bar and top-bar clicks to the current fragment when it implements
     * FragmentActionHandler, with a 30 ms vibration as feedback; other fragments ignore them.
     */
    private void onBottomActionClick(View view) {
        Fragment fragment = currentFragment();
        if (fragment == null) {
            return;
        }

        if (fragment instanceof FragmentActionHandler) {
            DisplayUtil.vibrate(30L);
            ((FragmentActionHandler) fragment).onViewReady(view);
        }
    }

    /**
     * Shows or hides the action bar together with its shadow so the two never disagree; it does
     * nothing before initViews has run.
     */
    public void setBottomBatState(boolean show) {
        if (bottomActionBar == null) {
            return;
        }
        if (show) {
            bottomActionBar.setVisibility(View.VISIBLE);
            bottomBarShadow.setVisibility(View.VISIBLE);
        } else {
            bottomActionBar.setVisibility(View.GONE);
            bottomBarShadow.setVisibility(View.GONE);
        }
    }

    /**
     * 根据编辑模式，对操作条做相应展示
     */
    private void applyEditorMode(int editMode) {
        // Modes 4 and 15 hide the banner and show the editor top bar; mode 5 does the reverse. Any
        // other value is stored but changes no view.
        this.editorMode = editMode;
        switch (editorMode) {
            case 4:
                if (tipsView != null) {
                    // The banner's current visibility must be saved before it is hidden, or the
                    // saved state would always read as hidden and mode 5 could never bring it
                    // back.
                    tipsView.setTempVisibleState(tipsView.getVisibility() == View.VISIBLE);
                    tipsView.setVisibility(View.GONE);
                }
                emptyContainer.setVisibility(View.VISIBLE);
                // Unlike mode 15, this mode turns on the wide action and leaves the bar editable.
                bottomActionBar.setWideActionVisible(true);
                bottomActionBar.setReadOnlyMode(false);
                setStatusBarDrawable(R.drawable.statusBarEditor, true);
                break;
            case 5:
                // Restores the banner only if it was visible when mode 4 or 15 hid it.
                if (tipsView != null && tipsView.isTempVisible()) {
                    tipsView.setVisibility(View.VISIBLE);
                }
                emptyContainer.setVisibility(View.GONE);
                bottomActionBar.setReadOnlyMode(false);
                bottomActionBar.setWideActionVisible(false);
                setDefaultStateBarColor();
                break;
            case 15:
                if (tipsView != null) {
                    tipsView.setTempVisibleState(tipsView.getVisibility() == View.VISIBLE);
                    tipsView.setVisibility(View.GONE);
                }
                emptyContainer.setVisibility(View.VISIBLE);
                // Mode 15 makes the bar read-only and leaves the wide action's visibility as it
                // was.
                bottomActionBar.setReadOnlyMode(true);
                setStatusBarDrawable(R.drawable.statusBarEditor, true);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = currentFragment();
        if (fragment == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (fragment instanceof FragmentActionHandler) {
            // The fragment gets the key first; only when it returns false does the activity's
            // default handling run, for example Back closing the screen.
            return ((FragmentActionHandler) fragment).onKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private Fragment currentFragment() {
        return photoFragment;
    }

    @Override
    public void onChildScrolledChanged(int first, int visible, int total) {
    }

    /**
     * 编辑模式改变
     */
    @Override
    public void onChildCallEditorMode(int editMode) {
        applyEditorMode(editMode);
    }

    /**
     * 子类更新标题
     */
    @Override
    public void onUpdateFrameTitle(String title, int type) {
        // Only type 2 updates the title; other types are ignored.
        switch (type) {
            case 2:
                titleView.setText(title);
                break;
        }
    }

    /**
     * 启动上传
     */
    private void startUploadSelect() {
        // A null account or one without the UPLOAD feature gets a toast and no launch, so both
        // checks must pass before anything vibrates or reports.
        if (AccountManager.getInstance().getAccountInfo() == null || !AccountManager.getInstance().getAccountInfo().hasFeature(FeatureType.UPLOAD)) {
            ToastUtils.show(R.string.uploadNotAllowed);
            return;
        }
        DisplayUtil.vibrate(30L);
        ActionLauncher.launchUpload(this, photoFragment.getItemCount());
        SoftUseUploadController.reportCount(36667, false);
    }

    /**
     * 启动分享
     */
    private void startShare() {
        // Share only opens when the fragment reports at least one item; with zero items the user
        // gets a toast instead.
        if (photoFragment.readFromArguments().getItemCount() > 0) {
            ActionLauncher.launchShare(this);
            SoftUseUploadController.reportCount(36666, false);
        } else {
            ToastUtils.show(R.string.noPhotoToShare);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Routes each click by view id. Select-all, cancel and the wide and narrow bar actions go
        // to the fragment, while the first and third bar actions start upload and share here.
        if (R.id.btnBack == id) {
            finish();
        } else if (R.id.btnSelectAll == id) {
            onBottomActionClick(v);
        } else if (R.id.btnCancel == id) {
            onBottomActionClick(v);
        } else if (ConciseBottomActionBar.FIRST_ACTION_ID == id) {
            startUploadSelect();
        } else if (ConciseBottomActionBar.THIRD_ACTION_ID == id) {
            // The wide action text is set before the action runs, so the bar shows the share label
            // while share opens.
            bottomActionBar.setWideText(DisplayUtil.getString(R.string.bottomActionShare));
            startShare();
        } else if (ConciseBottomActionBar.WIDE_ACTION_ID == id) {
            bottomActionBar.setWideText(DisplayUtil.getString(R.string.bottomActionWide));
            onBottomActionClick(v);
        } else if (ConciseBottomActionBar.NARROW_ACTION_ID == id) {
            onBottomActionClick(v);
        }
    }

    @Override
    public void onTipsCome(TipsInfo tipsInfo, TipsClickListener.Callback showCallback) {
        if (tipsInfo == null || !isActivityAlive() || tipsView == null) {
            return;
        }

        // For pusher type 512, a dialog is shown at most once per day, and only when the stored
        // GTSSDK_T_O_W_B_NAME flag is false or the device is on Wi-Fi.
        if (tipsInfo.pusherType == 512) {
            if (!SharedPrefsSettings.getInstance().getBoolean("GTSSDK_T_O_W_B_NAME", true) || NetworkUtil.getNetworkType(this) == NetworkUtil.NetworkType.WIFI) {
                // Defaults to 0, so the first check always passes: current time minus 0 is far
                // above 86,400,000 ms.
                long lastTime = SharedPrefsSettings.getInstance().getLong("GTSSDK_C_T_S_PUT", 0L);
                long time = System.currentTimeMillis();
                // 每天最多提示一次
                if (System.currentTimeMillis() - lastTime > 24 * 60 * 60 * 1000L) {
                    DialogUtils.showTipDialog(this, getString(R.string.transferPutTipTitle), getString(R.string.transferPutTipMessage));
                    // The timestamp is saved only when the dialog is shown, which starts the next
                    // 24-hour window.
                    SharedPrefsSettings.getInstance().putLong("GTSSDK_C_T_S_PUT", time);
                }
            }
            if (tipsView.getVisibility() != View.VISIBLE) {
                tipsView.setVisibility(View.VISIBLE);
            }
            final int errorType = tipsInfo.state;
            // State 1012 asks for confirmation; confirming stores false under GTSSDK_T_O_W_B_NAME
            // and starts the transfer.
            if (1012 == errorType) {
                DialogUtils.showConfirmDialog(this, getString(R.string.tipsDialogTitle), getString(R.string.wifiOnlyDialogMessage), getString(R.string.wifiOnlyDialogPositive), getString(R.string.wifiOnlyDialogNegative), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        SharedPrefsSettings.getInstance().putBoolean("GTSSDK_T_O_W_B_NAME", false);
                        AccountManager.getInstance().startTransfer();
                    }
                });
            }
        } else if (tipsInfo.pusherType == 11) {
            if (tipsView.getVisibility() != View.VISIBLE) {
                tipsView.setVisibility(View.VISIBLE);
            }
            // Tips of pusher type 11 get a fixed icon before binding and report a usage count.
            tipsInfo.iconResId = R.mipmap.tipsIconTransfer;
            SoftUseUploadController.reportCount(36674, false);
        }
        // Tips of every pusher type that passed the checks above are bound, including types with
        // no branch here.
        tipsView.bindTips(tipsInfo);
    }

    @Override
    public void onTipsClick(int action, TipsInfo tipsInfo) {
        if (tipsInfo == null || !isActivityAlive() || tipsView == null) {
            return;
        }

        // Pusher types 512, 1024 and 4 share the transfer controls: the main button starts the
        // transfer, and the secondary button stops it.
        if (tipsInfo.pusherType == 512
            || tipsInfo.pusherType == 1024
            || tipsInfo.pusherType == 4) {
            if (action == R.id.tipsBtnAction) {
                final int errorType = tipsInfo.state;
                // The main button's handling depends on the tip state and the network. Under state
                // 1012 off Wi-Fi it asks for confirmation. Under state 1010 or 1011 with no
                // network it only explains the problem. For example, state 1010 with a working
                // network falls through and starts the transfer directly.
                if (1012 == errorType && NetworkUtil.getNetworkType(this) != NetworkUtil.NetworkType.WIFI) {
                    DialogUtils.showConfirmDialog(this, getString(R.string.tipsDialogTitle), getString(R.string.wifiOnlyDialogMessage), getString(R.string.wifiOnlyDialogPositive), getString(R.string.wifiOnlyDialogNegative), new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            SharedPrefsSettings.getInstance().putBoolean("GTSSDK_T_O_W_B_NAME", false);
                            AccountManager.getInstance().startTransfer();
                        }
                    });
                } else if ((1011 == errorType || 1010 == errorType)
                           && !NetworkUtil.isNetworkAvailable(this)) {
                    DialogUtils.showTipDialog(this, getString(R.string.tipsDialogTitle), getString(R.string.networkUnavailableMessage));
                } else {
                    AccountManager.getInstance().startTransfer();
                }
            } else if (action == R.id.tipsBtnSecondary) {
                AccountManager.getInstance().stopTransfer();
            }
        } else if (tipsInfo.pusherType == 11) {
            // A click on a type 11 tip opens share directly, without the item-count check that
            // startShare makes, provided the fragment and bar exist.
            if (photoFragment != null && bottomActionBar != null) {
                bottomActionBar.setWideText(DisplayUtil.getString(R.string.bottomActionShare));
                DisplayUtil.vibrate(30L);
                ActionLauncher.launchShare(this);
                SoftUseUploadController.reportCount(36675, false);
            }
        }
    }

    @Override
    public void onCloseTips(TipsInfo tipsInfo) {
        // Only pusher types 512 and 1024 hide the banner on close; closing other types leaves it
        // visible.
        if (tipsView != null && tipsView.getVisibility() == View.VISIBLE && (tipsInfo.pusherType == 512 || tipsInfo.pusherType == 1024)) {
            tipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getClassName() {
        return TAG;
    }

    /**
     * Opens the screen without the upload jump. NEW_TASK lets a non-activity context start it, and
     * a failed start is only logged.
     */
    public static void jumpToTransferStationActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TransferStationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(TransferStationActivity.EXTRA_JUMP_AFTER_START, false);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same launch as jumpToTransferStationActivity, except the extra is true, so upload selection
     * opens right after setup.
     */
    public static void jumpToTransferStationActivityAndSelect(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TransferStationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(TransferStationActivity.EXTRA_JUMP_AFTER_START, true);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSubscribeEvents() {
        // Fixed value handed to the base class, the same for every instance.
        return 523;
    }
}
