/*
 * Runs the rubbish scan and clean screen on top of the shared RubbishCleaner instance. Once
 * storage permission is granted, it shows a loading view and then either reuses a scan result
 * cached in SharedPrefsSettings within ten minutes or attaches scanCallback to the cleaner.
 * scanCallback sorts found items into four lists for the live tips. When a scan succeeds, it
 * stores the time and size and replaces the loading view with a header and a bottom list offering
 * clean and more actions. A clean click either cleans at once or waits for the scan through
 * cleaningStarted, and the static RubbishCleanListener is told about cleaning and the more action.
 */
package com.tencent.belnonor.apps.rubbishclean.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.AppContext;
import app.launcher.AppLauncher;
import app.report2.SoftUseUploadController;
import app.util4.MainThread2;

import clean.CleanListener;
import clean.RubbishCleaner;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

import prefs.SharedPrefsSettings;
import tmsdkforclean.fg.module.cleanV2.RubbishEntity;
import tmsdkforclean.fg.module.cleanV2.RubbishHolder;

import util.unit.RubbishSizeFormatter;
import util.unit.ScreenMetrics;
import util.unit.SizeFormatter;

public class RubbishCleanActivity extends Activity {

    /**
     * Static, so every instance uses the most recently set listener, which must be set through
     * setCleanListener beforehand; null skips the notifications.
     */
    private static RubbishCleanListener cleanListener;

    private RubbishCleaner scanTask;

    /**
     * Entities are grouped by type code in addEntity; the lists are read only to format totals for
     * the loading tips.
     */
    List<RubbishEntity> tempEntities = new ArrayList<RubbishEntity>();

    List<RubbishEntity> adEntities = new ArrayList<RubbishEntity>();

    List<RubbishEntity> cacheEntities = new ArrayList<RubbishEntity>();

    List<RubbishEntity> apkEntities = new ArrayList<RubbishEntity>();

    private RubbishLoadingView rubbishView;
    private RelativeLayout contentLayout;

    private RubbishBottomView resultList;
    private RubbishHeaderView resultHeader;

    public interface RubbishCleanListener {

        public void onCleanConfirmed(Activity act);

        public void onCleanRequested();
    }

    public static void setCleanListener(RubbishCleanListener listener) {
        cleanListener = listener;
    }

    /**
     * Set by the first showResultView call, so the result page is built only once per instance.
     */
    private boolean resultShown = false;

    /**
     * Set when clean is pressed before the cleaner has rubbish; the next onScanSuccess then starts
     * cleaning instead of updating the UI.
     */
    private boolean cleaningStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenMetrics.readScreenSize(getApplication());

