/*
 * Lists downloaded apps waiting to be installed and installs them, either one at a time through
 * the system installer or by queuing them on the SilentInstaller singleton when the device is
 * rooted and the silent-install preference allows it. The same screen offers a recommended package
 * through a panel with a single action button, whose label and behaviour follow actionState
 * through download, pause, open and install. Download callbacks arrive as messages on handler,
 * while most changes to views are posted with runOnUiThread as small Runnable classes that receive
 * this activity. SilentInstaller calls back through ISilentInstallAllUIRefreshListener; those
 * callbacks copy install states into the adapter's own items and then refresh the matching rows.
 * Several package-private static helpers take the activity as an argument and update its shared
 * fields (actionState, installing, pendingItems and the static lastProgress).
 */
package com.tencent.transfer.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.AppContext;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.background.install.ISilentInstallAllUIRefreshListener;
import com.tencent.transfer.background.install.SilentInstaller;
import com.tencent.transfer.services.dataprovider.object.SoftToInstallItem;
import com.tencent.transfer.tool.ApkUtil;
import com.tencent.transfer.tool.RootPermissionUtil;
import com.tencent.transfer.tool.SharePrefUtil;
import com.tencent.transfer.ui.component.RecommendComponent;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.transfer.ui.adapter.IListViewAdapterLongClickObsv;
import com.tencent.transfer.ui.adapter.IListViewAdapterObsv;
import com.tencent.transfer.ui.adapter.SoftListViewAdapter;
import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.wscl.wslib.platform.FileUtils;
import installer.InstallListener;
import recommend.Downloader;
import recommend.PackageChecker;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import android.widget.Toast;

/**
 * Acts as the installer's listener, the silent installer's UI listener and the list adapter's
 * click and long-click observer, so every callback lands on this one object.
 */
