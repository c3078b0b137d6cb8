/*
 * The software box screen: it shows recommendations, download state, an update entry and a link to
 * the transfer center. initData builds the views and creates RecommendPresenter over a
 * RecommendDataAccessor. It then hooks download-state callbacks, registers for EventBus events and
 * handles the launch source. When the UI has been initialised, the presenter loads data; a restart
 * or a return from the download center reloads it. A background EventBus event asks
 * SoftBackupManager for restore data and updates the presenter's recover bar on the main thread.
 * Click handling is one shared listener that switches on view id.
 */
package com.tencent.belnonor.apps.obterel.v2;

import common.display.StatusBarUtil2;

import app.ui.util.StatusBarUtil;
import app.ui.util.MiuiJumpUtil;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.jalmerex.JalmeRexTipsView;
import com.tencent.belnonor.apps.jalmerex.JalmeRexUtils;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.DownloadStateImageView;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelUpdateActivity;
import com.tencent.belnonor.apps.wifirecommand.WiFiRecommendUtils;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import feature.flag.SystemFeatures;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import app.util4.MainThread2;

import app.report2.SoftUseUploadController;
import app.report2.ObteRelUsageReporter;

import app.empty.EmptyPlaceholder;
import app.restore.RestorePresenterImpl;
import app.backup.SelectableItem;
import obterel.SelnoNoManager;
import obterel.recommend.RecommendDataAccessor;
import app.obterel.home.RecommendPresenter;
import prefs.SharedPrefsSettings;

public class SoftwareBoxActivity extends PimBaseActivity {
    private final static String LOG_TAG = "SoftwareBoxActivity";
    /**
     * Intent key for the launch source; it is built from TransferCenterJumpUtils's simple class
     * name, so senders should use this constant rather than a literal.
     */
    public final static String EXTRAS_FROM = TransferCenterJumpUtils.class.getSimpleName() + "_extras_from";
    /**
     * Static, so it holds the time of the most recent onCreate of any instance.
     */
    public static long startTime = 0;
    private RecommendDataAccessor obterelModel;
    private RecommendPresenter recommendPresenter;
    private View manageCenterView;

