/*
 * Shows a screen that recommends the gallery app, with tabs for local and/or cloud photos and an
 * action button. The caller must use jumpToMe, which stores the config in a static field before
 * the activity starts; onCreate reads that field and finishes at once if it is null. onCreate
 * shows a loading dialog, builds RcmdDownloadPresenter with an ActivityHandler bound to the main
 * looper, and asks it to refresh server data. The handler routes MSG_SHOW_DATA to showData, which
 * builds the tabs. MSG_UPDATA_BTN sets the button text, and MSG_UPDATE_DOWNLOAD_STATE switches the
 * button and progress views between download states.
 */
package com.tencent.belnonor.apps.galleryrcmd.ui;

import common.display.StatusBarUtil2;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.common.privacy.PrivacyUrls;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.TitleIndicatorLinearLayout;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.object.TabInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import ui.adapter.TabPagerAdapter;
import app.AppContext;
import app.filesearch.BackupManager;
import app.config.mainrecommend.MainRecommendConfig;
import app.gallery.rcmd.RcmdDownloadPresenter;
import app.gallery.rcmd.SyncDataManager;
import app.report2.SoftUseUploadController;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.pridano.SoftwareUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GalleryRcmdActivity extends PimBaseFragmentActivity {
    public static final String TAG = "GalleryRcmdActivity";

    public static final String GALLERY_PKG = "com.tencent.gallerymanager";

    public static final int MSG_SHOW_DATA = 0;
    public static final int MSG_UPDATA_BTN = 1;
    public static final int MSG_UPDATE_DOWNLOAD_STATE = 4;

    public static final int INDEX_LOCAL = 0;
    public static final int INDEX_SERVER = 1;

    /**
     * Static, so it outlives any single instance. jumpToMe writes it before startActivity and
     * onCreate reads it. A later jumpToMe call overwrites it for any instance created afterwards.
     */
    private static MainRecommendConfig rcmdParam;
    private TitleIndicatorLinearLayout pagerIndicator;
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private ActivityHandler messageHandler;
    private RcmdDownloadPresenter rcmdController;
    private Button rcmdButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView transitStation;
    private TextView transitStationTips;
    private Dialog waitDialog;
    private View rcmdButtonLayout;

    public static final int ID_DEFAULT = 0;
    public static final int ID_LOCAL = 1;
    public static final int ID_SERVER = 2;

    /**
     * Data-type codes compared against msg.arg1 in showData. The value 3, which shows both local
     * and server tabs, has no named constant and is matched as a literal.
     */
    private final int TYPE_DEFAULT_IMG = 0;
    private final int TYPE_ONLY_SERVER_DATA = 1;
    private final int TYPE_ONLY_LOCAL_DATA = 2;

    /**
     * Holds the last arg1 from MSG_UPDATE_DOWNLOAD_STATE. Page changes retitle the button only
     * while it is 0.
     */
    private int downloadState = 0;

    /**
     * Set only in showData's two-tab case, so onResume re-shows the button layout only after that
     * case has run.
     */
    private boolean showButtonOnResume = false;
    private boolean installPrompted = false;
    /**
     * The same list instance is handed to TabPagerAdapter in onCreate. showData clears and refills
     * it in place and then calls notifyDataSetChanged, so the reference must never be replaced.
     */
    private ArrayList<TabInfo> tabs;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public GalleryRcmdActivity() {
        tabs = new ArrayList<TabInfo>();
    }


    /**
     * Throws NullPointerException on a null context or config. The config is stored before
     * startActivity, so it stays set even when the start fails; that failure is only logged.
     */
    public static final void jumpToMe(Context context, MainRecommendConfig param) throws NullPointerException {
        if (null == context || null == param) {
            throw new NullPointerException("context or param must NOT be null!");
        }
        rcmdParam = param;
        Intent intent = new Intent(context, GalleryRcmdActivity.class);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
    }

    /**
     * Confirmation shown when the gallery package is already installed. Confirm dismisses the
     * dialog and runs the permission flow, which leads to the presenter's action. Cancel only
     * dismisses it.
     */
    private void showConfirmDialog(int main, int secondary) {
        DialogBuilder dialogBuilder = new DialogBuilder(this, BackupManager.class);
        dialogBuilder.setSecondaryMessageRes(secondary).setMessageRes(main)
                .setPositiveButtonRes(R.string.str_confirm_transmit,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                doctorDetectLoginReturnNeedSync2();
                            }
                        }).setNegativeButtonRes(R.string.str_cancel_transmit,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Not cancelable, so the user must choose one of the two buttons.
        dialogBuilder.setCancelable(false);
        dialogBuilder.create(2).show();
    }

    /**
     * Below Android Q the request includes READ_PHONE_STATE and uses the rationale text for it.
     * From Q on, only the two storage permissions are requested, with the alternate rationale
     * string.
     */
    private void doctorDetectLoginReturnNeedSync2() {
        final String[] permissionArr = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        } : new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        PermissionRequest request = new PermissionRequest.PermissionRequestBuilder()
                .with(this)
                .permissions(permissionArr)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        // The presenter's action runs only once every listed permission is
                        // granted.
                        rcmdController.onActionClick();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // The toast goes through runOnUiThread so it shows on the main thread,
                        // whatever thread invokes the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppContext.context, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.str_gallery_rcmd_permission_rationale_for_storage : R.string.str_gallery_rcmd_permission_rationale_for_storager_without_imei)
                .build();
        request.request();
        // Reporting happens right after the request is issued, before the user answers. One
        // counter is used when the package is installed and another when it is not.
        if (SoftwareUtils.isPackageInstalled(this, GALLERY_PKG)) {
            SoftUseUploadController.reportCount(33194, false);
        } else {
            SoftUseUploadController.reportCount(33193, false);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_rcmd);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
        // Also catches a recreated instance whose process lost the static config, for example
        // after process death.
        if (null == rcmdParam) {
            FileLog.logError(TAG, "null==mRcmdParam!!");
            finish();
            return;
        }

        pagerIndicator = (TitleIndicatorLinearLayout) findViewById(R.id.gallery_rcmd_pagerindicator);
        pagerIndicator.setBottomType(0);

        initTopBar();

        pager = (ViewPager) findViewById(R.id.gallery_rcmd_pager);
        // The adapter starts with the empty tabs list; pages appear only when showData fills it.
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabs);
        pager.setAdapter(pagerAdapter);

        rcmdButton = (Button) findViewById(R.id.gallery_rcmd_btn);
        rcmdButton.setOnClickListener(clickListener);

        progressBar = (ProgressBar) findViewById(R.id.gallery_app_install_progressBar);
        progressText = (TextView) findViewById(R.id.gallery_progress_tv);

        rcmdButtonLayout = findViewById(R.id.gallery_rcmd_btn_layout);
        rcmdButtonLayout.setOnClickListener(clickListener);

        // The handler must exist before the presenter, which receives it in its constructor.
        messageHandler = new ActivityHandler(this);
        rcmdController = new RcmdDownloadPresenter(GalleryRcmdActivity.this, messageHandler, rcmdParam);

        // The dialog is shown before the data load starts so that showData's dismissLoadingDialog
        // finds it showing.
        showLoadingDialog();
        startController();

        initAppInfo();
    }

    /**
     * The privacy link is wired at once. The version label and the permissions link are wired only
     * after the GUID callback fetches the recommend entry. If the list is null or empty, those
     * views keep their layout defaults.
     */
    private void initAppInfo() {
        findViewById(R.id.app_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", PrivacyUrls.getPrivacyUrl(GALLERY_PKG));
                bundle.putBoolean("jsenabled", true);
                BelnoNorWebViewActivity.jumpToMe(GalleryRcmdActivity.this, bundle);
            }
        });

        final TextView versionView = (TextView) findViewById(R.id.app_info_version);
        final TextView manuView = (TextView) findViewById(R.id.app_info_manu);
        final TextView permissionsView = (TextView) findViewById(R.id.app_info_permissions);

        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(final String guid) {
                List<String> appIdList = new ArrayList<String>();
                appIdList.add(GALLERY_PKG);
                // Runs on whatever thread delivers the GUID callback. Only the first returned
                // entry is used.
                final List<RcmAppInfo> appInfo = ObterelProtocolManager.requestRecommendList(appIdList, guid);
                if (appInfo==null||appInfo.isEmpty()) {
                    return;
                }

                final RcmAppInfo info = appInfo.get(0);
                final String versionName = info.versionName;
                final String iconUrl = info.iconUrl;
                // The view updates are posted to the UI thread because this callback's thread is
                // not guaranteed to be the main one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        versionView.setText("版本号" + versionName);
                        manuView.setText(iconUrl);
                        permissionsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", info.categoryName);
                                bundle.putBoolean("jsenabled", true);
                                BelnoNorWebViewActivity.jumpToMe(GalleryRcmdActivity.this, bundle);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Posts both presenter calls to the UI thread in this order, so the server refresh is
     * requested before the presenter is asked to show data.
     */
    private void startController() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rcmdController.refreshServerData();
                rcmdController.showData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showButtonOnResume) {
            showRcmdButtonLayout();
        }
    }

    @Override
    public void onDestroy() {
        FileLog.logInfo(TAG, "onDestroy");
        // The presenter may be null when onCreate finished early because the config was missing.
        if (rcmdController != null) {
            rcmdController.unregisterListener();
        }
        super.onDestroy();
    }

    private void showRcmdButtonLayout() {
        rcmdButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The value is used as a percent for both the bar and the label. For example, 42 sets the bar
     * to 42 and the text ends in "42%".
     */
    private void updateDownloadProgress(int progress) {
        FileLog.logInfo(TAG, "updateProgress " + progress);
        progressBar.setProgress(progress);
        progressText.setText("正在下载相册管家 " + progress + "%");
    }

    /**
     * Shared by the button and its surrounding layout. When the package is installed, the user
     * confirms first. Otherwise the permission flow starts directly.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gallery_rcmd_btn:
                case R.id.gallery_rcmd_btn_layout:
                    if (SoftwareUtils.isPackageInstalled(GalleryRcmdActivity.this, GALLERY_PKG)) {
                        showConfirmDialog(R.string.str_file_exit_wait_title,
                                R.string.str_album_dialog_message);
                    } else {
                        doctorDetectLoginReturnNeedSync2();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Also binds the transit-station views. A click on transitStation reports a counter chosen by
     * the current dataType. Unknown types fall back to the same counter as TYPE_DEFAULT_IMG.
     */
    private void initTopBar() {
        AndroidLTopbar topBar = ((AndroidLTopbar) findViewById(R.id.top_bar));
        topBar.setStyle(4);
        topBar.setTitleText(R.string.str_app_gallery);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        transitStation = findViewById(R.id.transitstation);
        transitStationTips = findViewById(R.id.transitstationtips);

        transitStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (dataType) {
                    case TYPE_DEFAULT_IMG:
                        SoftUseUploadController.reportCount(36703, false);
                        break;
                    case TYPE_ONLY_SERVER_DATA:
                        SoftUseUploadController.reportCount(36700, false);
                        break;
                    case TYPE_ONLY_LOCAL_DATA:
                        SoftUseUploadController.reportCount(36702, false);
                        break;
                    default:
                        SoftUseUploadController.reportCount(36703, false);
                        break;
                }

            }
        });

    }

    /**
     * Written by showData. It stays 0 until data arrives, so an early click on transitStation
     * reports the default counter.
     */
    private int dataType;

    /**
     * Rebuilds the tabs from msg.arg1, posts the matching button text, and then may start the
     * download and report a counter. Types 0, 1 and 2 add one tab each, 3 adds local and server
     * tabs, and any other value leaves no tabs.
     */
    private void showData(Message msg) {
        FileLog.logInfo(TAG, "doShowData()");
        // Skips the UI work when the activity is closing, since messages can arrive after
        // finish().
        if (isFinishing()) {
            return;
        }
        dismissLoadingDialog();
        int type = msg.arg1;
        // Clearing the tabs and hiding the indicator first keeps repeated calls from stacking
        // tabs. Only the two-tab case shows the indicator again.
        tabs.clear();
        pagerIndicator.setVisibility(View.GONE);
        dataType = type;
        // Captured once here. The page listener closes over it, so an install during this screen's
        // lifetime does not change the labels it picks.
        boolean installed = SoftwareUtils.isPackageInstalled(this, GALLERY_PKG);
        switch (type) {
            case TYPE_DEFAULT_IMG:
                FileLog.logInfo(TAG, "TYPE_DEFAULT_IMG");
                tabs.add(new TabInfo(ID_DEFAULT, "默认",
                        GalleryRcmdDefaultFragment.class));
                pagerAdapter.notifyDataSetChanged();
                Message imageMessage = Message.obtain();
                imageMessage.what = MSG_UPDATA_BTN;
                if (SoftwareUtils.isPackageInstalled(this, GALLERY_PKG)) {
                    imageMessage.obj = getString(R.string.gallery_rcmd_btn_launch_gallery);
                } else {
                    imageMessage.obj = getString(R.string.gallery_rcmd_btn_use);
                }
                // sendMessage queues the text update, so it is applied after showData returns,
                // through the MSG_UPDATA_BTN branch.
                messageHandler.sendMessage(imageMessage);

                break;
            case TYPE_ONLY_LOCAL_DATA:
                FileLog.logInfo(TAG, "TYPE_ONLY_LOCAL_DATA");
                tabs.add(new TabInfo(ID_LOCAL, "本地照片", GalleryRcmdLocalFragment.class));
                pagerAdapter.notifyDataSetChanged();
                Message localBackup = Message.obtain();
                localBackup.what = MSG_UPDATA_BTN;
                if (SoftwareUtils.isPackageInstalled(this, GALLERY_PKG)) {
                    localBackup.obj = "立即备份";
                } else {
                    localBackup.obj = getString(R.string.gallery_rcmd_btn_backup);
                }
                messageHandler.sendMessage(localBackup);
                break;
            case TYPE_ONLY_SERVER_DATA:
                FileLog.logInfo(TAG, "TYPE_ONLY_SERVER_DATA");
                tabs.add(new TabInfo(ID_SERVER, "云端照片", GalleryRcmdServerFragment.class));
                pagerAdapter.notifyDataSetChanged();
                Message serverRestore = Message.obtain();
                serverRestore.what = MSG_UPDATA_BTN;

                if (SoftwareUtils.isPackageInstalled(this, GALLERY_PKG)) {
                    serverRestore.obj = "立即恢复";
                } else {
                    serverRestore.obj = getString(R.string.gallery_rcmd_btn_recover);
                }
                messageHandler.sendMessage(serverRestore);
                break;
            case 3:
                FileLog.logInfo(TAG, "TYPE_BOTH");
                tabs.add(new TabInfo(ID_LOCAL, "本地", GalleryRcmdLocalFragment.class));
                tabs.add(new TabInfo(ID_SERVER, "云端", GalleryRcmdServerFragment.class));
                pagerAdapter.notifyDataSetChanged();

                pagerIndicator.setVisibility(View.VISIBLE);
                pagerIndicator.setTabs(INDEX_LOCAL, tabs, pager);
                // Removing the previous listener keeps repeated showData calls from stacking
                // listeners on the pager.
                if (pageChangeListener != null) {
                    pager.removeOnPageChangeListener(pageChangeListener);
                }
                pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                        // Converts the page index and offset into pixels. For example, page 1 with
                        // a width of 1080, a margin of 0 and an offset of 200 gives 1 * (1080 + 0)
                        // + 200 = 1280.
                        pagerIndicator.setScrollPosition(i * (pager.getWidth() + pager.getPageMargin()) + i1);
                    }

                    @Override
                    public void onPageSelected(int i) {
                        pagerIndicator.selectTab(i);
                        // The check skips retitling while any download state other than 0 is
                        // active, so download-state text is not overwritten.
                        if (downloadState == 0) {
                            Message temp = Message.obtain();
                            temp.what = MSG_UPDATA_BTN;
                            // On the server tab the label depends on the server photo count. A
                            // count above 0 gets the restore text; otherwise the backup text is
                            // used.
                            if (i == INDEX_SERVER) {
                                if (SyncDataManager.getInstance().getServerTotalCount() > 0) {
                                    if (installed) {
                                        temp.obj = "立即恢复";
                                    } else {
                                        temp.obj = getString(R.string.rcm_restore_imm);
                                    }
                                } else {
                                    if (installed) {
                                        temp.obj = "立即备份";
                                    } else {
                                        temp.obj = getString(R.string.rcm_backup_imm);
                                    }
                                }
                            } else {
                                if (installed) {
                                    temp.obj = "立即备份";
                                } else {
                                    temp.obj = getString(R.string.rcm_backup_imm);
                                }
                            }
                            messageHandler.sendMessage(temp);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                };
                pager.addOnPageChangeListener(pageChangeListener);
                // The initial label matches the local tab, because setTabs starts on INDEX_LOCAL.
                Message bothData = Message.obtain();
                bothData.what = MSG_UPDATA_BTN;
                if (installed) {
                    bothData.obj = "立即备份";
                } else {
                    bothData.obj = getString(R.string.gallery_rcmd_btn_backup);
                }
                messageHandler.sendMessage(bothData);
                showButtonOnResume = true;
                break;
            default:
                break;
        }
        // Runs for every type, including the default case, which leaves the adapter with no pages.
        pagerAdapter.notifyDataSetChanged();

        if (null != rcmdParam && null != rcmdController) {
            // When the package is missing and the config asks for an immediate download, the
            // presenter's action is called directly, without the permission request used by the
            // button.
            if (!SoftwareUtils.isPackageInstalled(this, GALLERY_PKG) && rcmdParam.isDownloadNow) {
                rcmdController.onActionClick();

            }
            // Reported on every showData call, with the counter chosen by install state.
            if (SoftwareUtils.isPackageInstalled(this, GALLERY_PKG)) {
                SoftUseUploadController.reportCount(33192, false);
            } else {
                SoftUseUploadController.reportCount(33191, false);
            }
        }
    }

    /**
     * Creates the dialog lazily once and reuses it. show() is called only when it is not already
     * showing.
     */
    private void showLoadingDialog() {
        if (waitDialog == null) {
            DialogBuilder builder = new DialogBuilder(GalleryRcmdActivity.this,
                    GalleryRcmdActivity.class);
            builder.setSecondaryMessage(getString(R.string.dialog_please_wait));
            waitDialog = builder.create(3);
        }
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive. It is bound to the main looper, so every branch touches views on the UI
     * thread.
     */
    public static final class ActivityHandler extends Handler {
        private WeakReference<GalleryRcmdActivity> activityRef;

        private ActivityHandler(GalleryRcmdActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GalleryRcmdActivity activity = activityRef.get();
            // Messages for a collected or finishing activity are dropped.
            if (null == activity || activity.isFinishing()) {
                FileLog.logError(TAG, "activity not available");
                return;
            }

            // Any exception while handling a message, such as a ClassCastException when obj is not
            // a String, is logged and reported rather than rethrown.
            try {
                switch (msg.what) {
                    case MSG_SHOW_DATA:
                        FileLog.logInfo(TAG, "MSG_SHOW_DATA");
                        activity.showData(msg);
                        break;
                    case MSG_UPDATA_BTN:
                        FileLog.logInfo(TAG, "MSG_UPDATA_BTN");
                        activity.rcmdButton.setText((String) msg.obj);
                        activity.showRcmdButtonLayout();
                        break;
                    case MSG_UPDATE_DOWNLOAD_STATE: {
                        FileLog.logInfo(TAG, "MSG_UPDATE_DOWNLOAD_STATE");

                        // The state is stored before the switch, so unlisted values are still
                        // remembered. Any value other than 0 stops onPageSelected from retitling
                        // the button.
                        activity.downloadState = msg.arg1;
                        // State 1 hides the button and shows arg2 as a percent. States 2 and 5
                        // change only the progress text, and 5 also hides the button. States 0, 3,
                        // 4 and 6 show the button, with 3, 4 and 6 setting their own text.
                        switch (msg.arg1) {
                            case 0:
                                activity.rcmdButton.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                activity.rcmdButton.setVisibility(View.GONE);
                                activity.updateDownloadProgress(msg.arg2);
                                break;
                            case 2:
                                activity.progressText.setText("继续下载");
                                break;
                            case 3:
                                activity.rcmdButton.setText("安装相册管家");
                                activity.rcmdButton.setVisibility(View.VISIBLE);
                                activity.installPrompted = true;
                                break;
                            case 4:
                                activity.rcmdButton.setVisibility(View.VISIBLE);
                                activity.rcmdButton.setText("下载失败");
                                break;
                            case 5:
                                activity.rcmdButton.setVisibility(View.GONE);
                                activity.progressText.setText("正在下载相册管家");
                                break;
                            case 6:
                                activity.rcmdButton.setText("打开");
                                activity.rcmdButton.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                FileLog.logError(TAG, e.toString());
                CrashReport.handleCatchException(Thread.currentThread(), e, null, null);
            }
        }
    }
}