public class InstallSoftActivity extends BaseActivity2 implements InstallListener,
        ISilentInstallAllUIRefreshListener, IListViewAdapterObsv, IListViewAdapterLongClickObsv {
    /**
     * Rows come from here; callbacks find the row for an item with getPositionInList, which
     * returns -1 when the item is not in the list.
     */
    SoftListViewAdapter adapter;

    TopBar topBar;

    Button actionButton;

    RecommendComponent recommendComponent;

    TextView statusText;

    Button bottomButton;

    private ListView listView;

    ProgressDialog progressDialog = null;

    private PackageManager packageManager = null;

    // 选择的应用
    SoftToInstallItem selectedItem = null;

    // 本地应用数量
    private int localSoftNum = 0;

    private int installType = 0;

    /**
     * Set by initViews, onResume and the reset and result helpers; volatile so that a value
     * written on one thread is seen by ActionClickListener on the UI thread.
     */
    volatile int actionState = 0; // 0: download; 1: pause; 2: open; 3: install

    /**
     * Divisor in updateDownloadProgress when the percentage is computed.
     */
    int needDownloadSize = 0;

    /**
     * Set to true by startRecommendDownload and back to false by the result and reset helpers;
     * while it is true, confirmExit asks before leaving and onResume leaves the panel alone.
     */
    volatile boolean installing = false;

    /**
     * Created in loadData with a DownloadCallback, so it must exist before the panel's download or
     * pause action is used.
     */
    Downloader downloader = null;

    // 待安装队列
    Queue<SoftToInstallItem> pendingItems;

    private final String url = "http://soft.example/s?aid=index&g_f=462";

    /**
     * Message what-codes for handler: DownloadCallback sends codeTwo for progress, codeSix for a
     * result, codeThree for cancel and codeFive for other failures, and onActivityResult sends
     * codeEleven.
     */
    private final int codeOne = 0x00000001;

    private final int codeTwo = 0x00000002;

    private final int codeThree = 0x00000003;

    private final int codeFour = 0x00000004;

    private final int codeFive = 0x00000005;

    private final int codeSix = 0x00000006;

    private final int codeSeven = 0x00000007;

    private final int codeEight = 0x00000008;

    private final int codeNine = 0x00000009;

    private final int codeTen = 0x0000000a;

    private final int codeEleven = 0x0000000b;
    
    private final int codeTwelve = 0x0000000c;

    private View.OnClickListener bottomClickListener = new InstallSoftBottomClickListener(this);

    private final View.OnClickListener cancelClickListener = new InstallSoftBackClickListener(this);

    /**
     * Returns true when the click was handled here and false for other view ids, so the base class
     * can deal with those. The right top-bar button opens a confirmation dialog whose second
     * button goes to TopBarConfirmListener; the left button goes through confirmExit, as the back
     * key does.
     */
    @Override
    protected final boolean handleViewClick(View v) {
        switch (v.getId()) {
        case R.id.rightButton: {
            TopBarConfirmListener confirmListener = new TopBarConfirmListener(this);
            String downloadPath = "";
            String packageName = "";
            String title = getString(R.string.topBarConfirmMessage);
            String firstBtnText = getString(R.string.cancel);
            String secondBtnText = getString(R.string.topBarConfirmButton);
            Dialog dialog = DialogUtil.showCustomDialog(this, downloadPath,
                    packageName, title, R.color.confirmDialogIcon, firstBtnText,
                    secondBtnText, confirmListener, null, false, 0);
            dialog.show();
        }
            break;
        case R.id.custom_topbar_btn_left: {
            confirmExit();
        }
            break;
        default:
            return false;
        }
        return true;
    }

    /**
     * Built when the activity is constructed, so it is tied to that thread's looper; download
     * callbacks reach the activity only through messages sent to it.
     */
    Handler handler = new InstallSoftHandler(this);

    /**
     * Inflates the layout and wires the panel's button and the whole panel to one
     * ActionClickListener, so tapping either one follows actionState.
     */
    @Override
    protected final void initViews() {
        setContentView(R.layout.activityInstallSoft);

        topBar = (TopBar) findViewById(R.id.topBar);
        initTopBar(topBar, 
                R.string.installSoftTitle, R.color.topBarBack, 
                R.color.topBarRight);

        ActionClickListener actionClickListener = new ActionClickListener();
        recommendComponent = (RecommendComponent) findViewById(R.id.recommendComponent);
        recommendComponent.setOnClickListener(actionClickListener);
        actionButton = (Button) recommendComponent
                .findViewById(R.id.recommendButton);
        actionButton.setOnClickListener(actionClickListener);
        statusText = (TextView) recommendComponent
                .findViewById(R.id.recommendStatus);
        // installType 1 hides the panel, 2 shows it ready to download (actionState 0), and any
        // other positive value shows it ready to install (actionState 3); zero or negative hides
        // it.
        if (installType > 0) {
            if (installType == 1) {
                recommendComponent.setVisibility(View.GONE);
            } else if (installType == 2) {
                recommendComponent.setVisibility(View.VISIBLE);
                actionState = 0;
                actionButton.setText(R.string.recommendDownload);
            } else {
                recommendComponent.setVisibility(View.VISIBLE);
                actionState = 3;
                actionButton.setText(R.string.recommendInstall);
            }
        } else {
            recommendComponent.setVisibility(View.GONE);
        }

        // The activity is passed as context, click observer and long-click observer, which routes
        // onClick, onClickButton and onLongClick back here.
        adapter = new SoftListViewAdapter(this, this, this);

        LinearLayout llListviewBg = (LinearLayout) findViewById(R.id.listBackground);
        llListviewBg.setBackgroundColor(getResources().getColor(
                R.dimen.listBackground));

        listView = (ListView) findViewById(R.id.softList);
        listView.setBackgroundColor(getResources().getColor(
                R.dimen.listBackground));
        listView.setAlwaysDrawnWithCacheEnabled(false);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        View backBtn = findViewById(R.id.backButton);
        backBtn.setOnClickListener(cancelClickListener);

        Button button = (Button) findViewById(R.id.bottomButton);
        button.setOnClickListener(bottomClickListener);
        bottomButton = button;
    }

    /**
     * Static, so the last shown percentage is shared by every instance; each reset helper sets it
     * back to 0 before a new download so that progress can rise again.
     */
    static int lastProgress = 0;

    /**
     * The list loads on its own thread while the extras are read. The listener added here is
     * removed in finish and in onDestroy.
     */
    @Override
    protected final void loadData() {
        // The loading dialog opens before the list thread starts; the extras are read on this
        // thread while the list loads in parallel.
        showProgressDialog(getString(R.string.loading));
        Runnable runnable = new LoadSoftListTask(this);
        Thread thread = new Thread(runnable);
        thread.start();
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            localSoftNum = bundle
                    .getInt("INTENT_LOCAL_APP_NUM");
            installType = bundle.getInt("belnonor_install_type");
        }
        if (localSoftNum > 0) {
            new StringBuilder("localSoftNum > 0: ")
                    .append(localSoftNum);
        }
        // Downloader reports through DownloadCallback, which turns each event into a handler
        // message.
        downloader = new Downloader(new DownloadCallback());
        pendingItems = new LinkedList<SoftToInstallItem>();
        // Registers for silent-install callbacks; finish and onDestroy both remove it, so removal
        // may run twice.
        SilentInstaller.getInstance().addUIListener(this);
    }

    @Override
    public void finish() {
        SilentInstaller.getInstance().removeUIListener(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        SilentInstaller.getInstance().removeUIListener(this);
        super.onDestroy();
    }

    final class InstallMarker {
    }

    /**
     * Request code 1 matches the last argument given to ApkUtil.installApp in installSelectedApk;
     * request code 10 refreshes the recommended-package panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (requestCode == 1) {
            if (selectedItem != null) {
                // The item's state goes back to 0 first; checkInstalledVersion then posts
                // ItemInstalledRunnable only when the installed versionName matches the item's.
                selectedItem.state = 0;
                
                checkInstalledVersion();
                handler.sendEmptyMessage(codeEleven);
            }
        }
        if (requestCode == 10) {
            // If the recommended package is now installed the panel is hidden; otherwise the panel
            // is re-enabled so the user can try again.
            if (PackageChecker.getState("com.tencent.belnonor") == PackageChecker.State.INSTALLED) {
                recommendComponent.setVisibility(View.GONE);
            } else {
                setRecommendState(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is consumed and handled by confirmExit, so it never reaches super; every other key goes
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            confirmExit();
            returnValue = true;
        }
            break;
        }
        if (returnValue) {
            return returnValue;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 退出确认，正在安装时弹框确认
     * */
    private void confirmExit() {
        // Leaving during a recommended download needs confirmation through ExitConfirmListener;
        // the dialog is not shown if the activity is already finishing.
        if (installing) {
            String title = "";
            String message = getString(R.string.exitConfirmMessage);
            String firstBtnText = getString(R.string.exitDialogButtonFirst);
            String secondBtnText = getString(R.string.exitDialogButtonSecond);
            Dialog dialog = DialogUtil.showCustomDialog(this, title,
                    "", message, R.color.exitDialogIcon, firstBtnText, secondBtnText,
                    new ExitConfirmListener(this), null, false, 0);
            if (dialog != null && !isFinishing()) {
                dialog.show();
            }
        } else {
            finish();
        }
    }

    /**
     * Posts to the UI thread, so silent-install callbacks on other threads may call it as well.
     */
    private void setRecommendState(boolean show) {
        Runnable runnable = new RecommendStateRunnable(this, show);
        runOnUiThread(runnable);
    }

    /**
     * A failed install re-enables the panel. The check for an installed package is separate, so
     * both Runnables can be posted for one callback.
     */
    @Override
    public final void onRecommendSoftInstallDone(boolean result) {
        if (!result) {
            setRecommendState(true);
        }
        if (PackageChecker.getState("com.tencent.belnonor") == PackageChecker.State.INSTALLED
                && recommendComponent != null) {
            Runnable runnable = new RecommendInstalledRunnable(this);
            runOnUiThread(runnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while a download is running, and when the screen has no recommendation, so that
        // progress text and actionState are not overwritten.
        if (!installing && installType > 0) {
            // While SilentInstaller is still installing the recommended package, the panel stays
            // disabled; otherwise its label, hint and actionState are rebuilt from
            // PackageChecker's current state.
            if (!SilentInstaller.getInstance()
                    .isRecommendSoftInstalling()) {
                setRecommendState(true);
                int state = PackageChecker
                        .getState("com.tencent.belnonor");
                if (state == PackageChecker.State.INSTALLED) {
                    recommendComponent.setVisibility(View.GONE);
                } else if (state == PackageChecker.State.NOT_DOWNLOADED) {
                    recommendComponent.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.recommendDownload);
                    statusText.setText(R.string.recommendDownloadHint);
                    actionState = 0;
                } else if (state == PackageChecker.State.DOWNLOADED) {
                    recommendComponent.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.recommendInstall);
                    statusText.setText(R.string.recommendDownloadedHint);
                    actionState = 3;
                }
            } else {
                setRecommendState(false);
            }
        }
    }

    /**
     * Marks the item as installing (state 1), posts the row refresh, then calls the installer on
     * the calling thread; selectedItem is what checkInstalledVersion later inspects.
     */
    private void installItem(Object item) {
        selectedItem = (SoftToInstallItem) item;
        selectedItem.state = 1;
        Runnable runnable = new ItemInstallingRunnable(this);
        runOnUiThread(runnable);
        // 安装应用
        installSelectedApk();
    }

    /**
     * Chooses the panel action from actionState at the moment of the tap; the case numbers must
     * match the values that initViews, onResume and the helpers assign.
     */
    private final class ActionClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            switch (actionState) {
            case 0: // download
                startRecommendDownload(InstallSoftActivity.this);
                SoftUseInfoUploadLogic.add(90111);
                break;
            case 1: // pause
                pauseDownload(InstallSoftActivity.this);
                break;
            case 2: // open
                openRecommend(InstallSoftActivity.this);
                break;
            case 3: // install
                // Disabling the panel before installing stops a second tap while the install
                // starts.
                disableRecommend(InstallSoftActivity.this);
                installRecommend(InstallSoftActivity.this);
                break;
            default:
                break;
            }
        }
    }

    private final class DownloadCallback implements Downloader.Callback {

        private DownloadCallback() {
            super();
        }

        /**
         * Called by Downloader with the bytes read so far; the count is boxed into msg.obj for the
         * handler.
         */
        @Override
        public final void onProgress(long readBytes) {
            Message msg = handler.obtainMessage();
            msg.what = codeTwo;
            msg.obj = readBytes;
            handler.sendMessage(msg);
        }

        @Override
        public final void onResult(int softID) {
            Message tMsg = handler.obtainMessage();
            tMsg.what = codeSix;
            tMsg.arg1 = softID;
            handler.sendMessage(tMsg);
        }

        @Override
        public final void onCancel() {
            handler.sendEmptyMessage(codeThree);
        }

        @Override
        public final void onFail(Bundle errMsg) {
            // An errcode of -3003 is reported like a cancel (codeThree); any other code, including
            // a missing key which reads as 0, is reported as a failure (codeFive).
            int count = errMsg.getInt("errcode");
            if (count == -3003) {
                handler.sendEmptyMessage(codeThree);
            } else {
                handler.sendEmptyMessage(codeFive);
            }
        }
    }

    /**
     * Used by the silent-install prompt that installRecommend shows when the preference value is
     * 0.
     */
    private DialogInterface.OnClickListener confirmClickListener = new RecommendSilentConfirmListener(this);

    private DialogInterface.OnCancelListener cancelDialogListener = new RecommendSilentCancelListener(this);

    /**
     * 依次安装队列中的应用
     * */
    final void installNext() {
        // Each call takes one item from the head of pendingItems and starts its install; once the
        // queue is empty, the finish state is shown with its dialog flag set to true.
        if (pendingItems.peek() == null) {
            showFinishState(true);
        } else {
            SoftToInstallItem softItem = pendingItems.poll();
            if (softItem == null) {
                showFinishState(true);
            } else {
                selectedItem = softItem;
                installSelectedApk();
            }
        }
    }

    /**
     * The work runs on the UI thread, so worker threads and installer callbacks can call this
     * directly.
     */
    final void showFinishState(boolean showImInstallDialog) {
        Runnable runnableOne = new FinishStateRunnable(this, showImInstallDialog);
        runOnUiThread(runnableOne);
    }

    /**
     * A long press asks the user to confirm installing the named item; ConfirmInstallListener
     * receives the position and item. Returning true consumes the gesture.
     */
    @Override
    public final boolean onLongClick(int position, View view, Object obj) {
        ConfirmInstallListener positiveListener = new ConfirmInstallListener(this, position, obj);
        SoftToInstallItem item = (SoftToInstallItem) obj;
        String title = "";
        String message = getString(R.string.confirmItemMessage,
                item.name);
        String firstBtnText = getString(R.string.confirmItemButton);
        String secondBtnText = getString(R.string.cancel);
        Dialog dialog = DialogUtil.showCustomDialog(this, title, "",
                message, R.color.confirmDialogIcon, firstBtnText, secondBtnText,
                positiveListener, null, false, 0);
        dialog.show();
        return true;
    }

    /**
     * Plain row taps do nothing; installs start from the row button or a long press.
     */
    @Override
    public final void onClick(int position, View view, Object object) {

    }

    /**
     * A list with at least one row gets the right top-bar button labelled exitOk and hides the
     * empty view; a null or empty list hides the button and shows the empty view.
     */
    final void updateTopBarButton() {
        if (adapter.getData() != null) {
            if (adapter.getData().size() > 0) {
                topBar.setRightButton(true, 
                        clickListener,
                        R.color.topBarRight);
                topBar.setRightButtonText(R.string.exitOk);

                findViewById(R.id.emptyView).setVisibility(View.GONE);

                return;
            }
        }

        topBar.setRightButton(false, null);
        findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClickButton(int position, View view, Object obj) {
        SoftToInstallItem softItem = (SoftToInstallItem) obj;
        if (softItem != null) {
            File localFile = new File(softItem.path);
            // An APK file that no longer exists is handed to FileMissingRunnable with its position
            // instead of being installed.
            if (!localFile.exists()) {
                runOnUiThread(new FileMissingRunnable(this, position));
            } else {
                // On a rooted device, key_silent_install decides the path: -1 falls through to a
                // normal install, 0 shows the silent-install prompt and returns, and 1 tries a
                // silent install.
                if (RootPermissionUtil.isSystemHasRoot()) {
                    // -1: 正常安装; 0: 弹框提示; 1: 静默安装
                    switch (SharePrefUtil.getInt("key_silent_install", -1)) {
                    case -1:
                        break;
                    case 0:
                        Runnable runnableThree = new SilentDisabledRunnable(this, obj);
                        runOnUiThread(runnableThree);
                        return;
                    case 1:
                        runOnUiThread(new SilentInstallingRunnable(this, obj));
                        // The item is queued for silent install only if the app itself holds root;
                        // otherwise the preference is reset to -1 and the item installs normally.
                        if (RootPermissionUtil.isAppHasRootPermission()) {
                            SilentInstaller.getInstance().addToQueue((SoftToInstallItem) obj);
                            return;
                        }
                        SharePrefUtil.setInt(
                                "key_silent_install", -1);
                        break;
                    // A preference value other than -1, 0 or 1 returns without installing
                    // anything.
                    default:
                        return;
                    }
                    installItem(obj);
                } else {
                    installItem(obj);
                }
            }
        }
    }

    /**
     * 单个软件静默安装状态变化时回调
     * */
    @Override
    public final void onSilentInstallDataChanged(SoftToInstallItem obj, int silentInstallState) {
        // Synchronized on the activity, the same lock that checkInstalledVersion uses, so the two
        // do not update selectedItem or the adapter items at the same time.
        synchronized (this) {
            if (obj != null) {
                new StringBuilder("onSilentInstallDataChanged(),name=").append(obj.name)
                        .append(" state=").append(silentInstallState);
                int position = adapter
                        .getPositionInList(obj);
                // Items that are not in this list are ignored, and selectedItem changes only for
                // items that are.
                if (-1 != position) {
                    selectedItem = obj;
                    switch (silentInstallState) {
                    case 1:
                        new StringBuilder("installing,item=").append(obj.name);
                        break;
                    case 2:
                        new StringBuilder("selectApkPosition=").append(position)
                                .append(" name=").append(selectedItem.name);
                        // 继续检查安装结果
                    case 3:
                        synchronized (this) {
                            if (null != obj) {
                                // The PackageManager is fetched lazily and cached in a field that
                                // checkInstalledVersion shares.
                                if (packageManager == null) {
                                    packageManager = getPackageManager();
                                }
                                PackageInfo pInfo;
                                // getPackageInfo throws when the package is not installed; the
                                // catch turns that into null, and then no row is updated.
                                try {
                                    pInfo = packageManager.getPackageInfo(obj.packageName, 0);
                                } catch (Exception e) {
                                    e.toString();
                                    pInfo = null;
                                }
                                if (pInfo == null) {
                                    new StringBuilder("null==info,item=").append(obj.name);
                                } else {
                                    // The item's state is copied onto the adapter's own object at
                                    // that position, which may be a different instance from obj,
                                    // and that one row is then refreshed on the UI thread.
                                    int pos = adapter.getPositionInList(obj);
                                    if (pos != -1) {
                                        ((SoftToInstallItem) adapter.getItem(pos)).state = obj.state;
                                        Runnable runnableTwo = new ItemChangedRunnable(this, pos);
                                        runOnUiThread(runnableTwo);
                                    } else {
                                        new StringBuilder("pos==-1,item=").append(obj.name);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Nothing is posted once the activity is finishing, so no dialog or toast appears over a
     * closing screen.
     */
    @Override
    public final void onDownloadError(String reason) {
        if (!isFinishing()) {
            Runnable runnable = new DownloadErrorRunnable(this);
            runOnUiThread(runnable);
            
        }
    }

    /**
     * Shows the finish state with its dialog flag set to true once the silent installer has
     * finished its queue.
     */
    @Override
    public final void onSilentInstallDone() {
        showFinishState(true);
    }

    /**
     * A new loading dialog is created only when none is showing, so repeated calls do not stack
     * dialogs; it can be dismissed with back but not by touching outside.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = DialogUtil.showLoadingDialog(this, message, true, false, null);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
        }
    }

    /**
     * Like onDownloadError, the result is posted only while the activity is not finishing.
     */
    @Override
    public final void onScanFinished() {
        if (!isFinishing()) {
            Runnable runnable = new ScanFinishedRunnable(this);
            runOnUiThread(runnable);
        }
    }

    /**
     * Looks up selectedItem's package; if it is installed with the same versionName, the row is
     * marked installed. A mismatch or a missing package leaves the row as it is.
     * InstallCheckedRunnable is posted after the lock is released, but not when selectedItem is
     * null.
     */
    final void checkInstalledVersion() {
        synchronized (this) {
            if (selectedItem == null) {
                return;
            }
            if (packageManager == null) {
                packageManager = getPackageManager();
            }
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = packageManager
                        .getPackageInfo(selectedItem.packageName, 0);
            } catch (Exception e) {
                new StringBuilder("未安装").append(selectedItem.name);
            }
            if (pkgInfo != null) {
                new StringBuilder("已安装").append(selectedItem.name);
                // Both names must match exactly; for example 2.1 against 2.1.0 does not count as
                // installed.
                if (selectedItem != null
                        && (selectedItem.versionName != null && selectedItem.versionName
                                .equals(pkgInfo.versionName))) {
                    Runnable runnable = new ItemInstalledRunnable(this);
                    runOnUiThread(runnable);
                } else {
                    new StringBuilder(
                            "selectApkItem.versionName=")
                            .append(selectedItem.versionName)
                            .append(" pacakgeInfo.versionName=")
                            .append(pkgInfo.versionName);
                }
            }
        }
        Runnable runnable = new InstallCheckedRunnable(this);
        runOnUiThread(runnable);
    }

 
    /**
     * 安装应用
     * */
    @SuppressWarnings("deprecation")
    private void installSelectedApk() {
        // installApp reports whether the APK could be handed to the installer. On false, a toast
        // is shown and the device model and build display are uploaded; event 90047 is recorded in
        // both cases.
        boolean hasFile = ApkUtil
                .installApp(selectedItem.path,
                        InstallSoftActivity.this, true, 1);
        if (!hasFile) {
            ToastUtil.showToastByResId(R.string.installFailed, Toast.LENGTH_SHORT);
            SoftUseInfoUploadLogic.uploadRomCantInstallApk(
                    android.os.Build.MODEL, android.os.Build.DISPLAY);
        }
        SoftUseInfoUploadLogic
                .add(90047);
    }

    /**
     * Clears the flag asking for a new-software check and empties SilentInstaller's shared queue,
     * so pending silent installs do not outlive this screen.
     */
    @Override
    protected final void releaseResources() {
        SharePrefUtil.setBoolean("key_need_check_new_software", false);
        SilentInstaller.getInstance().getInstallList().clear();
    }

    /**
     * When the recommended package is downloaded it is installed silently first, with the panel
     * disabled. Every listed item is then marked as installing (state 1) and queued on
     * SilentInstaller.
     */
    static void silentInstallAll(InstallSoftActivity activity) {
        if (PackageChecker.getState("com.tencent.belnonor") == PackageChecker.State.DOWNLOADED) {
            activity.setRecommendState(false);
            SilentInstaller.getInstance().installRecommendSoftSilent();
        }
        // Items are first copied into a local list by index, then marked and queued from that list
        // in a second loop.
        int count = activity.adapter.getCount();
        List<SoftToInstallItem> items = new ArrayList<SoftToInstallItem>();
        for (int i = 0; i < count; i++) {
            items.add((SoftToInstallItem) activity.adapter.getItem(i));
        }
        for (int i = 0; i < count; i++) {
            SoftToInstallItem item = items.get(i);
            item.state = 1;
            SilentInstaller.getInstance().addToQueue(item);
        }
        activity.runOnUiThread(new InstallAllStartedRunnable(activity));
    }

    /**
     * Converts the byte count into a whole percentage and updates the hint only when it rises; a
     * repeat or a lower value is ignored.
     */
    static void updateDownloadProgress(InstallSoftActivity activity, long downloaded) {
        new StringBuilder(",getNeedDownloadSize:").append(activity.needDownloadSize)
                .append(", download:").append(downloaded);
        // The multiplication is done in long before the division. For example, 1,500,000 bytes of
        // 3,000,000 gives 150,000,000 / 3,000,000 = 50.
        int progress = (int) (100L * downloaded / activity.needDownloadSize);
        // Once 50 has been shown, a later callback that also yields 50 changes nothing, and values
        // above 100 are never shown.
        if (lastProgress != progress && progress > lastProgress && progress <= 100) {
            String text = activity.getString(R.string.downloadProgressPrefix) + progress
                    + activity.getString(R.string.downloadProgressSuffix);
            activity.statusText.setText(text);
            lastProgress = progress;
        }
    }

    /**
     * Prompt shown when silent install is turned off but root is present; both listeners receive
     * the item so that either choice can continue installing it.
     */
    static void showSilentDisabledDialog(InstallSoftActivity activity, Object item) {
        DialogUtil.showCustomDialog(activity,
                activity.getResources().getString(R.string.silentDialogTitle), null,
                activity.getResources().getString(R.string.silentDialogMessage),
                R.color.silentDialogIcon,
                activity.getResources().getString(R.string.silentDialogConfirm),
                activity.getResources().getString(R.string.silentDialogCancel),
                new SilentDialogConfirmListener(activity, item),
                new SilentDialogCancelListener(activity, item), false, 0).show();
    }

    /**
     * Starts the recommended package install first when it is already downloaded, then queues
     * every list item into pendingItems and starts the first one with installNext.
     */
    static void queueInstallAll(InstallSoftActivity activity) {
        if (PackageChecker.getState("com.tencent.belnonor") == PackageChecker.State.DOWNLOADED) {
            PackageChecker.startInstall("com.tencent.belnonor",
                    PackageChecker.getLocalPath("com.tencent.belnonor"), activity);
        }
        // Items are added in adapter order, so installNext installs them top to bottom.
        int count = activity.adapter.getCount();
        for (int i = 0; i < count; i++) {
            SoftToInstallItem item = (SoftToInstallItem) activity.adapter.getItem(i);
            activity.pendingItems.offer(item);
        }
        activity.installNext();
    }

    static void startInstallItem(InstallSoftActivity activity, Object item) {
        activity.installItem(item);
    }

    static void showPendingState(InstallSoftActivity activity) {
        activity.showFinishState(false);
    }

    static void pauseDownload(InstallSoftActivity activity) {
        activity.downloader.pause();
    }

    /**
     * Sets the shared percentage back to 0 and returns 0.
     */
    static int resetProgress() {
        lastProgress = 0;
        return 0;
    }

    /**
     * Deletes the partial file, returns the panel to the download state and tells the downloader
     * it is no longer downloading.
     */
    static void resetRecommendDownload(InstallSoftActivity activity) {
        lastProgress = 0;
        activity.statusText.setText(R.string.recommendDownloadHint);
        activity.actionButton.setText(R.string.recommendDownload);
        FileUtils.deleteFile(PackageChecker.getLocalPath("com.tencent.belnonor"));
        activity.actionState = 0;
        activity.installing = false;
        activity.downloader.setDownloading(false);
    }

    /**
     * Same reset as resetRecommendDownload but with the interrupted hint, and without changing the
     * downloader's downloading flag.
     */
    static void resetRecommendAfterInterrupt(InstallSoftActivity activity) {
        lastProgress = 0;
        activity.statusText.setText(R.string.downloadInterruptedHint);
        activity.actionButton.setText(R.string.recommendDownload);
        FileUtils.deleteFile(PackageChecker.getLocalPath("com.tencent.belnonor"));
        activity.actionState = 0;
        activity.installing = false;
    }

    /**
     * Copies the states of SilentInstaller's current item and of each queued item onto the
     * matching adapter items, then decides whether anything is still waiting.
     */
    static void syncInstallStates(InstallSoftActivity activity) {
        SoftToInstallItem currentItem = SilentInstaller.getInstance().getCurrentItem();
        if (currentItem != null) {
            new StringBuilder("null!=curItem,name=").append(currentItem.name);
            int index = activity.adapter.getPositionInList(currentItem);
            if (-1 != index) {
                ((SoftToInstallItem) activity.adapter.getItem(index)).state = currentItem.state;
            }
        }
        // Items in the installer's queue that are not in this list are skipped, because their
        // index is -1.
        LinkedBlockingQueue<SoftToInstallItem> queue = SilentInstaller.getInstance().getInstallList();
        new StringBuilder("after getInstallList,size=").append(queue.size());
        for (SoftToInstallItem queuedItem : queue) {
            new StringBuilder("installerItem is ").append(queuedItem.name)
                    .append(" state=").append(queuedItem.state);
            int index = activity.adapter.getPositionInList(queuedItem);
            if (index != -1) {
                ((SoftToInstallItem) activity.adapter.getItem(index)).state = queuedItem.state;
            }
        }
        // 列表为空或没有状态为0的项时视为全部处理
        boolean allHandled = true;
        // An item with state 0 has not been started. For example, states [1, 0, 2] leave
        // allHandled false, so showFinishState gets true; an empty or null list keeps allHandled
        // true.
        if (activity.adapter != null && activity.adapter.getData() != null
                && activity.adapter.getData().size() != 0) {
            for (SoftToInstallItem listItem : (List<SoftToInstallItem>) activity.adapter.getData()) {
                new StringBuilder("in for myItem=").append(listItem.name);
                if (listItem.state == 0) {
                    allHandled = false;
                    break;
                }
            }
        }
        if (activity.adapter != null) {
            activity.adapter.getData();
        }
        if (allHandled) {
            activity.showFinishState(false);
        } else {
            activity.showFinishState(true);
        }
        activity.runOnUiThread(new InstallStatesSyncedRunnable(activity));
    }

    /**
     * Dismissal is skipped once the activity is finishing, and any Throwable from dismiss is
     * caught and printed.
     */
    static void dismissProgressDialog(InstallSoftActivity activity) {
        if (!activity.isFinishing() && activity.progressDialog != null && activity.progressDialog.isShowing()) {
            try {
                activity.progressDialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a preparing dialog and then runs InstallAllTask on a new thread with the adapter's
     * current list.
     */
    static void startInstallAllTask(InstallSoftActivity activity) {
        List<SoftToInstallItem> items = activity.adapter.getData();
        activity.showProgressDialog(activity.getString(R.string.preparingInstall));
        new Thread(new InstallAllTask(activity, items)).start();
    }

    /**
     * The download runs on its own thread; message 1 has the same value as codeOne. Setting
     * installing makes leaving the screen ask for confirmation.
     */
    static void startRecommendDownload(InstallSoftActivity activity) {
        new Thread(new RecommendDownloadTask(activity)).start();
        activity.handler.sendEmptyMessage(1);
        activity.installing = true;
    }

    static void disableRecommend(InstallSoftActivity activity) {
        activity.setRecommendState(false);
    }

    /**
     * Result 1 moves the panel to install (actionState 3); results 5, 3 and 2 return it to
     * download with an error, cancel or failure hint. Any other value only resets progress and the
     * installing flag.
     */
    static void onRecommendDownloadResult(InstallSoftActivity activity, int result) {
        lastProgress = 0;
        activity.installing = false;
        if (result == 1) {
            activity.statusText.setText(R.string.recommendDownloadedHint);
            activity.actionButton.setText(R.string.recommendInstall);
            activity.actionState = 3;
        } else if (result == 5) {
            activity.statusText.setText(R.string.downloadErrorHint);
            activity.actionButton.setText(R.string.recommendDownload);
            activity.actionState = 0;
        } else if (result == 3) {
            activity.statusText.setText(R.string.downloadCancelHint);
            activity.actionButton.setText(R.string.recommendDownload);
            activity.actionState = 0;
        } else if (result == 2) {
            activity.statusText.setText(R.string.downloadFailedHint);
            activity.actionButton.setText(R.string.recommendDownload);
            activity.actionState = 0;
        }
    }

    /**
     * Deletes the APK before removing its row, then refreshes the top bar and empty view; a
     * Throwable from any step is printed.
     */
    static void removeItem(InstallSoftActivity activity, int position, String path) {
        try {
            FileUtils.deleteFile(path);
            activity.adapter.removeItem(position);
            activity.updateTopBarButton();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    static void installRecommend(InstallSoftActivity activity) {
        final String localFilePath = PackageChecker
                .getLocalPath("com.tencent.belnonor");
        // Without a local path a toast is shown and nothing is installed.
        if (TextUtils.isEmpty(localFilePath)) {
            ToastUtil.showToastByResId(R.string.recommendFileMissing, Toast.LENGTH_SHORT);
        } else if (RootPermissionUtil.isSystemHasRoot()) {
            // -1: 正常安装; 0: 弹框提示; 1: 静默安装
            switch (SharePrefUtil.getInt("key_silent_install", -1)) {
            // Values -1 and any unknown value start a normal install; 0 shows the silent-install
            // prompt wired to the confirm and cancel listener fields; 1 installs silently.
            case -1:
                PackageChecker
                        .startInstall("com.tencent.belnonor",
                                localFilePath, activity);
                break;
            case 0:
                DialogUtil.showCustomDialog(activity,
                        activity.getResources().getString(R.string.silentDialogTitle), null,
                        activity.getResources().getString(R.string.silentDialogMessage),
                        R.color.silentDialogIcon,
                        activity.getResources().getString(R.string.silentDialogConfirm),
                        activity.getResources().getString(R.string.silentDialogCancel),
                        activity.confirmClickListener, activity.cancelDialogListener, false, 0).show();
                break;
            case 1:
                SilentInstaller.getInstance().installRecommendSoftSilent();
                break;
            default:
                PackageChecker
                        .startInstall("com.tencent.belnonor",
                                localFilePath, activity);
                break;
            }
        } else {
            PackageChecker
                    .startInstall("com.tencent.belnonor",
                            localFilePath, activity);
        }
    }

    /**
     * Brings the recommended app to the front if it is running, otherwise starts it from its
     * launch intent; any exception shows the openFailed toast.
     */
    static void openRecommend(InstallSoftActivity activity) {
        try {
            if (PackageChecker
                    .isRunning("com.tencent.belnonor")) {
                ActivityManager am = (ActivityManager) AppContext.context
                        .getSystemService("activity");
                // "activity" is the value of Context.ACTIVITY_SERVICE; if the service is null, the
                // loop runs over an empty list and nothing happens.
                List<ActivityManager.RunningTaskInfo> tasks = am != null ? am
                        .getRunningTasks(100)
                        : new ArrayList<ActivityManager.RunningTaskInfo>();
                ActivityManager.RunningTaskInfo taskInfo = null;
                // A task matches only when both its top and its base activity belong to the
                // recommended package.
                for (ActivityManager.RunningTaskInfo task : tasks) {
                    if (task.topActivity.getPackageName().equals(
                            "com.tencent.belnonor")
                            && task.baseActivity.getPackageName()
                                    .equals("com.tencent.belnonor")) {
                        taskInfo = task;
                        break;
                    }
                }
                if (taskInfo != null) {
                    // Build.VERSION.SDK is parsed from a string; API level 11 or higher uses
                    // moveTaskToFront and returns.
                    boolean isLaterThanGingerbread = (Integer
                            .valueOf(Build.VERSION.SDK).intValue() >= 11);
                    if (isLaterThanGingerbread) {
                        activity.new InstallMarker();
                        ActivityManager taskManager = (ActivityManager) activity
                                .getSystemService("activity");
                        if (taskManager != null) {
                            taskManager.moveTaskToFront(taskInfo.id, 0);
                        }
                        return;
                    }
                    // Below API 11 the same task is looked up among at most 8 recent tasks; flag 2
                    // is ActivityManager.RECENT_IGNORE_UNAVAILABLE.
                    List<ActivityManager.RecentTaskInfo> recents = am
                            .getRecentTasks(8, 2);
                    ActivityManager.RecentTaskInfo recent = null;
                    for (ActivityManager.RecentTaskInfo rt : recents) {
                        if (rt.id == taskInfo.id) {
                            recent = rt;
                            break;
                        }
                    }
                    if (recent != null) {
                        Intent intent = new Intent(
                                recent.baseIntent);
                        if (recent.origActivity != null) {
                            intent.setComponent(recent.origActivity);
                        }
                        // Since & binds tighter than |, the flags keep everything except
                        // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and then gain FLAG_ACTIVITY_NEW_TASK;
                        // the next line marks the start as coming from history.
                        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                        activity.startActivity(intent);
                    }
                }
                // A running app with no matching task is not relaunched.
                return;
            }
            // A launch intent is used when the package is not running.
            Intent intent = activity.getPackageManager()
                    .getLaunchIntentForPackage(
                            "com.tencent.belnonor");
            activity.startActivity(intent);
        } catch (Exception e) {
            // Failures from the task lookup or from startActivity end here.
            ToastUtil.showToastByResId(R.string.openFailed, Toast.LENGTH_SHORT);
            new StringBuilder("open error:")
                    .append(e.toString());
        }
    }
}