    private DownloadStateImageView downloadStateView;
    private JalmeRexTipsView jalmeRexTips;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_software_box);
        jumpToBackUriIfNeeded();
        readJumpFromIntent();
        SoftUseUploadController.reportCount(36367, false);

        this.obterelModel = new RecommendDataAccessor();
        this.recommendPresenter = new RecommendPresenter(obterelModel,
                (RecyclerView) findViewById(R.id.recommend_view),
                this,
                (ImageView) findViewById(R.id.loading_view),
                (TextView) findViewById(R.id.loading_wording),
                (TextView) findViewById(R.id.retry_tv),
                (ImageView) findViewById(R.id.update_soft_none_icon),
                (ImageView) findViewById(R.id.giftred));
        initDownloadState();

        EventBus.getDefault().register(this);
        handleFromIntent();

    }

    private void readJumpFromIntent() {
        //王卡相关
        jalmeRexTips = findViewById(R.id.iv_jalmerex_tips);
        // The tip shows only when Wi-Fi support is reported absent, the JalmeRex check passes and
        // the shown-flag is still false. The flag is stored as soon as it is shown, so later opens
        // skip it.
        boolean needJalmeRexTips = !WiFiRecommendUtils.isWifiSupported()
                && JalmeRexUtils.isJalmeRex()
                && !SharedPrefsSettings.getInstance().getBoolean("KING_CARD_TIPS_HAS_SHOW", false);
        if (needJalmeRexTips) {
            jalmeRexTips.setVisibility(View.VISIBLE);
            SharedPrefsSettings.getInstance().putBoolean("KING_CARD_TIPS_HAS_SHOW", true);
        }
    }

    /**
     * Besides the back button, this makes the update entry visible only when the feature is not
     * unsupported and the "KY_GA_CE_EL" preference is true. The preference defaults to true, so
     * the entry shows unless it is set false.
     */
    private void jumpToBackUriIfNeeded() {
        findViewById(R.id.software_box_topbar_left).setOnClickListener(clickListener);

        final boolean update_enable = SharedPrefsSettings.getInstance().getBoolean("KY_GA_CE_EL", true);
        if (!SystemFeatures.isUnsupported() && update_enable) {
            findViewById(R.id.software_box_update_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.software_box_update_layout).setOnClickListener(clickListener);
        } else {
            findViewById(R.id.software_box_update_layout).setVisibility(View.GONE);
        }
        //        上报: 应用管理整体页面展现(曝光)
        SoftUseUploadController.reportCount(34573, false);
        // The status bar mode call is limited to API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    private void initDownloadState() {
        downloadStateView = (DownloadStateImageView) findViewById(R.id.software_box_download_iv);
        downloadStateView.setDownloadState(DownloadStateImageView.DownloadState.NONE);
        manageCenterView = findViewById(R.id.software_box_manage_center_layout);
        manageCenterView.setOnClickListener(clickListener);
        if (recommendPresenter != null) {
            // Download callbacks switch the top icon between DOWNLOADING and NONE; each update
            // goes through runOnUiThread because the view must be changed on the UI thread.
            recommendPresenter.setDownloadListener(new SelnoNoManager.DownloadStateCallback() {
                @Override
                public void onTasksStarted() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadStateView.setDownloadState(DownloadStateImageView.DownloadState.DOWNLOADING);
                        }
                    });
                }


                @Override
                public void onTasksFinished() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadStateView.setDownloadState(DownloadStateImageView.DownloadState.NONE);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onUIInitFinished() {
        recommendPresenter.loadData();
        //        上报：可运行应用列表打开
        SoftUseUploadController.reportCount(34530, false);

        // soft_box_all_pv：所有应用申请入口的pv。
        SoftUseUploadController.reportCount(30829, false);
        if (MiuiJumpUtil.isMiuiVersion()) {
            // soft_box_all_pv_miui：小米申请入口的pv。
            SoftUseUploadController.reportCount(30992, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The usage reporter's item list is cleared on each resume, so records that
        // ReportIntentService added earlier are discarded when the screen comes back.
        ObteRelUsageReporter.clearObteRel();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back after a stop reloads the recommendations so that changes made in other
        // screens show up.
        refreshRecommend();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode == 2 表示跳到下载中心
        if (requestCode == 2) {
            FileLog.logInfo(LOG_TAG, "REQUEST_CODE_FOR_DOWNLOAD_CENTER");
            refreshRecommend();
        }
    }

    @Override
    protected void onDestroy() {
        // destroy pauses the presenter before the reporter list is cleared and the activity leaves
        // EventBus, and super.onDestroy comes last.
        destroy();
        FileLog.logInfo(LOG_TAG, "onDestroy");
        ObteRelUsageReporter.clearObteRel();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void destroy() {
        if (recommendPresenter != null) {
            recommendPresenter.onPause();
        }
    }

    private void refreshRecommend() {
        if (recommendPresenter != null) {
            recommendPresenter.reloadRecommend();
        }
    }

    private void handleFromIntent() {
        if (getIntent() == null) {
            return;
        }

        // A missing extra falls back to ObterelEntryScene.DEFAULT.
        ObterelEntryScene openFrom = ObterelEntryScene
                .fromInt(getIntent().getIntExtra(EXTRAS_FROM, ObterelEntryScene.DEFAULT));
        // A launch from a push also opens the update screen, flagged as coming from the update
        // push, on top of this one.
        if (openFrom == ObterelEntryScene.PUSH) {
            Intent intent = new Intent(this, ObterelUpdateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("IS_FROM_SOFT_UPDATE_PUSH", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // setIntent is needed because handleFromIntent reads getIntent(); without it, the
            // older launch intent would be checked again.
            setIntent(intent);
            handleFromIntent();
        }
    }

    /**
     * Static entry point that stores the scene's int form under EXTRAS_FROM.
     */
    public static void jump2Me(final Context context, final ObterelEntryScene fromSource) {
        Intent intent = new Intent(context, SoftwareBoxActivity.class);
        // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context starts it in the caller's task.
        if (Application.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRAS_FROM, fromSource.toInt());
        context.startActivity(intent);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.software_box_topbar_left:
                    finish();
                    destroy();
                    break;
                case R.id.software_box_update_layout:
                    Intent updateIntent = new Intent(SoftwareBoxActivity.this, ObterelUpdateActivity.class);
                    updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SoftwareBoxActivity.this.startActivity(updateIntent);
                    // Opening the update screen hides the red dot that was passed to the presenter
                    // as giftred.
                    findViewById(R.id.giftred).setVisibility(View.GONE);
                    break;
                case R.id.software_box_manage_center_layout:
                    TransferCenterJumpUtils.startForResult(SoftwareBoxActivity.this, ObterelEntryScene.NEW_SOFTWARE_BOX,
                            2);
                    break;
                default:
            }
        }
    };

    /**
     * Delivered on an EventBus background thread; only the event type matters. The restore data
     * arrives through callbacks, and only onRestoreAppended acts on it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EmptyPlaceholder unused) {
        SoftBackupManager.getInstance().getData(new RestorePresenterImpl.BackupCallback() {
            @Override
            public void onRestoreStarted() {

            }

            @Override
            public void onRestoreAppended(final List<SelectableItem> waitingList, final List<SelectableItem> totalList) {
                if (null != recommendPresenter) {
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Counts every item in totalList whose download mode is START,
                            // RUNNING, WAITING or FINISH. For example, items in RUNNING, FINISH
                            // and any other state give a count of 2.
                            int countOfRestoring = 0;

                            for (SelectableItem i : totalList) {
                                if (i.getItem().downloadMode == DownloadStatus.START
                                        || i.getItem().downloadMode == DownloadStatus.RUNNING
                                        || i.getItem().downloadMode == DownloadStatus.WAITING
                                        || i.getItem().downloadMode == DownloadStatus.FINISH) {
                                    countOfRestoring++;
                                }
                            }

                            // A count of 0 leaves the recover bar untouched instead of setting it
                            // to zero.
                            if (countOfRestoring > 0) {
                                recommendPresenter.updateRecoverBar(countOfRestoring);
                            }
                        }
                    });
                }
            }

            @Override
            public void onRestoreDone(List<SelectableItem> successList, List<SelectableItem> failList) {

            }

            @Override
            public void onRestoreError(int errorCode) {

            }
        });
    }

}