        setContentView(R.layout.rubbish_clean_main);
        new PermissionRequest.PermissionRequestBuilder()
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .with(this)
                .rationaleTips(R.string.str_rubbish_clean_permission_rationale)
                .callback(new PermissionRequest.IPermissionRequestCallback() {

                    @Override
                    public void onAllowed() {
                        ImageView backBtn = (ImageView) findViewById(R.id.rubbish_back_btn);
                        backBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });

                        contentLayout = (RelativeLayout) findViewById(R.id.contentView);
                        rubbishView = new RubbishLoadingView(RubbishCleanActivity.this);
                        contentLayout.addView(rubbishView.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
                        // Views and the scan are set up only once permission is allowed; on denial
                        // the activity finishes without them.
                        rubbishView.startLoading();

                        initScanTask();
                        startScan();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }

                }).build().request();
    }

    private void startScan() {
        Log.i("MyRubbishClean", "startScan: ");
        long lastScanTime = SharedPrefsSettings.getInstance().getLong("RUBBISH_TOOL_SCAN_OK_LAST_TIME", 0);
        // With the last successful scan 5 minutes ago (300000 ms, at most 600000), the stored size
        // is shown and reported without scanning; a stored time of 0 means no scan has succeeded
        // yet, so a scan always runs.
        if (System.currentTimeMillis() - lastScanTime <= 600000L && lastScanTime != 0) {
            // 10分钟内扫描过，直接使用上次扫描的大小
            long size = SharedPrefsSettings.getInstance().getLong("RUBBISH_TOOL_SCAN_SIZE_LAST_TIME", 0);
            showResultView(size);
            reportScanResult(size);
        } else {
            // 超过10分钟，重新扫描
            scanTask.addScanListener(scanCallback);
        }
    }

    private void reportScanResult(long size) {
        Log.i("MyRubbishClean", "scanReport needCleanSize: " + size);
        // One of two counters is reported, depending on whether any cleanable size was found.
        if (size > 0) {
            SoftUseUploadController.reportCount(34746, false);
        } else {
            SoftUseUploadController.reportCount(34747, false);
        }

    }

    /**
     * 初始化扫描清理工具
     */
    private void initScanTask() {
        Log.i("MyRubbishClean", "initScanTask: ");
        scanTask = RubbishCleaner.getInstance();
    }

    /**
     * 扫描成功UI展示
     */
    private void onScanSuccess(final long size) {
        // Time and size are stored first, so a reopen within ten minutes takes the cached path in
        // startScan.
        SharedPrefsSettings.getInstance().putLong("RUBBISH_TOOL_SCAN_OK_LAST_TIME", System.currentTimeMillis());
        SharedPrefsSettings.getInstance().putLong("RUBBISH_TOOL_SCAN_SIZE_LAST_TIME", size);
        if (cleaningStarted) {
            cleaningStarted = false;
            scanTask.startClean(scanCallback);
        } else {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    rubbishView.setSize(size);
                    if (!resultShown) {
                        // The size is reported only if the result page is not already up, so a
                        // page built from the cached path is not reported twice.
                        reportScanResult(size);
                    }
                    showResultView(size);
                }
            });
        }
    }

    /**
     * 扫描失败回调
     */
    private void onScanFail() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The loading dialog may still be open from a clean click that was waiting on the
                // scan.
                if (resultList != null) {
                    resultList.dismissLoadingDialog();
                }
                if (rubbishView != null) {
                    rubbishView.setSize(0);
                }
                // A failed scan still ends on the result page with size 0; if the page is already
                // shown, this call does nothing.
                showResultView(0);
            }
        });
    }

    /**
     * Running total of found entity sizes, shown live on the loading view and reset to 0 after
     * cleaning.
     */
    private long foundSize = 0;

    private CleanListener scanCallback = new CleanListener() {

        @Override
        public void onScanReset() {
            Log.i("MyRubbishClean", "scanFail: ");
            onScanFail();
        }

        @Override
        public void onSizeUpdated(final long size) {
            Log.i("MyRubbishClean", "scanSuccess: " + size);
            // Success handling here and in onScanFinished is delayed by 1000 ms and skipped if the
            // activity is finishing by then.
            MainThread2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // 避免activity在扫描成功后销毁而错误调用
                    if (RubbishCleanActivity.this != null && !isFinishing()) {
                        onScanSuccess(size);
                    }
                }
            }, 1000);
        }

        @Override
        public void onRubbishFound(RubbishEntity entity) {
            Log.i("MyRubbishClean", "onFound: ");
            if (entity != null) {
                // A null entity adds nothing, but the loading view is still refreshed with the
                // current total.
                foundSize += entity.getSize();
                addEntity(entity);
            }
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    rubbishView.setSize(foundSize);
                }
            });
        }

        @Override
        public void onScanFinished(RubbishHolder info) {
            Log.i("MyRubbishClean", "scanSuccess: ");
            // The finished size comes from the holder's suggested rubbish size, not from the
            // running foundSize.
            final long size = info.getSuggetRubbishFileSize();
            MainThread2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // 避免activity在扫描成功后销毁而错误调用
                    if (RubbishCleanActivity.this != null && !isFinishing()) {
                        onScanSuccess(size);
                    }
                }
            }, 1000);
        }

        @Override
        public void onCleanFinished() {
            Log.i("MyRubbishClean", "cleanSuccess: ");
            foundSize = 0;
            // Storing a size of 0 means a reopen within ten minutes shows an empty result rather
            // than the size found before cleaning.
            SharedPrefsSettings.getInstance().putLong("RUBBISH_TOOL_SCAN_SIZE_LAST_TIME", 0);
            SharedPrefsSettings.getInstance().putLong("RUBBISH_TOOL_CLEAN_OK_LAST_TIME",
                    System.currentTimeMillis());
            // 自定义清理成功UI展示
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (cleanListener != null) {
                        // Cleaning starts only from actions on the result page, so resultHeader
                        // and resultList exist by the time this runs.
                        cleanListener.onCleanRequested();
                    }
                    resultHeader.setSize(0);
                    resultList.onCleanFinished();
                    resultList.dismissLoadingDialog();
                    Toast.makeText(RubbishCleanActivity.this, "清理成功", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onCleanCanceled() {
            Log.i("MyRubbishClean", "cleanFail: ");
            MainThread2.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    resultList.dismissLoadingDialog();
                    Toast.makeText(RubbishCleanActivity.this, "清理失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    };

    private void addEntity(RubbishEntity entity) {
        // Type codes 0, 1, 2 and 4 go to the temp, cache, ad and apk lists; any other code is
        // counted in foundSize but joins no list.
        switch (entity.getRubbishType()) {
            case 0: {
                tempEntities.add(entity);
                break;
            }
            case 1: {
                cacheEntities.add(entity);
                break;
            }
            case 2: {
                adEntities.add(entity);
                break;
            }
            case 4: {
                apkEntities.add(entity);
                break;
            }
        }
        refreshResultText();

    }

    private void refreshResultText() {
        // Totals are formatted on the calling thread, and only the view update is posted to the
        // main thread; setTips takes them in the order ad, cache, temp, apk.
        final String adSize = RubbishSizeFormatter.formatRubbishTotal(adEntities);
        final String cacheSize = RubbishSizeFormatter.formatRubbishTotal(cacheEntities);
        final String tempSize = RubbishSizeFormatter.formatRubbishTotal(tempEntities);
        final String apkSize = RubbishSizeFormatter.formatRubbishTotal(apkEntities);
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rubbishView.setTips(adSize, cacheSize, tempSize, apkSize);
            }
        });
    }

    /**
     * scanning finish, show result page
     */
    @SuppressLint("ResourceType")
    public void showResultView(long totalSize) {
        if (resultShown) {
            return;
        }
        resultShown = true;
        // The loading view is stopped and every child removed, so the result page fully replaces
        // it.
        rubbishView.stopLoading();
        contentLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
        contentLayout.removeAllViews();
        View borderTopView = new View(RubbishCleanActivity.this);

        borderTopView.setBackgroundDrawable(new GradientBarDrawable((byte) 2));
        // A 246 dp gradient bar sits at the top, while the header and the bottom list both fill
        // the parent with a 55 dp top margin, so they overlap the bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SizeFormatter.dpToPx(
                RubbishCleanActivity.this, 246));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        borderTopView.setId(10000);
        contentLayout.addView(borderTopView, layoutParams);

        AlphaAnimation alp = new AlphaAnimation(0f, 1f);
        // fillAfter keeps the header at full opacity after the 300 ms fade-in ends.
        alp.setFillAfter(true);
        alp.setDuration(300);

        resultHeader = new RubbishHeaderView(this);
        resultHeader.setBottomVisible(false);
        RelativeLayout.LayoutParams reHeaderparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        reHeaderparams.topMargin = SizeFormatter.dpToPx(RubbishCleanActivity.this, 55);
        contentLayout.addView(resultHeader.getRootView(), reHeaderparams);
        resultHeader.getRootView().startAnimation(alp);
        resultHeader.setSize(totalSize);
        resultList = new RubbishBottomView(RubbishCleanActivity.this);
        RelativeLayout.LayoutParams rubbishBottomLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rubbishBottomLayout.topMargin = SizeFormatter.dpToPx(RubbishCleanActivity.this, 55);
        resultList.setBackgroundColor(Color.TRANSPARENT);
        contentLayout.addView(resultList, rubbishBottomLayout);
        resultList.updateRubbishInfo(totalSize, totalSize);
        resultList.setWxHeaderView(resultHeader);
        resultList.setListner(new RubbishBottomView.OnRubbishActionListener() {

            @Override
            public void onCleanClick() {
                SharedPrefsSettings.getInstance().putLong("LAST_TIME_CLEAN_RUBBISH_OPERATION_MOMENT",
                        System.currentTimeMillis());
                SoftUseUploadController.reportCount(34748, false);
                // If the cleaner already holds rubbish, it cleans now; otherwise the listener is
                // attached again and cleaningStarted defers cleaning to the next onScanSuccess.
                if (scanTask.hasRubbish()) {
                    resultList.showLoadingDialog(RubbishCleanActivity.this);
                    scanTask.startClean(scanCallback);
                } else {
                    scanTask.addScanListener(scanCallback);
                    resultList.showLoadingDialog(RubbishCleanActivity.this);
                    cleaningStarted = true;
                }
            }

            @Override
            public void onMoreClick() {
                SharedPrefsSettings.getInstance().putLong("LAST_TIME_CLEAN_RUBBISH_OPERATION_MOMENT",
                        System.currentTimeMillis());
                // Without a cleanListener the more action only records the time; otherwise the
                // listener receives the activity, and one of two counters is chosen by whether a
                // given package is installed.
                if (cleanListener != null) {
                    cleanListener.onCleanConfirmed(RubbishCleanActivity.this);
                    if (AppLauncher.isAppInstalled("com.tencent.qqpimsecure")) {
                        SoftUseUploadController.reportCount(34750,
                                false);
                    } else {
                        SoftUseUploadController.reportCount(34749, false);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (scanTask != null) {
            // Detaches this callback from any running scan and clean before the reference to the
            // shared cleaner is dropped.
            scanTask.stopScan(scanCallback);
            scanTask.stopClean(scanCallback);
            scanTask = null;
        }
        super.onDestroy();
    }
}
