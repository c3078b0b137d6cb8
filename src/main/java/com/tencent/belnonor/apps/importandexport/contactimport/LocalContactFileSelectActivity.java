/*
 * Lets the user pick a local spreadsheet or contact file and routes it into contact import. Once
 * privacy consent and storage permission are in place, handleIncomingIntent does one of two
 * things: it opens a file handed in by a VIEW or SEND intent, or it scans storage and lists the
 * files found in a RecyclerView until the user picks one. openSelectedFile shows a loading dialog,
 * then on a background thread checks the file type and template and starts the preview, identify
 * or failure screen, or hands the file to ContactImporter. initViews4 has to run before any of
 * this, because the scan and list code use the views it looks up.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import app.ui.util.StatusBarUtil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.FileMgr;
import com.tencent.belnonor.R;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.apps.importandexport.ExcelReadUtils;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.StringUtil;

import model.ScanFinishedEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import app.report2.SoftUseUploadController;
import file.localpath.PathResolver;
import filecache.FileListCache;
import prefs.SharedPrefsSettings;
import executor.BackgroundExecutor;
import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;

/**
 * 本地联系人文件选择Activity
 */
public class LocalContactFileSelectActivity extends PimBaseActivity
        implements View.OnClickListener {

    /**
     * Decoded animation frames keyed by ImageAsset id, filled lazily by the fetcher installed in
     * readJumpFromIntent, so an asset that decoded successfully is not decoded again for this
     * activity instance; failed decodes are not stored.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Composition parsed from the bundled animation asset in readJumpFromIntent and handed to the
     * scanning view by showScanningView; stays null if that asset cannot be read.
     */
    private CompositionFactory animationComposition;
    /**
     * Created in loadLocalFiles only when the scan finds files; null before that.
     */
    private LocalFileSelectAdapter adapter;
    private RecyclerView recyclerView;
    private TextView nextStepButton;
    private RelativeLayout fileListLayout;
    private TextView scanningText;
    private TextView scanEmptyText;
    private ImageView backButton;
    private DoraemonAnimationView scanningAnimView;
    /**
     * Replaced by a new dialog on every openSelectedFile call that gets past the blank-path check,
     * and dismissed through hideJumpLoading from whichever thread finishes the work.
     */
    private LoadingDialog loadingDialog;
    // 入口
    public static final String KEY_FROM_OUTER = "key_from_outer";

    // 从电脑导入入口
    private ImageView importFromPcButton;

    /**
     * Starts the screen with no data or action, so handleIncomingIntent falls through to the
     * scan-and-list path.
     */
    public static void jumpToMe(@NonNull Context context) {
        Intent intent = new Intent(context, LocalContactFileSelectActivity.class);
        context.startActivity(intent);
    }

    /**
     * The EventBus registration made here is undone in onDestroy. Views are not looked up until
     * consent exists, either already stored or returned from PrivacyDialogActivity through
     * onActivityResult.
     */
    @Override
    protected void initData() {
        setContentView(R.layout.layout_local_file_select);
        EventBus.getDefault().register(this);
        if (!PrivacyDialogActivity.hasAllowed()) {
            PrivacyDialogActivity.jumpToMeWithResult(this);
        } else {
            jumpToBackUriIfNeeded();
        }
    }

    /**
     * Only the privacy screen's result code is handled; if the user still has not allowed, the
     * activity closes without initViews4 ever running, which is why onDestroy checks the views for
     * null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == PrivacyDialogActivity.RESULT_CODE) {
            if (PrivacyDialogActivity.hasAllowed()) {
                jumpToBackUriIfNeeded();
            } else {
                finish();
            }
        }
    }

    /**
     * Order matters: initViews4 must come first because permissionCheck can call
     * handleIncomingIntent synchronously, and that path reaches scan code that touches the views.
     * The escaped string is only passed on as the rationale for the permission prompt.
     */
    private void jumpToBackUriIfNeeded() {
        initViews4();
        permissionCheck("\u5bfc\u5165\u529f\u80fd\u9700\u8981\u67e5\u627e\u5bfc\u5165\u6587\u6863\uff0c\u9700\u8981\u5f00\u542f\u5b58\u50a8\u6743\u9650\uff0c\u5426\u5219\u8be5\u529f\u80fd\u5c06\u65e0\u6cd5\u4f7f\u7528");
        try {
            Uri data = getIntent().getData();
            if (data != null && !Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                String filePath = data.getPath();
                // VIEW intents are opened by handleIncomingIntent. Otherwise a file from the
                // intent data is opened only if the path exists on disk. Any
                // exception here, including one from a null path, is printed and ignored.
                if (new File(filePath).exists()) {
                    openSelectedFile(false, filePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses among three sources. A VIEW intent opens its resolved file and closes this screen
     * afterwards. A SEND intent with clip data opens its first clip item the same way. Anything
     * else, including SEND without clip data, starts the storage scan, may show the tips dialog
     * and sets the status bar mode.
     */
    private void handleIncomingIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            String filePath = PathResolver.resolvePath(this, uri);
            Log.i("FileOuterTag", "ContactFileSelect Conversion filePath: " + filePath);
            SoftUseUploadController.reportCount(37482, false);
            openSelectedFile(true, filePath);
            return;
        }
        if (Intent.ACTION_SEND.equals(action)) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                // Only item 0 is read, so when several files are shared only the first is opened.
                Uri uri = clipData.getItemAt(0).getUri();
                String filePath = PathResolver.resolvePath(this, uri);
                Log.i("FileOuterTag", "ShareConversion  filePath: " + filePath);
                SoftUseUploadController.reportCount(37453, false);
                openSelectedFile(true, filePath);
                return;
            }
        }
        SoftUseUploadController.reportCount(37009, false);
        checkReadPermissionAndScan();
        // The flag defaults to true, so the tips keep appearing until the user taps the positive
        // button in showTipsDialog, which stores false.
        if (SharedPrefsSettings.getInstance()
                .getBoolean("CONTACT_IMPORT_DIALOG_TIPS_NEED_SHOW", true)) {
            showTipsDialog();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    /**
     * Below Android M there are no runtime permissions, so it goes straight on. On M and above,
     * only a checkSelfPermission result of -1 starts a request; any other value proceeds directly.
     * A denial shows a toast and closes the activity, while an approval continues into
     * handleIncomingIntent.
     */
    public void permissionCheck(String msg) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handleIncomingIntent();
        } else if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == -1) {
            new PermissionRequest.PermissionRequestBuilder()
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .with(this)
                    .rationaleTips(msg)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            handleIncomingIntent();
                        }

                        @Override
                        public void onDenied(List<String> list) {
                            ToastHelper.showToast("\u6743\u9650\u672a\u5f00\u542f\uff0c\u529f\u80fd\u65e0\u6cd5\u4f7f\u7528");
                            finish();
                        }
                    }).build().request();
        } else {
            handleIncomingIntent();
        }
    }

    @Override
    protected void applyStatusBarColor() {

    }

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * The null checks cover the case where consent was refused and initViews4 never ran; otherwise
     * the looping scan animation is cancelled before teardown.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (scanningAnimView != null && scanningText != null) {
            hideScanningView();
        }
        super.onDestroy();
    }

    // 初始化UI
    private void initViews4() {
        recyclerView = (RecyclerView) findViewById(R.id.rl_contact_file_selected);
        nextStepButton = (TextView) findViewById(R.id.btn_contact_file_next_step);
        scanningText = (TextView) findViewById(R.id.tv_scanning);
        scanEmptyText = (TextView) findViewById(R.id.tv_scan_empty);
        fileListLayout = (RelativeLayout) findViewById(R.id.excel_list_layout);
        backButton = (ImageView) findViewById(R.id.iv_contact_select_back);
        scanningAnimView = (DoraemonAnimationView) findViewById(R.id.dv_scanning_view);
        importFromPcButton = (ImageView) findViewById(R.id.iv_import_from_pc_entry);

        // The file list stays hidden until onScanFinished shows it, so during the scan only the
        // scanning text and the animation are visible.
        fileListLayout.setVisibility(View.GONE);

        // The activity itself is the listener; onClick tells the three views apart by id.
        backButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        importFromPcButton.setOnClickListener(this);
    }

    /**
     * Keeps the first occurrence of each file in its original order, judged by LocalFileInfo's
     * equals and hashCode; for example [a, b, a] becomes [a, b]. An empty input gives an empty
     * list.
     */
    private static List<LocalFileInfo> removeDuplicates(List<LocalFileInfo> files) {
        Set<LocalFileInfo> uniqueSet = new HashSet<>();
        List<LocalFileInfo> uniqueList = new ArrayList<>();
        for (LocalFileInfo file : files) {
            if (uniqueSet.add(file)) {
                uniqueList.add(file);
            }
        }
        return uniqueList;
    }

    private void loadLocalFiles() {
        // The cached scan result is deduplicated first, so both the emptiness check and the
        // adapter see unique entries.
        List<LocalFileInfo> localSpreadsheetFiles = removeDuplicates(FileListCache.getExcelAndOtherFiles());
        // When nothing is found, the activity finishes, shows a toast and opens
        // UnIdentifyFileActivity with argument 1; the empty text is made visible even though the
        // screen is closing.
        if (CollectionUtils.isCollectionEmpty(localSpreadsheetFiles)) {
            SoftUseUploadController.reportCount(37010, false);
            scanEmptyText.setVisibility(View.VISIBLE);
            this.finish();
            ToastHelper.showToast("\u672c\u5730\u5c1a\u65e0\u901a\u8baf\u5f55\u6587\u4ef6\uff0c\u8bf7\u4ece\u7535\u8111\u7aef\u5bfc\u5165\u540e\u91cd\u8bd5");
            UnIdentifyFileActivity.jumpToMe(this,1);
            return;
        }
        // Sorting happens before the adapter is built, so the adapter receives the ordered list.
        sortFiles(localSpreadsheetFiles);
        scanEmptyText.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(LocalContactFileSelectActivity.this));

        adapter = new LocalFileSelectAdapter(localSpreadsheetFiles);
        adapter.setSelectionListener(new LocalFileSelectAdapter.SelectionChangeListener() {
            @Override
            public void onSelectionChanged(boolean currentHasSelected) {
                // Clickability and background follow the adapter's selection state on every change
                // it reports.
                if (currentHasSelected) {
                    nextStepButton.setClickable(true);
                    nextStepButton.setBackgroundResource(R.drawable.bg_contact_select_btn_checked);
                } else {
                    nextStepButton.setClickable(false);
                    nextStepButton.setBackgroundResource(R.drawable.bg_contact_select_btn_unchecked);
                }
            }
        });
        // Row clicks do nothing here; a file is chosen through the selection listener and the
        // next-step button.
        adapter.setClickListener(new LocalFileSelectAdapter.FileClickListener() {
            @Override
            public void onClick(String filePath) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Uses LocalFileInfo's natural ordering. An exception thrown while sorting, such as one from a
     * compareTo that breaks its contract, is reported to CrashReport instead of crashing, and the
     * list is shown in whatever order it was left.
     */
    private void sortFiles(List<LocalFileInfo> localSpreadsheetFiles) {

        try {
            Collections.sort(localSpreadsheetFiles);
        } catch (Exception e) {
            CrashReport.handleCatchException(Thread.currentThread(), e, null, null);
        }

    }


    /**
     * The next-step branch reads the adapter's current selection; a blank path makes
     * openSelectedFile return early.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_contact_file_next_step) {
            SoftUseUploadController.reportCount(36956, false);
            openSelectedFile(false, adapter.getSelectedFilePath());
        } else if (v.getId() == R.id.iv_contact_select_back) {
            this.finish();
        } else if (v.getId() == R.id.iv_import_from_pc_entry) {
            ImportFromPcActivity.jumpToMe(this);
        }
    }

    /**
     * 打开文件
     */
    private void openSelectedFile(boolean isFinishAfter, final String filePath) {
        SoftUseUploadController.reportCount(37013, false);
        // A blank path returns before the loading dialog is created, so nothing needs dismissing
        // on that path.
        if (StringUtil.isBlank(filePath)) {
            return;
        }
        SoftUseUploadController.reportCount(36988, false);
        // The loading dialog is created and shown on the calling thread before the work moves to
        // the background executor; both normal exits of the runnable call hideJumpLoading.
        registerHomeReceiver(LocalContactFileSelectActivity.this);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only the last path segment is kept, so the extension checks below see the file
                // name and not the directories; for example "/sdcard/a.b/list.xlsx" gives
                // "list.xlsx".
                String filePathWithoutSlash = new File(filePath).getName();
                if (FileExtensions.isSpreadsheet(filePathWithoutSlash)) {
                    SoftUseUploadController.reportCount(36957, false);
                    SoftUseUploadController.reportCount(37011, false);
                    reportFileSelected(filePathWithoutSlash);
                    // && binds tighter than ||, so any .csv name always takes this branch, while
                    // .xlsx and .xlsm take it only when ExcelReadUtils.isPoidexJarDownloaded() is false.
                    // For example "a.csv" always shows the tip, and "a.xlsx" shows it only without
                    // xlsx support; .xls always goes on to template validation.
                    if (filePathWithoutSlash.endsWith(".csv") ||
                            (filePathWithoutSlash.endsWith(".xlsx") || filePathWithoutSlash.endsWith(".xlsm")) && !ExcelReadUtils.isPoidexJarDownloaded()) {
                        // 解析不了csv以及xlsx的处理
                        SoftUseUploadController.reportCount(37117, false);
                        // The toast is posted to the main thread because this runnable runs on the
                        // background executor. This early return skips the isFinishAfter step, so
                        // a file opened from an intent leaves this screen open.
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(LocalContactFileSelectActivity.this, getString(R.string.import_export_xlsx_tips), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                        hideJumpLoading();
                        return;
                    }

                    //确认模板是否正确
                    int type = ContactImportHelper.validateTemplate(ExcelReadUtils.readExcel(filePath, LocalContactFileSelectActivity.this));
                    Log.i("JumpToRead", "type: " + type);
                    // readExcel parses the file on this background thread, and validateTemplate
                    // reduces the result to a code: 0 opens the preview, 1 opens
                    // IdentifyFileActivity, and 2 opens the failure page and records the
                    // extension. Any other value starts no screen but still hides the dialog and
                    // honours isFinishAfter.
                    if (type == 0) {
                        SoftUseUploadController.reportCount(36959, false);
                        SoftUseUploadController.reportCount(36988, false);
                        ContactPreViewActivity.jumpToMe(LocalContactFileSelectActivity.this, filePath, 0, true);
                    } else if (type == 1) {
                        SoftUseUploadController.reportCount(36968, false);
                        SoftUseUploadController.reportCount(36988, false);
                        IdentifyFileActivity.jumpToMe(LocalContactFileSelectActivity.this, filePath, true);
                    } else if (type == 2) {
                        //跳转至通讯录解析失败页面
                        SoftUseUploadController.reportCount(36984, false);
                        // The failure page receives 0 here, whereas loadLocalFiles passes 1 when
                        // the scan is empty.
                        UnIdentifyFileActivity.jumpToMe(LocalContactFileSelectActivity.this, 0,true);
                        reportFileOpened(filePathWithoutSlash);
                    }
                } else {
                    // vcf文件
                    SoftUseUploadController.reportCount(36958, false);
                    SoftUseUploadController.reportCount(37012, false);
                    // Every name not recognised as a spreadsheet comes here, not only .vcf names,
                    // and the importer runs on this background thread.
                    ContactImporter.importContacts(filePath, LocalContactFileSelectActivity.this);
                }
                // Reached after every branch except the unsupported-format return, so the dialog
                // is dismissed and screens opened from an intent close afterwards.
                hideJumpLoading();
                if (isFinishAfter) {
                    LocalContactFileSelectActivity.this.finish();
                }
            }
        });
    }

    /**
     * Maps the extension to a counter. Testing ".xls" first is sound because "list.xlsx" does not
     * end with ".xls". A .csv name never arrives here, since it returns earlier.
     */
    private void reportFileOpened(String filePathWithoutSlash) {
        if (filePathWithoutSlash.endsWith(".xls")) {
            SoftUseUploadController.reportCount(37028, false);
        } else if (filePathWithoutSlash.endsWith(".xlsx")) {
            SoftUseUploadController.reportCount(37029, false);
        } else if (filePathWithoutSlash.endsWith(".xlsm")) {
            SoftUseUploadController.reportCount(37027, false);
        }
    }

    /**
     * Reports twice: once for the extension (.csv included, because this runs before the
     * unsupported-format check) and once for the result of ExcelReadUtils.isPoidexJarDownloaded().
     */
    private void reportFileSelected(String filePathWithoutSlash) {
        if (filePathWithoutSlash.endsWith(".xls")) {
            SoftUseUploadController.reportCount(37021, false);
        } else if (filePathWithoutSlash.endsWith(".xlsx")) {
            SoftUseUploadController.reportCount(37022, false);
        } else if (filePathWithoutSlash.endsWith(".xlsm")) {
            SoftUseUploadController.reportCount(37025, false);
        } else if (filePathWithoutSlash.endsWith(".csv")) {
            SoftUseUploadController.reportCount(37026, false);
        }

        if (ExcelReadUtils.isPoidexJarDownloaded()) {
            SoftUseUploadController.reportCount(37023, false);
        } else {
            SoftUseUploadController.reportCount(37024, false);
        }

    }

    /**
     * Uses a different checker from permissionCheck; when it passes, the scan starts at once. On
     * denial only the scanning text is hidden, and the activity stays open with the file list
     * still hidden.
     */
    private void checkReadPermissionAndScan() {
        if (com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker.
                checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            scanLocalFiles();
        } else {
            /**
             * 判断SD卡读权限
             */
            new PermissionRequest.PermissionRequestBuilder()
                    .with(this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {

                        @Override
                        public void onAllowed() {
                            scanLocalFiles();
                        }

                        @Override
                        public void onDenied(List<String> blockedPermissions) {
                            scanningText.setVisibility(View.GONE);
                        }
                    }).rationaleTips(R.string.import_contact_pre_view_permission)
                    .permissionDetailRationale(
                            new int[]{
                                    R.string.str_default_permission_rationale,
                                    R.string.str_default_permission_rationale,
                                    R.string.str_default_permission_rationale,
                            }
                    ).build().request();
        }
    }

    // 订阅扫描完成事件，当前不做处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanFinishedEvent event) {
    }

    /**
     * The scanning view is set up and shown first. The four lists from LocalUniqueIdMap are read
     * once and passed to both passes. A first-pass result of 10 or less runs scanAllFiles before
     * finishing; for example 3 triggers the second pass, while 11 finishes at once.
     */
    private void scanLocalFiles() {
        //展示扫描中页面
        readJumpFromIntent();
        scanEmptyText.setVisibility(View.GONE);
        // The same Caller instance is captured, so the second pass runs on the object that ran the
        // first.
        final Caller caller = new Caller();
        final List scanItems = LocalUniqueIdMap.getInstance().getScanItems();
        final List selectedItems = LocalUniqueIdMap.getInstance().getSelectedItems();
        final List whiteList = LocalUniqueIdMap.getInstance().getWhiteList();
        final List blackList = LocalUniqueIdMap.getInstance().getBlackList();
        caller.scanFiles(new FileMgr.ResultCallback() {
            @Override
            public void onResult(int i) {
                if (i <= 10) {
                    caller.scanAllFiles(new FileMgr.ResultCallback() {
                        @Override
                        public void onResult(int result2) {
                            onScanFinished();
                        }
                    }, scanItems, selectedItems, whiteList, blackList);
                } else {
                    onScanFinished();
                }
            }
        }, scanItems, selectedItems, whiteList, blackList);
    }

    /**
     * Scan callbacks are not assumed to arrive on the main thread, so the UI changes are posted
     * there; the list is read from FileListCache only after scanning ends.
     */
    private void onScanFinished() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                scanningText.setVisibility(View.GONE);
                fileListLayout.setVisibility(View.VISIBLE);
                loadLocalFiles();
                hideScanningView();
            }
        });
    }

    /**
     * Prepares the scanning animation: alignment and looping, a caching bitmap fetcher, and the
     * composition parsed from the bundled addresssearch.json asset, then shows the scanning view.
     * Called once per scan from scanLocalFiles.
     */
    protected void readJumpFromIntent() {
        scanningAnimView.setAlignment(DoraemonAnimationView.Alignment.CENTER);
        scanningAnimView.loop(true);
        scanningAnimView.useHardwareAcceleration(true);
        scanningAnimView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset asset) {
                Bitmap bitmap = bitmapCache.get(asset.getId());
                if (bitmap == null) {
                    // A fresh options object with a source density of 480 and scaling enabled is
                    // made for each asset that is not yet cached.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    options.inDensity = 480;

                    InputStream is = null;
                    try {
                        is = scanningAnimView.getContext().getAssets().open(asset.getFileName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // If the asset failed to open, the stream is null and decodeStream returns
                    // null, so nothing is cached and the next request for that id tries again.
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bitmap != null) {
                        bitmapCache.put(asset.getId(), bitmap);
                    }
                }
                return bitmap;
            }
        });

        // If opening or parsing throws, the exception is printed and animationComposition keeps
        // its earlier value, which showScanningView still passes to the view.
        InputStream stream = null;
        try {
            stream = scanningAnimView.getContext().getResources().getAssets()
                    .open("addresssearch.json");
            if (stream != null) {
                animationComposition = CompositionFactory.Loader.fromInputStream(
                        scanningAnimView.getContext().getResources(), stream);
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        showScanningView();
    }

    /**
     * Relies on readJumpFromIntent having parsed the composition just before it is called.
     */
    private void showScanningView() {
        //展示扫描中页面
        scanningText.setVisibility(View.VISIBLE);

        scanningAnimView.setVisibility(View.VISIBLE);
        scanningAnimView.setComposition(animationComposition);
        scanningAnimView.playAnimation();
    }

    /**
     * Used both when scanning ends and in onDestroy; cancelling stops the looping animation.
     */
    private void hideScanningView() {
        scanningText.setVisibility(View.GONE);
        scanningAnimView.setVisibility(View.GONE);
        scanningAnimView.cancelAnimation();
    }

    /**
     * 显示导入文件选择提示弹窗
     */
    private void showTipsDialog() {
        // The positive button stores false under the key that handleIncomingIntent checks, so the
        // tips stop appearing. Cancelling the dialog leaves the flag true, so it shows again next
        // time.
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this,LocalContactFileSelectActivity.class);
        dialogBuilder.setSecondaryMessageRes(R.string.import_contact_import_file_select_tips).
                setMessage("\u6e29\u99a8\u63d0\u793a").
                setPositiveButton("\u6211\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPrefsSettings.getInstance().putBoolean("CONTACT_IMPORT_DIALOG_TIPS_NEED_SHOW", false);
                        dialog.dismiss();
                    }
                });
        final Dialog dialog = dialogBuilder.create(1);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Casts its Context to Activity, so callers must pass an activity. Builds a cancelable loading
     * dialog of type 3 and shows it unless the activity is finishing; cancelling only dismisses
     * the dialog and does not stop the background work in openSelectedFile.
     */
    private void registerHomeReceiver(Context context) {
        Activity activity = (Activity) context;
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(context, activity.getClass());
        dialogBuilder.setSecondaryMessage(context.getString(R.string.import_contact_pre_view_loading)).
                setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        loadingDialog = (LoadingDialog) dialogBuilder.create(3);
        if (!activity.isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Posts to the main thread so the background runnable can call it; it dismisses whichever
     * dialog loadingDialog refers to at that moment and does nothing if none is showing.
     */
    public void hideJumpLoading() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

}
