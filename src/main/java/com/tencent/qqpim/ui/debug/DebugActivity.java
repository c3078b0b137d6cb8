/*
 * Developer test screen that gathers dozens of unrelated entry points behind buttons in the
 * activity_debug layout: page launches, network calls, push triggers, permission flows and
 * dialogs. Most buttons are wired in onCreate to the shared mainClickListener. That listener
 * dispatches on the view id and then always calls saveConfigFile. The other entry points are
 * public methods that take a View, and the shown code never calls them directly. Five settings
 * (three flags plus model and manufacturer) live both in fields and in a key:value text file at
 * DebugFlags.FILE_PATH; onCreate reads that file, rewrites it at once, and every later click
 * rewrites it from the fields. onCreate also registers a package-change receiver that onDestroy
 * unregisters, and onStart refills signParams before the sign-in methods pass it to GoldManager.
 */
package com.tencent.qqpim.ui.debug;

import com.tencent.belnonor.ui.debug.CmdDebugActivity;
import com.tencent.belnonor.ui.debug.ConfigFileDebugActivity;
import com.tencent.belnonor.ui.debug.PermissionJumpActivity;
import com.tencent.belnonor.ui.debug.PermissionMActivity;
import com.tencent.belnonor.ui.debug.Target26DebugActivity;
import com.tencent.belnonor.ui.debug.TestCaseActivity;
import account.AccountApiProvider;
import ad.AdBatchLoader;
import app.AppContext;
import app.filesearch.BackupManager;
import app.view2.BannerView2;
import app.activity.ActivityCallback;
import app.util.CodecUtils;
import prefs.SettingsStore;
import app.contacts2.ContactCache;
import contactdao.ContactBatch;
import app.transfer.ContactDao;
import contactimpl.ContactBatchImpl;
import contactpreview.ContactChangePreview;
import contact.vcard.ContactHelper;
import coupon.CouponListResponse;
import coupon.CouponProtocol;
import coupon.CouponRecord;
import coupon.GetCouponResponse;
import coupon.UseCouponResponse;
import dao.DaoFactory;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import alvevo.AlveVoInvoke;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import app.normeria.CallbackGameManager;
import app.gold.manager.GoldManager;
import app.gold.listener.SignResultCallback;
import app.gold.listener.SignStateCallback;
import app.gold.data.SignInfo;
import app.gold.data.SignResult;
import app.gold.data.SignState;
import app.ads.model.AdItem;
import imgupload.Img2DocUploader;
import app.cloud.model.ItemInfo;
import jce.QueryParam;
import jce.QueryRequest;
import jce.QueryResponse;
import app.jump.DataAction;
import app.jump.JumpDispatcher;
import app.launch.ActivityLauncher;
import app.launcher3.LauncherAliasManager;
import app.postlogin.FinishOkTaskAa;
import login.LoginHelper;
import newsdata.NewsPushCallback;
import newsdata.NewsPushItem;
import newspush.NewsPushManager;
import notice.NoticeListener;
import prefs.SharedPrefsSettings;
import push.core2.PushManager;
import app.recommend3.RecommendConfigLoader;
import app.restore2.RestoreParamsProvider;
import app.service.ServiceRegistry;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.steps.sync.GoldRecordHelper;
import app.steps.sync.StepSyncHelper;
import app.steps.sync.WxAccountSync;
import app.config.strategy.ConfigStrategyFactory;
import app.config.strategy.SyncRecommendConfigStrategy2;
import app.tasks.Task;
import storage.TipType;
import ui.DebugFlags;
import app.util.Md5Utils;
import app.util4.CollectionUtils;
import app.util4.MainThread2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.qq.taf.jce.PrileLia;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ListFilesCallback;
import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.accessibilityclick.install.strategy.oppo.OppoAccessibilityInstallGuideActivity;
import com.tencent.belnonor.apps.accessibilityclick.ui.AccessibilityInstallLauncher;
import com.tencent.belnonor.apps.accessibilityclick.ui.GuidanceToast;
import com.tencent.belnonor.apps.acccancellation.AccountCancelSubmit;
import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenLogic;
import com.tencent.belnonor.apps.dskdownloadshortcut.ui.DskCenterShortuctEntryActivity;
import com.tencent.belnonor.apps.galleryrcmd.ui.GalleryRcmdActivity;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.ReceiveGamePackageInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageDetailActivity;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.adapters.GamePackageListActivity;
import com.tencent.belnonor.apps.gamereservate.ui.GameActivity;
import com.tencent.belnonor.apps.gamereservate.uiv2.GameCenterActivity;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.qqpim.apps.health.news.HealthNewsAdManager;
import com.tencent.qqpim.apps.health.news.HealthNewsRulesActivity;
import com.tencent.qqpim.apps.health.news.HealthWebViewActivity;
import com.tencent.belnonor.apps.health.news.NewsFetcher;
import com.tencent.belnonor.apps.health.ui.AccomplishMissionDialog;
import com.tencent.belnonor.apps.health.ui.HealthMainActivity;
import com.tencent.belnonor.apps.importandexport.ExcelReadUtils;
import com.tencent.belnonor.apps.importandexport.image2doc.ScanAnimView;
import com.tencent.belnonor.apps.jalmerex.JalmeRexUtils;
import com.tencent.belnonor.apps.jalmerex.JalmeRexWebViewActivity;
import com.tencent.belnonor.apps.tallemex.ui.ObterelTalleMexActivity;
import com.tencent.belnonor.apps.news.ui.NewsContentInfoActivity;
import com.tencent.belnonor.apps.newsv2.ui.servicenews.MobileNewLocalActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentGuideActivity;
import com.tencent.belnonor.apps.pelneVio.PelneVioMainActivity;
import com.tencent.belnonor.apps.outerentry.FileOuterShareBackupActivity;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.permission.utils.PermissionSharpGuideActivity;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.MainUI4ContactPreviewActivity;
import com.tencent.belnonor.apps.syvatra.ui.SyvaTraActivity;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.v2.SoftwareBoxActivity;
import com.tencent.belnonor.apps.obterel.v2.softbackup.ui.SoftBackUpActivity;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.belnonor.apps.tinker.callback.PatchDownloader;
import com.tencent.belnonor.apps.uninstall.UninstallAppListActivity;
import com.tencent.belnonor.common.push.PushConditionHelper;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.qqpim.common.sharknetwork.dao.SharkGuidStore;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.qqpim.dao.object.ContactEntity;
import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdRequestData;
import com.tencent.belnonor.file.checker.ArrangeCheckActivity;
import com.tencent.belnonor.file.ui.local.WechatMiniProgramJump;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.flutter.router.PageRouter;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.jumpcontroller.JumpStatReporter;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.permission.utils.HWPermissionController;
import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginManager;
import com.tencent.belnonor.sdk.utils.PhoneUtil;
import com.tencent.belnonor.ui.LocalSyncTypeSelect;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.newsync.syncprocess.view.CircleAnimViewV2;
import com.tencent.belnonor.ui.packcontact.MsgNotifier;
import com.tencent.belnonor.ui.packcontact.PackContactActivity;
import com.tencent.belnonor.ui.packcontact.PimLocalLogic;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.MapSaver;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于开发调试的功能。
 */
public class DebugActivity extends Activity {

    /**
     * Set to true only in onActivityResult, when a result for request code 998 arrives with
     * non-null data; the shown code never resets it.
     */
    public boolean hasPermission = false;
    /**
     * Request code matched in onActivityResult; 0x100 is 256, and a result carrying it with
     * non-null data is passed to QQLoginManager.wloginInstance.
     */
    public static final int REQ_QLOGIN = 0x100;
    public static final String TAG = "";
    /**
     * Static, so the value outlives this activity instance; the text watcher on
     * edittext_vid_postfix overwrites it on every edit and mirrors it into SharedPrefsSettings
     * under "FAKE_VID_POSTFIX".
     */
    public static String FAKE_VID_POSTFIX = "";
    /**
     * Extra key under which createShortCutIntent stores the platform value.
     */
    public static final String TOKEN_PLATFORM_KEY = "platform_id";
    /**
     * Extra key that createShortCutIntent fills with the same view value it also stores under
     * "shtctview".
     */
    public static final String TOKEN_DEST_VIEW_ID_KEY = "dest_view";

    /**
     * Flipped by its toggle in mainClickListener, but saveConfigFile never writes it and
     * loadConfigFile never reads it, so it starts false on every launch.
     */
    private boolean debugServer;
    /**
     * Same lifecycle as debugServer: flipped on click, not persisted, false at each onCreate.
     */
    private boolean releaseServer;
    /**
     * Persisted: loadConfigFile reads it, saveConfigFile writes it, and the
     * togglebuton_debug_syncinit branch flips it.
     */
    private boolean debugSyncInit;
    /**
     * Persisted like debugSyncInit, under DebugFlags.KEY_SYNC_INIT_REFLOW.
     */
    private boolean syncInitReflow;
    /**
     * Persisted like debugSyncInit, under DebugFlags.KEY_MIUI_VERSION.
     */
    private boolean debugMiuiVersion;
    /**
     * Loaded from the config file and shown in modelEdit when non-empty. A button_newssave click
     * replaces it with the edit's text, and saveConfigFile writes null as an empty string.
     */
    private String model;
    /**
     * Same lifecycle as model, paired with manufacturerEdit and DebugFlags.KEY_MANUFACTURER.
     */
    private String manufacturer;

    private EditText modelEdit;
    private EditText manufacturerEdit;

    /**
     * Holds the dialog most recently created by showLoadingDialog; dismissLoadingDialog only acts
     * on this reference.
     */
    private Dialog loadingDialog;

    private ToggleButton debugServerToggle;
    private ToggleButton releaseServerToggle;
    private ToggleButton debugSyncInitToggle;
    private ToggleButton syncInitReflowToggle;
    private ToggleButton debugMiuiVersionToggle;
    private EditText webViewUrlEdit;
    private ToggleButton debugLocatToggle;
    private ToggleButton debugLogFileToggle;
    private ImageView previewImage;
    
    /**
     * Assigned near the end of onCreate from R.id.fakechannel and read by the savefakechannel
     * branch; clicks can only arrive after onCreate, so it is set by then.
     */
    EditText fakeChannelEdit;
    /**
     * Created and registered in onCreate, unregistered in onDestroy; the two calls must stay
     * paired because unregisterReceiver throws IllegalArgumentException for a receiver that was
     * never registered.
     */
    BroadcastReceiver packageChangeReceiver;

    /**
     * Post-incremented by jumpRubbish to name each queued task, so the first click uses "1", the
     * next "2", and so on.
     */
    int jumpCount = 1;
    /**
     * Fixed path checked only by protocol1, which logs when the file is missing or is a directory.
     */
    File apkFile = new File("/storage/emulated/0/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/belnonor-devLogcat-debug(7).apk");

    boolean defaultEnabled = true;
    private SettingsStore configManager = SharedPrefsSettings.getInstance();

    /**
     * Logs each bundle it is given through FileLog.
     */
    private NoticeListener noticeListener = new NoticeListener() {
        @Override
        public void onNotice(Bundle bundle) {
            FileLog.logInfo(TAG, "notice " + bundle);
        }
    };

    /**
     * Shared request object for getSignState, doSign and doPatchSignIn; onStart overwrites its
     * fields every time the screen starts.
     */
    SignInfo signParams = new SignInfo();

    /**
     * Single dispatcher for most buttons. The switch picks a branch by view id, and ids with no
     * case fall to default. After the switch, saveConfigFile rewrites the config file on every
     * click, whichever branch ran.
     */
    View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 领券结果暂存，供"使用优惠券"调用
            ArrayList couponRecords = new ArrayList<>();
            switch (view.getId()) {
                case R.id.btn_check_king_card: {
                    JalmeRexUtils.isJalmeRex();
                    break;
                }
                case R.id.btn_check_king_center: {
                    Intent intent = new Intent(DebugActivity.this, JalmeRexWebViewActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_festival: {
                    // Picks the alternate guidance string when PhoneUtil.isFlyme is true,
                    // otherwise the generic one; both are read through the application context.
                    String defaultText = AppContext.context.getString(R.string.str_setting_open_accessibility);
                    String text = PhoneUtil.isFlyme(DebugActivity.this)
                            ? AppContext.context.getString(R.string.str_setting_open_accessibility_flyme) : defaultText;
                    GuidanceToast guidanceToast = new GuidanceToast(AppContext.context, text);
                    // 80 is the value of Gravity.BOTTOM, so the guidance toast is anchored to the
                    // bottom edge with a vertical offset of 30.
                    guidanceToast.setGravity(80, 0, 30);
                    guidanceToast.show();
                    Toast.makeText(DebugActivity.this, "", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    intent.setFlags(1350664192);
                    // If no activity handles the settings action, startActivity throws; the catch
                    // prints the trace and closes this debug screen.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                    break;
                }
                case R.id.btn_get_new_activity: {
                    Intent intent = new Intent(DebugActivity.this, MobileNewLocalActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_get_news_push: {
                    Log.i("Newstag", "getPush: ");
                    ArrayList<Integer> ids = new ArrayList<>();
                    ids.add(75111001);
                    // The callback only logs the result code and the map of push items keyed by
                    // id.
                    NewsPushManager.getInstance().fetchPush(ids, new NewsPushCallback() {
                        @Override
                        public void onFinish(int code, Map<Integer, List<NewsPushItem>> map) {
                            Log.i("Newstag", "" + code);
                            Log.i("Newstag", "map: " + map);
                        }
                    });
                    break;
                }
                case R.id.btn_jump_arrange_check:
                    // PushIntentFactory supplies the complete intent for this branch and the next;
                    // this screen adds nothing to it.
                    startActivity(PushIntentFactory.createArrangeCheckIntent());
                    break;
                case R.id.btn_jump_local_selected:
                    startActivity(PushIntentFactory.createLocalSelectedIntent());
                    break;
                case R.id.btn_jump_to_space_share:
                    jumpToShareSpace();
                    break;
                case R.id.btn_rubbish: {
                    // The guide page receives its title, the settings action to open and an
                    // illustration resource through three bundle extras.
                    Intent intent = new Intent();
                    intent.setClass(AppContext.context, PermissionSharpGuideActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", AppContext.context.getString(R.string.vivo_open_auto_startup_title));
                    bundle.putString("action", "android.settings.ACCESSIBILITY_SETTINGS");
                    bundle.putInt("resource", R.drawable.oppoaccessibility);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_upload_my_file:
                    // The throw always lands in the catch. Each click therefore first reports a
                    // real caught exception, with its stack trace, to CrashReport, and only then
                    // starts onUploadFile.
                    try {
                        throw new Exception("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashReport.handleCatchException(Thread.currentThread(), e, null, null);
                        onUploadFile();
                    }
                    break;
                case R.id.btn_webview2: {
                    // The request carries the current account's uin, the current time in
                    // milliseconds and a param of type 5 with an empty value.
                    QueryRequest request = new QueryRequest();
                    request.uin = AccountApiProvider.getAccount().getUin();
                    request.timestamp = System.currentTimeMillis();
                    request.param = new QueryParam();
                    request.param.value = "";
                    request.param.type = 5;
                    QueryResponse response = new QueryResponse();
                    // An empty QueryResponse is passed in as the decode target. The callback casts
                    // struct back to QueryResponse and logs it only when retCode is 0 and struct
                    // is non-null; otherwise it logs nothing.
                    SharkNetworkManager.getInstance().sendShark(7186, request, response, new ResponseCallback() {
                        @Override
                        public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia struct) {
                            if (retCode == 0 && struct != null) {
                                QueryResponse resp = (QueryResponse) struct;
                                Log.i(TAG, "onFinish: " + resp);
                            }
                        }
                    });
                    break;
                }
                case R.id.button_newssave: {
                    // Only copies the edits into the fields; the saveConfigFile call after the
                    // switch is what writes them to disk.
                    manufacturer = manufacturerEdit.getText().toString();
                    model = modelEdit.getText().toString();
                    break;
                }
                case R.id.button_webview:
                    openWebViewUrl();
                    break;
                case R.id.callback:
                    // Asks CallbackGameManager to request its game list; nothing here reads the
                    // result.
                    CallbackGameManager.getInstance().requestGames();
                    break;
                case R.id.checkContactPermission:
                    // Runs on the background executor and builds a batch of 61 contacts, because
                    // the loop runs for i from 0 through 60 inclusive. Each contact has an empty
                    // field 0 and its index as text in field 2.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ContactBatch batch = new ContactBatchImpl();
                            for (int i = 0; i <= 60; i++) {
                                ContactEntity entity = new ContactEntity();
                                entity.setField(0, "");
                                entity.setField(2, Integer.toString(i));
                                batch.addContact(entity);
                            }
                            ContactDao contactDao = DaoFactory.createDao(1);
                            // The contact cache is reset before the add, and the add's return
                            // value is logged under the "EXCEPTION CONTACT" tag.
                            ContactCache.getInstance().reset();
                            FileLog.logInfo("EXCEPTION CONTACT", "" + contactDao.add(batch));
                        }
                    });
                    break;
                case R.id.check_acc_type:
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // One request for one ad with a single style id, which is why both
                            // lists are created with capacity 1.
                            List<AdRequestData> requests = new ArrayList<>(1);
                            AdRequestData data = new AdRequestData();
                            data.positionId = 70100011;
                            data.adCount = 1;
                            data.styleIds = new ArrayList<>(1);
                            data.styleIds.add(242);
                            requests.add(data);
                            new AdBatchLoader(new AdBatchLoader.AdResultListener() {
                                @Override
                                public void onAdsLoaded(SparseArray<List<AdDisplayModel>> array, AdActionHandler handler) {
                                    FileLog.logInfo(TAG, "广点通拉取成功");
                                    // The scan holds the PelbeRenLogic class monitor, so it is
                                    // serialised with any other code that synchronises on that
                                    // same class object. The first key with a non-empty model list
                                    // logs "YES" and returns.
                                    synchronized (PelbeRenLogic.class) {
                                        if (array != null) {
                                            for (int i = 0; i < array.size(); i++) {
                                                List<AdDisplayModel> models = array.get(array.keyAt(i));
                                                if (models != null && models.size() > 0) {
                                                    FileLog.logInfo(TAG, "YES");
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }).loadAds(requests);
                        }
                    });
                    break;
                case R.id.checkgame:
                    // Sends background command 49 with no parameter object through BgCmdAccessor.
                    BgCmdAccessor.sendTask(49, (BgTaskParam) null);
                    break;
                case R.id.clean_app_package: {
                    // The preference defaults to true when unset; each click stores the opposite
                    // of the current value.
                    boolean present = SharedPrefsSettings.getInstance().getBoolean("SYNCINIT_APP_PRESENT_GET", true);
                    SharedPrefsSettings.getInstance().putBoolean("SYNCINIT_APP_PRESENT_GET", !present);
                    // The label names the action the next click performs. Starting from the
                    // default true, the first click stores false and the button reads "打开应用礼包".
                    // onCreate uses the same mapping when it restores the label.
                    if (present) {
                        ((Button) findViewById(R.id.clean_app_package)).setText("打开应用礼包");
                    } else {
                        ((Button) findViewById(R.id.clean_app_package)).setText("关闭应用礼包");
                    }
                    break;
                }
                case R.id.cmd_debug: {
                    Intent intent = new Intent(DebugActivity.this, CmdDebugActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.config_file_debug: {
                    Intent intent = new Intent(DebugActivity.this, ConfigFileDebugActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.cont_change_prev:
                    // Shows the contact change preview with argument 0.
                    new ContactChangePreview(DebugActivity.this).show(0);
                    break;
                case R.id.cont_prev:
                    startActivity(new Intent(DebugActivity.this, MainUI4ContactPreviewActivity.class));
                    break;
                // Both ids share this branch, so the import/export and file-conversion buttons
                // open PackContactActivity with the same two boolean extras.
                case R.id.contact_import_and_export:
                case R.id.file_conversion_entry: {
                    Intent intent = new Intent();
                    intent.setClass(DebugActivity.this, PackContactActivity.class);
                    intent.putExtra("jump_from_belnonor", true);
                    intent.putExtra("IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY", true);
                    startActivity(intent);
                    break;
                }
                case R.id.debug_accessibility:
                    openAccessibilitySetting();
                    break;
                case R.id.debug_arrange:
                    // ArrangeCheckActivity.jumpToMe builds and starts its own intent from this
                    // activity.
                    ArrangeCheckActivity.jumpToMe(DebugActivity.this);
                    break;
                case R.id.demoHtml:
                    BelnoNorWebViewActivity.jumpToMeForTestJsApi(DebugActivity.this, null);
                    break;
                case R.id.encrypt: {
                    // Logs the manufacturer, then encrypts a fixed ASCII string with EncryptTool's
                    // default key and logs the hex form of the ciphertext.
                    FileLog.logInfo(TAG, "Manu=" + PlatformInfo.getManufacturer());
                    String hex = Md5Utils.toHex(EncryptTool.encryptBytesWithDefaultKey("activityname=transfer_page".getBytes()));
                    FileLog.logInfo(TAG, "hex=" + hex);
                    break;
                }
                case R.id.fix_start_btn:
                    startActivity(new Intent(DebugActivity.this, SyvaTraActivity.class));
                    break;
                case R.id.gallery_rcmd:
                    // The gallery page receives the main recommend parameter from the strategy
                    // that ConfigStrategyFactory returns.
                    GalleryRcmdActivity.jumpToMe(DebugActivity.this, ConfigStrategyFactory.getMainRecommendStrategy().getMainRecommendParam());
                    break;
                case R.id.game:
                    GameActivity.jumpToGameReverate(DebugActivity.this);
                    break;
                case R.id.gameCenter: {
                    Intent intent = new Intent(DebugActivity.this, GameCenterActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.game_package_page:
                    startActivity(new Intent(DebugActivity.this, GamePackageListActivity.class));
                    break;
                case R.id.game_qq_login:
                    // loginQq is called with a null listener, so the outcome is not observed from
                    // this screen.
                    GameAccountManager.getInstance().loginQq(DebugActivity.this, null);
                    break;
                case R.id.game_wx_login:
                    // The loading dialog is shown before the login starts. Both result branches
                    // dismiss it, so once the callback runs it closes whether login succeeded or
                    // failed.
                    ToastUtil.showToast("开始拉起加载框", Toast.LENGTH_SHORT);
                    showLoadingDialog("处理中，请稍后");
                    GameAccountManager.getInstance().loginWeixin(DebugActivity.this, new GameAccountManager.LoginResultListener() {
                        @Override
                        public void onResult(boolean success) {
                            ToastUtil.showToast("", Toast.LENGTH_SHORT);
                            if (success) {
                                dismissLoadingDialog();
                            } else {
                                dismissLoadingDialog();
                            }
                        }
                    });
                    break;
                case R.id.getSyncinitRcmdParam: {
                    // Logs the restore parameters and the recommend config, shows a type-2
                    // confirmation dialog, then logs the config again after show.
                    FileLog.logDebug(DebugActivity.class.getSimpleName(), "" + new RestoreParamsProvider().getRestoreParams());
                    FileLog.logDebug(DebugActivity.class.getSimpleName(), "" + new RecommendConfigLoader().loadConfig());
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(DebugActivity.this, DebugActivity.class);
                    builder.setTitle("")
                            .setMessage("确认放弃恢复你的常用软件？")
                            .setSecondaryMessage("智能极速下载，一键省心装")
                            .setCancelable(true)
                            .setPositiveButtonColor("", -3947581, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create(2).show();
                    FileLog.logDebug(DebugActivity.class.getSimpleName(), "" + new RecommendConfigLoader().loadConfig());
                    break;
                }
                case R.id.get_coupon:
                    CouponProtocol.getCoupon(110001, new CouponProtocol.GetCouponCallback() {
                        @Override
                        public void onSuccess(GetCouponResponse response) {
                            Log.i(TAG, "onSuccess1: " + response.coupons.size());
                        }

                        @Override
                        public void onError(int errorCode) {
                            Log.i(TAG, "onFail1: " + errorCode);
                        }
                    });
                    break;
                case R.id.get_coupon_list:
                    CouponProtocol.getCouponList(new CouponProtocol.CouponListCallback() {
                        @Override
                        public void onSuccess(CouponListResponse response) {
                            // On success the coupon count is logged; record details are read only
                            // when the records list is non-empty, which keeps get(0) in range.
                            Log.i(TAG, "onSuccess2: " + response.coupons.size());
                            if (!CollectionUtils.isCollectionEmpty(response.records)) {
                                CouponRecord record = response.records.get(0);
                                Log.i(TAG, "onSuccess2 couponKind: " + record.couponKind);
                                Log.i(TAG, "onSuccess2 scope: " + record.scope);
                                Log.i(TAG, "onSuccess2 expireTime: " + record.expireTime);
                                Log.i(TAG, "onSuccess2 startTime: " + record.startTime);
                                Log.i(TAG, "onSuccess2 endTime: " + record.endTime);
                                Log.i(TAG, "onSuccess2 count: " + record.count);
                                Log.i(TAG, "onSuccess2 usedTime: " + record.usedTime);
                                couponRecords.add(record);
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            Log.i(TAG, "onFail2: " + errorCode);
                        }
                    });
                    break;
                case R.id.grant_oppo_autorun_perm:
                    // The target is an explicit component in another package. If that package or
                    // activity is absent, startActivity throws, and the catch logs the message
                    // instead of letting it propagate.
                    try {
                        Intent intent = new Intent();
                        intent.setClassName("com.coloros.oppoguardelf",
                                "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity");
                        startActivity(intent);
                    } catch (Exception e) {
                        FileLog.logError(TAG, e.getMessage());
                    }
                    break;
                case R.id.health:
                    HealthMainActivity.jumpToMe(DebugActivity.this);
                    break;
                case R.id.huawei_o_autorun:
                    HWPermissionController.handleJump();
                    break;
                case R.id.jiaobiao:
                    startActivity(new Intent(DebugActivity.this, ObterelSoftwareDetailActivity.class));
                    break;
                case R.id.loading: {
                    // The dialog can be closed with back but not by touching outside. After
                    // showing it, the branch runs the decrypt check and then the encrypt log.
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(DebugActivity.this, LocalSyncTypeSelect.class);
                    builder.setMessageRes(R.string.private_sms_check_install_success);
                    Dialog dialog = builder.create(3);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    dialog.show();
                    checkDecryptedParam();
                    logEncryptedParam();
                    break;
                }
                case R.id.model_recommend:
                    startActivity(new Intent(DebugActivity.this, DskCenterShortuctEntryActivity.class));
                    break;
                case R.id.my_backup: {
                    Intent intent = new Intent();
                    intent.setClass(DebugActivity.this, SoftBackUpActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.new_home_page: {
                    Intent intent = new Intent(DebugActivity.this, BelnoNorHomeActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.new_soft_box: {
                    Intent intent = new Intent(DebugActivity.this, SoftwareBoxActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.newgame:
                    GameActivity.jumpToNewGame(DebugActivity.this);
                    break;
                case R.id.news:
                    startActivity(new Intent(DebugActivity.this, NewsContentInfoActivity.class));
                    break;
                case R.id.oa_main:
                    startActivity(new Intent(DebugActivity.this, PelneVioMainActivity.class));
                    break;
                case R.id.oppo_handle_archives:
                    // Runs on the background executor and maps each visible download's package
                    // name to its version name, so a later item with the same package replaces an
                    // earlier one. A null task list ends the task without opening the guide.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<DownloadItem> items = DownloadCenter.getInstance().getVisibleTasks();
                                HashMap<String, String> map = new HashMap<>();
                                if (items == null) {
                                    return;
                                }
                                for (DownloadItem item : items) {
                                    map.put(item.packageName, item.versionName);
                                }
                                OppoAccessibilityInstallGuideActivity.jumpToMe(DebugActivity.this, map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case R.id.perm_guide_v2:
                    // Launches the permission guide with 0 and a null third argument.
                    PermissionGuideLauncher.launch(DebugActivity.this, 0, null);
                    break;
                case R.id.permission_m_test:
                    startActivity(new Intent(DebugActivity.this, PermissionMActivity.class));
                    break;
                case R.id.savefakechannel: {
                    // The entered channel is stored in SharedPrefsSettings. The hint is then
                    // refreshed from DeviceInfoFacade.getChannel, so it shows the channel reported
                    // after the save.
                    String channel = fakeChannelEdit.getText().toString();
                    SharedPrefsSettings.getInstance().putString("", channel);
                    fakeChannelEdit.setHint(DeviceInfoFacade.getChannel());
                    break;
                }
                case R.id.softlock_perm_guide_v2:
                    startActivity(new Intent(DebugActivity.this, ObterelTalleMexActivity.class));
                    break;
                case R.id.syncinit:
                    startActivity(new Intent(DebugActivity.this, SyncinitActivity.class));
                    break;
                case R.id.taiji:
                    startActivity(new Intent(DebugActivity.this, PermissionJumpActivity.class));
                    break;
                case R.id.target_26_test:
                    startActivity(new Intent(DebugActivity.this, Target26DebugActivity.class));
                    break;
                case R.id.testDataProtection: {
                    Intent intent = new Intent();
                    intent.setClass(DebugActivity.this, DataProtectionResultActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.test_full_screen_dialog: {
                    Intent intent = new Intent(DebugActivity.this, GamePackageDetailActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.test_news_card:
                    FileLog.logInfo(TAG, "test_news_card");
                    break;
                case R.id.test_news_card_clear_cache:
                    startActivity(new Intent(DebugActivity.this, CleanV2Activity.class));
                    break;
                case R.id.test_seller_helper: {
                    Intent intent = new Intent(DebugActivity.this, PelneVioMainActivity.class);
                    startActivity(intent);
                    break;
                }
                // ToggleButton flips its own checked state on click, so the field and the view
                // stay in step only if they start equal; onCreate sets all five toggles from their
                // fields for that reason.
                case R.id.togglebuton_debug_syncinit: {
                    debugSyncInit = !debugSyncInit;
                    break;
                }
                case R.id.togglebutton_debug_miuiversion: {
                    debugMiuiVersion = !debugMiuiVersion;
                    break;
                }
                case R.id.togglebutton_debug_server: {
                    debugServer = !debugServer;
                    break;
                }
                case R.id.togglebutton_release_server: {
                    releaseServer = !releaseServer;
                    break;
                }
                case R.id.togglebutton_sync_init_reflow: {
                    syncInitReflow = !syncInitReflow;
                    break;
                }
                case R.id.turing1: {
                    // The bitmap is decoded on the click thread, then shortcut creation is posted
                    // to the main looper. Success stores a preference flag and logs "Success", a
                    // false result logs "false", and any Throwable is printed.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.doctor_icon);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (LauncherDao.createShortcut(AppContext.context, DskCenterShortuctEntryActivity.class,
                                        "com.tencent.qqpim.action.FROM_DOWNLOAD_SHORTCUT", "", bitmap)) {
                                    SharedPrefsSettings.getInstance().putBoolean("", true);
                                    FileLog.logInfo(TAG, "Success");
                                } else {
                                    FileLog.logInfo(TAG, "false");
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case R.id.uninstall_app_list: {
                    Intent intent = new Intent();
                    intent.setClass(DebugActivity.this, UninstallAppListActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.use_coupon:
                    CouponProtocol.useCoupon(couponRecords, new CouponProtocol.UseCouponCallback() {
                        @Override
                        public void onSuccess(UseCouponResponse response) {
                            Log.i(TAG, "onSuccess3: " + response.retCode);
                        }

                        @Override
                        public void onError(int errorCode) {
                            Log.i(TAG, "onFail3: " + errorCode);
                        }
                    });
                    break;
                case R.id.write_record: {
                    // Records a received game package built from an empty first field, "21", "156"
                    // and 3.
                    ReceiveGamePackageInfo info = new ReceiveGamePackageInfo("", "21", "156", 3);
                    GamePackageManager.getInstance().recordReceive(info);
                    break;
                }
                default:
                    break;
            }
            // Runs after every branch, including default, so clicking any button wired to this
            // listener rewrites the config file from the current fields.
            saveConfigFile();
        }
    };

    public void testHealthAnim(View v) {
        // Shows AccomplishMissionDialog with 0, an empty string and 100 as arguments; its button
        // listener does nothing.
        new AccomplishMissionDialog(this, 0, "", 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    public void wxmpSend(View view) {
        // Opens the mini-program page with a fixed path string; both result callbacks are empty,
        // so the outcome is not reported.
        WechatMiniProgramJump.jumpToMiniProgram(this, "", "path=pages/webview/bridge?url=https%3A%2F%2Fm.partner.example%2Fu%2Fbmmain%2Fhelpsale%2Fcorrelate-Hplan-index%3FcateId%3D101%26needHideHead%3D1%26isRePriced%3D1%26channel%3DBM_0215",
                false, new WechatMiniProgramJump.JumpCallback() {
                    @Override public void onSuccess() {

                    }

                    @Override public void onFailure() {

                    }
                });
    }

    public void wxmpFollow(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "test");
        bundle.putString("url", "");
        bundle.putBoolean("jsenabled", true);
        Intent intent = new Intent();
        intent.setAction("");
        intent.putExtras(bundle);
        // The intent has an empty-string action plus title, url and jsenabled extras, and is
        // started for result with DocManager.requestCode.
        startActivityForResult(intent, DocManager.requestCode);
    }

    public void clearPimData(View v) {
        // Asks AccountCancelSubmit to submit a cancellation request and only logs whether it
        // succeeded.
        AccountCancelSubmit.requestCancel(new AccountCancelSubmit.CancelSubmitCallback() {
            @Override
            public void onSuccess() {
                FileLog.logInfo(TAG, "clear user data succ");
            }

            @Override
            public void onFailure() {
                FileLog.logInfo(TAG, "clear user data fail");
            }
        });
    }

    public void isOnlyBelnoNorAndroidOrNone() {
        // modelEdit is used only as a handler to delay the check by 5000 ms, so it must already be
        // set, which holds only after onCreate; the delayed task then runs on the UI thread.
        modelEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
                // Asks for up to 255 running tasks. For each task with at least one activity whose
                // base package name equals the given string, it logs the activity count, base and
                // top.
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(255);
                if (tasks != null && tasks.size() > 0) {
                    for (ActivityManager.RunningTaskInfo task : tasks) {
                        if (task.numActivities > 0) {
                            if (task.baseActivity != null && "".equals(task.baseActivity.getPackageName())) {
                                Log.e(TAG, "isForegroundFromBelnoNor: numActivities:" + task.numActivities);
                                Log.e(TAG, "isForegroundFromBelnoNor: base:" + task.baseActivity);
                                Log.e(TAG, "isForegroundFromBelnoNor: top:" + task.topActivity);
                            }
                        }
                    }
                }
            }
        }, 5000);
    }

    public void obterelV3(View v) {
        // Opens the software box page, the same target as the new_soft_box branch.
        Intent mObterel = new Intent(this, SoftwareBoxActivity.class);
        startActivity(mObterel);
    }

    public void dialog_test(View v) {
        // Despite the method name, this only calls release on the shared SharkNetworkManager.
        SharkNetworkManager.getInstance().release();
    }

    public void jumpQQSecure(View v) {
        // Builds the shortcut intent and sets NEW_TASK together with CLEAR_TASK, which would start
        // it in a fresh task that clears any existing one; the method itself then only shows a
        // toast.
        Intent intent = createShortCutIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Toast.makeText(this, "啊手动阀手动阀手动阀手动阀手", Toast.LENGTH_SHORT).show();
    }

    /**
     * 构造拉起 com.tencent.qqpimsecure 快捷方式页面的 intent
     *
     * @return Intent
     */
    public Intent createShortCutIntent() {

        // Action and URI together select the shortcut handler, and setPackage below confines
        // resolution to that one package.
        final String BROADCAST_ACTION = "qqpimsecure.intent.action.FROM_AICALL_SHORTCUT";
        final String URI = "shortcut://aicall";
        final int PAGE = 8585217;
        int ACTION = 2;
        int ACTFLAG = 2;
        Intent shortcutIntent = new Intent(BROADCAST_ACTION, Uri.parse(URI));
        shortcutIntent.setPackage("com.tencent.qqpimsecure");

        // The locals copy the constants, so shtctldmode and shtctactmode are both 2 and shtctview
        // equals PAGE.
        boolean iscstshtct = true;
        int shtctldmode = ACTION;
        int shtctactmode = ACTFLAG;
        int shtctview = PAGE;

        shortcutIntent.putExtra("iscstshtct", iscstshtct);
        shortcutIntent.putExtra("shtctview", shtctview);
        // The same view value goes out under both "shtctview" and TOKEN_DEST_VIEW_ID_KEY
        // ("dest_view"), so a receiver reading either key gets it.
        shortcutIntent.putExtra(TOKEN_DEST_VIEW_ID_KEY, shtctview);
        shortcutIntent.putExtra("page_transition_style", 1);

        Bundle bd = new Bundle();
        bd.putInt("shtctldmode", shtctldmode);
        bd.putInt("shtctactmode", shtctactmode);
        // putExtras merges the bundle's two ints into the extras already set rather than replacing
        // them.
        shortcutIntent.putExtras(bd);
        shortcutIntent.putExtra(TOKEN_PLATFORM_KEY, "");

        return shortcutIntent;
    }


    public void numIdEntry(View view) {
        // Delegates to CallIdentActivity.jumpToMe with this activity.
        CallIdentActivity.jumpToMe(this);
    }

    public void callIdent(View view) {
        startActivity(new Intent(this, CallIdentGuideActivity.class));
    }

    public void send997(View v) {
        // Asks SharkNetworkManager to update the account; nothing is read back here.
        SharkNetworkManager.getInstance().updateAccount();
    }

    public void testPush(View v) {
        // Fires push event 30001 through PushManager; testPush2 does the same with 30002.
        PushManager.triggerEvent(30001);
    }

    public void testPush2(View v) {
        PushManager.triggerEvent(30002);
    }

    public void testHealthAnim1(View v) {
        // Starts the rules page with today set to 0, queues a contact export on the background
        // executor, then shows a dialog; the export runs on its own thread and nothing waits for
        // it.
        Intent intent = new Intent(this, HealthNewsRulesActivity.class);
        intent.putExtra("today", 0);
        startActivity(intent);

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override public void run() {
                // The notifier only logs each Message the packer sends.
                PimLocalLogic localLogic = new PimLocalLogic(DebugActivity.this, new MsgNotifier() {
                    @Override public void notifyMsg(Message msg) {
                        FileLog.logInfo(DebugActivity.this.toString(), "msg=" + msg);
                    }
                });

                List records = ContactHelper.queryAllContacts();
                // All contacts are packed in one call, with records.size() as the count and 0 and
                // true as the last two arguments; the returned Message is logged.
                Message msg = localLogic.packContactsToFile(records, records.size(), 0, true);
                FileLog.logInfo(DebugActivity.this.toString(), "export vcf.bz msg=" + msg);
            }
        });

        new AccomplishMissionDialog(this, 1, "", 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    public void onUploadFile() {
        // Describes one local file for BackupManager. Name, modification time and size come from
        // java.io.File, which reports 0 for time and length when the file does not exist.
        String filePath = "";
        File myFile = new File(filePath);
        LocalFileInfo fileInfo = new LocalFileInfo();
        fileInfo.name = myFile.getName();
        fileInfo.path = filePath;
        fileInfo.fileType = 0;
        fileInfo.time = myFile.lastModified();
        fileInfo.size = myFile.length();
        // fileType was set to 0 just above and is overwritten here, so the entry goes out with
        // fileType 10.
        fileInfo.fileType = 10;
        List<LocalFileInfo> fileList = new ArrayList<>();
        fileList.add(fileInfo);
        // Backs up a one-element list with this activity as the context argument and false as the
        // flag; the toast is shown right after the call returns.
        BackupManager.getInstance().startBackup(fileList, "", this, false);
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
    }

    public void jumpToHealthWebView(View v) {
        startActivity(new Intent(this, HealthWebViewActivity.class));
    }

    public void testHealthGDT(View v) {
        // The ad fetch only logs its result; the web page below is opened right after fetchNews
        // returns, not from its callback.
        HealthNewsAdManager.getInstance().fetchNews(new HealthNewsAdManager.AdListCallback() {
            @Override
            public void onResult(List<AdItem> adItems) {
                FileLog.logInfo(DebugActivity.this.toString(), "onNewsResult " + adItems);
            }
        });

        HealthWebViewActivity.jumpToMeForAds(this, "https://static.example/webapp_scan/activity/security_feeds_detail_beta/build/index.html?contextId=20190811A00JOX00&infoType=1&game=0&positionId=100000231&source=100000231&abtestId=21");
    }

    public void testHealthProtocol(View v) {
        // Fetches news cards and logs only that a result arrived; the version, id and task list
        // are ignored.
        NewsFetcher.fetchCards(new NewsFetcher.NewsCallback() {
            @Override
            public void onResult(long configVersion, String id, List<Task> tasks) {
                FileLog.logInfo(DebugActivity.this.toString(), "testHealthProtocol onNewsResult");
            }
        });
    }

    public void bindAccount(View v) {
        // Chains two async calls. The GUID callback builds an account from the GUID and syncs it
        // with wxUnionId from HealthLoginManager's login info, and the sync result is logged.
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(final String guid) {
                WxAccountSync.syncAccount(StepSyncHelper.buildAccount(guid), HealthLoginManager.getInstance().getLoginInfo().wxUnionId, new WxAccountSync.SyncResultListener() {
                    @Override
                    public void onSyncResult(boolean ret, int wxRet) {
                        FileLog.logInfo(DebugActivity.this.toString(), "onCheckBindResult " + ret);
                    }
                });
            }
        });
    }

    public void pushMergeContact(View v) {
        // Logs the new-addition file count from PushReminderHelper, then fires push event 30014.
        Log.e("", "newadd file:" + PushReminderHelper.getNewAdditionFileCount());
        PushManager.triggerEvent(30014);
    }

    public void pushContactChange(View v) {
        // Fires the push event and also opens the contact-change page directly, independent of
        // what the push does.
        PushManager.triggerEvent(30015);
        startActivity(PushIntentFactory.createContactChangeIntent());
    }

    public void pushNovel(View v) {
        PushManager.triggerEvent(30013);
    }

    public void pushSms(View v) {
        PushManager.triggerEvent(30016);
    }

    public void pushRubbish(View v) {
        PushManager.triggerEvent(30017);
    }

    public void pushWechat(View v) {
        PushManager.triggerEvent(30018);
    }

    public void pushSoftwareUpdate(View v) {
        PushManager.triggerEvent(30019);
    }

    public void getRecord(View v) {
        // Gets the GUID asynchronously, then queries the gold record with the health login's union
        // id and login key; the callback's boolean is logged as needMigrate.
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                GoldRecordHelper.queryGoldRecord(guid, HealthLoginManager.getInstance().getUnionId(), HealthLoginManager.getInstance().getLoginKey(),
                        new GoldRecordHelper.GetGoldCallback() {
                    @Override
                    public void onGetResult(boolean ret) {
                        FileLog.logInfo(DebugActivity.this.toString(), "getGoldRecord needMigrate=" + ret);
                    }
                });
            }
        });

    }

    public void setRecord(View v) {
        // Same chain as getRecord but calls setGoldRecord; only the boolean result is logged.
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                    GoldRecordHelper.setGoldRecord(guid, HealthLoginManager.getInstance().getUnionId(), HealthLoginManager.getInstance().getLoginKey(),
                            new GoldRecordHelper.SetGoldCallback() {
                        @Override
                        public void onSetResult(boolean ret) {
                            FileLog.logInfo(DebugActivity.this.toString(), "setGoldRecord " + ret);
                        }
                    });
            }
        });
    }

    public void clickOffline(View v) {
        ToggleButton toggleButton = (ToggleButton) v;
        // Mirrors the toggle's checked state into the same preference key that onCreate reads,
        // with default false, to restore tgbtn_offline.
        if (toggleButton.isChecked()) {
            SharedPrefsSettings.getInstance().putBoolean("", true);
        } else {
            SharedPrefsSettings.getInstance().putBoolean("", false);
        }
    }

    public void jumpSoft(View v) {
        // Starts the intent through the application context rather than this activity.
        AppContext.context.startActivity(PushIntentFactory.createSoftIntent());
    }

    public void jumpWechat(View v) {
        // Logs the GUID and VID from both the phone and the SD copies held by SharkGuidStore so
        // they can be compared.
        Log.e("shark_CustomDataMigrati", "getGuidInPhone：" + SharkGuidStore.getInstance().getGuidInPhone());
        Log.e("shark_CustomDataMigrati", "getGuidInSd：" + SharkGuidStore.getInstance().getGuidInSd());
        Log.e("shark_CustomDataMigrati", "getVidInPhone：" + SharkGuidStore.getInstance().getVidInPhone());
        Log.e("shark_CustomDataMigrati", "" + SharkGuidStore.getInstance().getVidInSd());
    }

    public void jumpRubbish(View v) {
        // Each click queues a task that logs the executor's thread count and then sleeps 10 × 1000
        // = 10,000 ms. Rapid clicks therefore keep several tasks busy at once, and the log shows
        // the pool growing.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    Log.e("CustomThreadPool", "运行了一次asyncWork,当前线程数：" + BackgroundExecutor.getInstance().getThreadCount());
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, jumpCount++ + "");
    }


    public void splashPreLoad(View v) {
        // Looks up the BannerView2 service in ServiceRegistry and calls show on it.
        ServiceRegistry.getInstance().getService(BannerView2.class).show();
    }

    public void jumpSplash(View v) {
        // Dispatches a DataAction of type 0 whose url field is "calllog_backup" through
        // JumpDispatcher.
        DataAction action = new DataAction();
        action.type = 0;
        action.url = "calllog_backup";
        JumpDispatcher.dispatch(action);
    }

    public void jumpFileHome(View v) {
        // Launches the ActivityLauncher service with a bundle carrying a single url extra.
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://debugtbs.qq.com");
        ServiceRegistry.getInstance().getService(ActivityLauncher.class).launch(this, bundle);
    }

    public void getSmsNumber(View v) {
        // Attaches this activity to the ActivityCallback service.
        ServiceRegistry.getInstance().getService(ActivityCallback.class).onAttach(this);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, then the receiver registered in onCreate is released.
        super.onDestroy();
        unregisterReceiver(packageChangeReceiver);
        Log.e(TAG, "");
    }

    private void startScanAnim() {
        // Posts to the UI thread so it works from whichever thread calls it. onResume calls it on
        // every return to the foreground, restarting the scan on anim_img with the argument 790.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                ((ScanAnimView) findViewById(R.id.anim_img)).startScan(790);
            }
        });
    }

    /**
     * Builds the screen in this order: layout and top bar, package receiver, offline toggle,
     * debug-switch check, config load and save, view wiring and state restore, and finally a
     * background check for the Excel jar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the platform throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_debug);

        //修改标题
        AndroidLTopbar mTopBar = (AndroidLTopbar) findViewById(R.id.top_bar);
        // The top bar gets its title text, style 4 and a back handler that closes this screen.
        mTopBar.setTitleText("开发测试页面");
        mTopBar.setStyle(4);
        mTopBar.setBackClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        CircleAnimViewV2 animViewV2 = findViewById(R.id.sync_circle_anim);
        // The circle animation is started once per creation of the screen.
        animViewV2.startAnimations();

        previewImage = findViewById(R.id.previewImg);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);

        // 记录上一次收到广播的时间
        final long[] timestamps = new long[1];
        // The one-element array is a shared slot for the last broadcast time: anonymous classes
        // can only capture effectively final locals, but an array element can still change. Each
        // broadcast logs the milliseconds since the previous one, and the first logs the full
        // current time because the slot starts at 0.
        packageChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Updates are posted to the main thread, so every read and write of the slot
                // happens on that one thread.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override public void run() {
                        Log.e(TAG, "" + (System.currentTimeMillis() - timestamps[0]));
                        Log.e(TAG, "");
                        timestamps[0] = System.currentTimeMillis();
                    }
                });
            }
        };
        // Registered before the debug-switch check, so the receiver exists even when onCreate
        // calls finish, and the unregister in onDestroy still has a match.
        registerReceiver(packageChangeReceiver, intentFilter);
        Log.e(TAG, "");

        ToggleButton t = (ToggleButton) findViewById(R.id.tgbtn_offline);
        // Default false when the preference was never set; clickOffline keeps the same key
        // updated.
        boolean isTestOffline = SharedPrefsSettings.getInstance().getBoolean("", false);
        t.setChecked(isTestOffline);

        // finish only schedules closing and does not return, so the rest of onCreate still runs
        // and all views are still wired.
        if (!ConfigFacade.isDebugSwitch()) {
            finish();
        }

        // Loading then saving at once rewrites the file in canonical form. All five keys are
        // written in a fixed order, and a missing file is created with false and empty values.
        loadConfigFile();
        saveConfigFile();

        findViewById(R.id.health).setOnClickListener(mainClickListener);

        modelEdit = (EditText) findViewById(R.id.edittext_model);
        manufacturerEdit = (EditText) findViewById(R.id.edittext_manufactor);
        // Empty values leave the edit untouched, so an unset model or manufacturer does not
        // overwrite the layout's own text.
        if (!TextUtils.isEmpty(model)) {
            modelEdit.setText(model);
        }
        if (!TextUtils.isEmpty(manufacturer)) {
            manufacturerEdit.setText(manufacturer);
        }

        // Each toggle shares mainClickListener and starts checked to match its field; debugServer
        // and releaseServer are never loaded, so their toggles always start unchecked.
        debugServerToggle = (ToggleButton) findViewById(R.id.togglebutton_debug_server);
        debugServerToggle.setOnClickListener(mainClickListener);
        if (debugServer) {
            debugServerToggle.setChecked(true);
        } else {
            debugServerToggle.setChecked(false);
        }

        releaseServerToggle = (ToggleButton) findViewById(R.id.togglebutton_release_server);
        releaseServerToggle.setOnClickListener(mainClickListener);
        if (releaseServer) {
            releaseServerToggle.setChecked(true);
        } else {
            releaseServerToggle.setChecked(false);
        }

        debugSyncInitToggle = (ToggleButton) findViewById(R.id.togglebuton_debug_syncinit);
        debugSyncInitToggle.setOnClickListener(mainClickListener);
        if (debugSyncInit) {
            debugSyncInitToggle.setChecked(true);
        } else {
            debugSyncInitToggle.setChecked(false);
        }

        syncInitReflowToggle = (ToggleButton) findViewById(R.id.togglebutton_sync_init_reflow);
        syncInitReflowToggle.setOnClickListener(mainClickListener);
        if (syncInitReflow) {
            syncInitReflowToggle.setChecked(true);
        } else {
            syncInitReflowToggle.setChecked(false);
        }

        debugMiuiVersionToggle = (ToggleButton) findViewById(R.id.togglebutton_debug_miuiversion);
        debugMiuiVersionToggle.setOnClickListener(mainClickListener);
        if (debugMiuiVersion) {
            debugMiuiVersionToggle.setChecked(true);
        } else {
            debugMiuiVersionToggle.setChecked(false);
        }

        findViewById(R.id.btn_click_save_map).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Saves a map through MapSaver with this activity as the argument.
                MapSaver.save(DebugActivity.this);
            }
        });

        findViewById(R.id.btn_outer_entry).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(DebugActivity.this, FileOuterShareBackupActivity.class));
            }
        });

        // The get-map button gets an empty handler, so clicking it does nothing.
        findViewById(R.id.btn_click_get_map).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });

        // Every id looked up here must exist in activity_debug, because findViewById returns null
        // for a missing id and the chained call would then throw. btn_webview1, btn_flutter_entry,
        // file_init and debug_backup have no case in the switch, so clicking them only rewrites
        // the config file.
        findViewById(R.id.btn_webview1).setOnClickListener(mainClickListener);
        findViewById(R.id.btn_jump_to_space_share).setOnClickListener(this.mainClickListener);
        findViewById(R.id.btn_webview2).setOnClickListener(mainClickListener);
        findViewById(R.id.btn_get_new_activity).setOnClickListener(mainClickListener);
        findViewById(R.id.btn_jump_local_selected).setOnClickListener(mainClickListener);
        findViewById(R.id.btn_jump_arrange_check).setOnClickListener(mainClickListener);
        findViewById(R.id.oa_main).setOnClickListener(mainClickListener);
        findViewById(R.id.btn_upload_my_file).setOnClickListener(mainClickListener);
        findViewById(R.id.btn_flutter_entry).setOnClickListener(mainClickListener);
        findViewById(R.id.file_conversion_entry).setOnClickListener(mainClickListener);
        //文件初始化
        findViewById(R.id.file_init).setOnClickListener(mainClickListener);
        findViewById(R.id.debug_backup).setOnClickListener(mainClickListener);
        findViewById(R.id.btn_check_king_card).setOnClickListener(mainClickListener);
        findViewById(R.id.btn_check_king_center).setOnClickListener(mainClickListener);
        findViewById(R.id.btn_rubbish).setOnClickListener(mainClickListener);
        findViewById(R.id.permission_m_test).setOnClickListener(mainClickListener);
        findViewById(R.id.debug_arrange).setOnClickListener(mainClickListener);

        ((Button) findViewById(R.id.turing1)).setOnClickListener(mainClickListener);
        findViewById(R.id.btn_get_news_push).setOnClickListener(mainClickListener);
        findViewById(R.id.oa_main).setOnClickListener(mainClickListener);
        findViewById(R.id.get_coupon).setOnClickListener(mainClickListener);
        findViewById(R.id.get_coupon_list).setOnClickListener(mainClickListener);
        findViewById(R.id.use_coupon).setOnClickListener(mainClickListener);
        findViewById(R.id.clean_app_package).setOnClickListener(mainClickListener);
        findViewById(R.id.jiaobiao).setOnClickListener(mainClickListener);

        findViewById(R.id.newgame).setOnClickListener(mainClickListener);
        findViewById(R.id.game).setOnClickListener(mainClickListener);
        findViewById(R.id.model_recommend).setOnClickListener(mainClickListener);
        findViewById(R.id.syncinit).setOnClickListener(mainClickListener);
        findViewById(R.id.callback).setOnClickListener(mainClickListener);
        findViewById(R.id.checkgame).setOnClickListener(mainClickListener);

        findViewById(R.id.perm_guide_v2).setOnClickListener(mainClickListener);
        findViewById(R.id.softlock_perm_guide_v2).setOnClickListener(mainClickListener);
        findViewById(R.id.grant_oppo_autorun_perm).setOnClickListener(mainClickListener);
        findViewById(R.id.huawei_o_autorun).setOnClickListener(mainClickListener);
        findViewById(R.id.button_newssave).setOnClickListener(mainClickListener);
        findViewById(R.id.gallery_rcmd).setOnClickListener(mainClickListener);
        findViewById(R.id.new_home_page).setOnClickListener(mainClickListener);
        findViewById(R.id.cont_change_prev).setOnClickListener(mainClickListener);
        findViewById(R.id.cont_prev).setOnClickListener(mainClickListener);
        findViewById(R.id.debug_accessibility).setOnClickListener(mainClickListener);
        findViewById(R.id.loading).setOnClickListener(mainClickListener);
        findViewById(R.id.demoHtml).setOnClickListener(mainClickListener);
        findViewById(R.id.loading).setOnClickListener(mainClickListener);

        findViewById(R.id.encrypt).setOnClickListener(mainClickListener);
        findViewById(R.id.checkContactPermission).setOnClickListener(mainClickListener);
        // test_weather, test_news_card_read_cache and test_belnonor_webviewactivity also fall to
        // the default branch of the switch.
        findViewById(R.id.test_weather).setOnClickListener(mainClickListener);
        findViewById(R.id.test_news_card).setOnClickListener(mainClickListener);
        findViewById(R.id.test_news_card_read_cache).setOnClickListener(mainClickListener);
        findViewById(R.id.test_news_card_clear_cache).setOnClickListener(mainClickListener);
        findViewById(R.id.test_seller_helper).setOnClickListener(mainClickListener);
        findViewById(R.id.test_full_screen_dialog).setOnClickListener(mainClickListener);
        findViewById(R.id.test_belnonor_webviewactivity).setOnClickListener(mainClickListener);
        findViewById(R.id.game_wx_login).setOnClickListener(mainClickListener);
        findViewById(R.id.game_qq_login).setOnClickListener(mainClickListener);
        findViewById(R.id.game_package_page).setOnClickListener(mainClickListener);
        findViewById(R.id.gameCenter).setOnClickListener(mainClickListener);
        findViewById(R.id.oppo_handle_archives).setOnClickListener(mainClickListener);
        findViewById(R.id.write_record).setOnClickListener(mainClickListener);
        findViewById(R.id.getSyncinitRcmdParam).setOnClickListener(mainClickListener);
        findViewById(R.id.config_file_debug).setOnClickListener(mainClickListener);
        findViewById(R.id.cmd_debug).setOnClickListener(mainClickListener);
        findViewById(R.id.fix_start_btn).setOnClickListener(mainClickListener);
        findViewById(R.id.uninstall_app_list).setOnClickListener(mainClickListener);
        // remindDialog has no case either and only triggers the config save.
        findViewById(R.id.remindDialog).setOnClickListener(mainClickListener);
        findViewById(R.id.savefakechannel).setOnClickListener(mainClickListener);
        EditText fakeChannelText = findViewById(R.id.fakechannel);
        // The hint shows the channel currently reported by DeviceInfoFacade; the savefakechannel
        // branch refreshes it after each save.
        fakeChannelText.setHint(DeviceInfoFacade.getChannel());
        fakeChannelText.clearFocus();

        findViewById(R.id.my_backup).setOnClickListener(mainClickListener);
        findViewById(R.id.new_soft_box).setOnClickListener(mainClickListener);
        findViewById(R.id.btn_festival).setOnClickListener(mainClickListener);
        findViewById(R.id.check_acc_type).setOnClickListener(mainClickListener);
        findViewById(R.id.taiji).setOnClickListener(mainClickListener);
        findViewById(R.id.target_26_test).setOnClickListener(mainClickListener);
        findViewById(R.id.contact_import_and_export).setOnClickListener(mainClickListener);
        // btn_jump_merge_contact reaches the default branch as well.
        findViewById(R.id.btn_jump_merge_contact).setOnClickListener(mainClickListener);

        TextView textView = (TextView) findViewById(R.id.loginkeys);
        // Shows the current account's login key as plain text on the screen.
        textView.setText(AccountApiProvider.getAccount().getLoginKey());

        ((EditText) findViewById(R.id.edittext_vid_postfix)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change stores the whole current text, both in the static field and under
                // the "FAKE_VID_POSTFIX" preference key.
                FAKE_VID_POSTFIX = s.toString();
                SharedPrefsSettings.getInstance().putString("FAKE_VID_POSTFIX", FAKE_VID_POSTFIX);
            }
        });

        // The edit's text is read only when button_webview is clicked, by openWebViewUrl.
        webViewUrlEdit = (EditText) findViewById(R.id.edittext_webview);
        findViewById(R.id.button_webview).setOnClickListener(mainClickListener);

        findViewById(R.id.news).setOnClickListener(mainClickListener);

        debugLocatToggle = (ToggleButton) findViewById(R.id.togglebutton_debug_locat);
        // The logcat and file-log toggles only reflect ConfigFacade's current state. Their ids
        // have no case in the switch, so a click flips the button and rewrites the config file but
        // changes no log setting.
        debugLocatToggle.setOnClickListener(mainClickListener);
        if (!ConfigFacade.isLogcatEnabled()) {
            debugLocatToggle.setChecked(false);
        } else {
            debugLocatToggle.setChecked(true);
        }

        debugLogFileToggle = (ToggleButton) findViewById(R.id.togglebuton_debug_logfile);
        debugLogFileToggle.setOnClickListener(mainClickListener);
        if (!ConfigFacade.isFileLogEnabled()) {
            debugLogFileToggle.setChecked(false);
        } else {
            debugLogFileToggle.setChecked(true);
        }

        // Same mapping as the clean_app_package branch: true labels the button "关闭应用礼包", false
        // "打开应用礼包".
        boolean appPresentState = SharedPrefsSettings.getInstance().getBoolean("SYNCINIT_APP_PRESENT_GET", true);
        if (appPresentState) {
            ((Button) findViewById(R.id.clean_app_package)).setText("关闭应用礼包");
        } else {
            ((Button) findViewById(R.id.clean_app_package)).setText("打开应用礼包");
        }
        // Same view as fakeChannelText above; this field is what the savefakechannel branch reads.
        fakeChannelEdit = findViewById(R.id.fakechannel);
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService may return null, hence the guard; the keyboard is hidden using the
        // channel edit's window token.
        if (manager != null) {//隐藏软键盘
            manager.hideSoftInputFromWindow(fakeChannelEdit.getWindowToken(), 0);
        }
        View testCastBtn = findViewById(R.id.test_cast_activity_entry);
        // castEntryClickListener is declared further down, but field initialisers run when the
        // instance is constructed, before onCreate, so it is already non-null here.
        testCastBtn.setOnClickListener(castEntryClickListener);

        //检测表格解析库是否已下载，未下载则预先下载
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the background executor. When the Excel parsing jar is not present yet,
                // it creates AlveVoInvoke.dexDir and starts a download of poidex.jar into it.
                if (!ExcelReadUtils.isPoidexJarDownloaded()) {
                    Log.i(TAG, "downloadJarIfNeed start: ");
                    File dir = new File(AlveVoInvoke.dexDir);
                    // mkdir creates only the last path level and returns false when the directory
                    // already exists; the result is not checked.
                    dir.mkdir();
                    PatchDownloader.startDownload("https://cdn.example/Android/pkg/poidex.jar", AlveVoInvoke.dexDir, "poidex.jar");
                }
            }
        });

    }

    View.OnClickListener castEntryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Bound only to test_cast_activity_entry, yet it rechecks the id, so attaching it to
            // any other view has no effect.
            if (view.getId() == R.id.test_cast_activity_entry) {
                Intent intent = new Intent(DebugActivity.this, TestCaseActivity.class);
                startActivity(intent);
            }
        }
    };

    public void testMoneyH5(View v) {
        HealthLoginManager.getInstance().checkAndLogin(this, new HealthLoginManager.LoginCallback() {
            @Override
            public void onResult(boolean ret) {
                // Runs only after HealthLoginManager reports a successful login; a failed login
                // does nothing.
                if (ret) {
                    String url;
                    // Non-release environments open the dev3 build of the mall page, release
                    // environments the public build.
                    if (!ConfigFacade.isReleaseEnv()) {
                        url = "https://static.example/webapp_scan/pointsMall/dev3/index.html#/clean/mall_detail";
                    } else {
                        url = "https://static.example/webapp_scan/pointsMall/public/index.html#/clean/mall_detail";
                    }
                    FileLog.logInfo(DebugActivity.this.toString(), "withdraw url " + url);

                    Bundle bundle = new Bundle();
                    // JavaScript is enabled and the more menu hidden for the opened page.
                    bundle.putBoolean("jsenabled", true);
                    bundle.putString("url", url);
                    bundle.putBoolean("show_more", false);
                    BelnoNorWebViewActivity.jumpToMe(DebugActivity.this, bundle);
                }
            }
        });
    }

    public ItemInfo getFileInfos(CloudFileInfo fileInfo) {
        // Copies CloudFileInfo into ItemInfo with fixed pairings: from to type, cosPath to cover,
        // fileSize to duration, uploadTime to createTime, sha to title, modifyTime to updateTime,
        // localPrefix to url, filename to id, prefix to subtitle, uniqueID to author. Readers must
        // use the same pairings, and fileInfo must be non-null.
        ItemInfo mItemTemp = new ItemInfo();

        mItemTemp.type = fileInfo.from;
        mItemTemp.cover = fileInfo.cosPath;
        mItemTemp.duration = fileInfo.fileSize;
        mItemTemp.createTime = fileInfo.uploadTime;
        mItemTemp.title = fileInfo.sha;
        mItemTemp.updateTime = fileInfo.modifyTime;
        mItemTemp.url = fileInfo.localPrefix;
        mItemTemp.id = fileInfo.filename;
        mItemTemp.subtitle = fileInfo.prefix;
        mItemTemp.author = fileInfo.uniqueID;

        return mItemTemp;
    }

    public void syvaTra(View v) {
        // Same target as the fix_start_btn branch.
        startActivity(new Intent(this, SyvaTraActivity.class));
    }

    public void protocol3(View v) {
        // Refreshes the local cloud file list and logs either the files, folders, total space and
        // used space, or the failure message.
        FileOperateRepo.getInstance().refreshLocal(new ListFilesCallback() {
            @Override public void onSuccess(@NonNull ArrayList<CloudFileInfo> fileList, @NonNull ArrayList<CloudFolderInfo> folderList,
                                            long totalSpace, long usedSpace) {
                Log.e(TAG, "getFileList: onSuccess:filelist:" + fileList + "\nfoldlist:" + folderList + "\ntotalSpace:" + totalSpace + "----usedSpace:" + usedSpace);
            }

            @Override public void onFail(String msg) {
                Log.e(TAG, "getFileList: onFail:" + msg);
            }
        });
    }

    public void protocol2(View v) {
    }

    public void protocol1(View v) {
        // Only logs when the fixed apk path is missing or is a directory; an existing file
        // triggers nothing further.
        if (!apkFile.exists() || apkFile.isDirectory()) {
            Log.e(TAG, "uplouadPrepare: file is no exist");
        }
    }

    public void protocol4(View v) {
    }

    public void protocol5(View v) {
    }

    public void jumpToShareSpace() {
        HashMap<String,String> extraParams = new HashMap<>();
        // Opens the "shareSpace/home" route through PageRouter with an empty parameter map and 0
        // as the last argument; the btn_jump_to_space_share branch calls this.
        PageRouter.openPageByUrl(DebugActivity.this, "shareSpace/home", extraParams, 0);
    }

    public void reddotq(View v) {
        SyncRecommendConfigStrategy2 strategy = ConfigStrategyFactory.getStrategy100016();
        // The factory may return null, so the config fetch only runs when a strategy exists.
        if (strategy != null) {
            strategy.getSyncRecommendConfig();
        }
    }

    public void reddot(View v) {
        // Calls toggleMainComponent on LauncherAliasManager with the application context, then
        // logs that the switch was sent.
        LauncherAliasManager.getInstance().toggleMainComponent(AppContext.context);
        FileLog.logInfo(TAG, "onCreate:  发送了测试切换");
    }

    public void onGetInstalledAppPermissionClick(View v){
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume runs first, then the scan animation restarts each time the screen comes
        // back.
        startScanAnim();
    }

    private void openAccessibilitySetting() {
        // Reports 31376 with false through SoftUseUploadController first, then asks
        // AccessibilityInstallLauncher to show its install dialog.
        SoftUseUploadController.reportCount(31376, false);
        AccessibilityInstallLauncher.launchInstallDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applied on every start, so changes to signParams between starts do not survive.
        // GoldManager receives continuousDays 7, patchDays 4, state 0 and the three fixed numbers
        // below.
        signParams.continuousDays = 7;
        signParams.patchDays = 4;
        signParams.reward = 100101;
        signParams.extraScore = 100102;
        signParams.maxDays = 100103;
        signParams.state = 0;

    }

    public void getDefaultSignState(View v) {
        // Despite the name, this only opens PrivacyDialogActivity and does not touch signParams.
        startActivity(new Intent(this, PrivacyDialogActivity.class));
    }

    public void getSignState(View v) {
        // Sends the shared signParams and logs only that a result came back.
        GoldManager.getSignState(signParams, new SignStateCallback() {
            @Override
            public void onSignState(int i, SignState signState) {
                FileLog.logInfo(DebugActivity.this.toString(), "onResult");
            }
        });
    }


    public void doSign(View v) {
        // Same pattern as getSignState, through doSign.
        GoldManager.doSign(signParams, new SignResultCallback() {
            @Override
            public void onSignResult(int i, SignResult signResult) {
                FileLog.logInfo(DebugActivity.this.toString(), "onResult");
            }
        });
    }

    public void doPatchSignIn(View v) {
        // Same pattern, through doPatchSignIn.
        GoldManager.doPatchSignIn(signParams, new SignResultCallback() {
            @Override
            public void onSignResult(int i, SignResult signResult) {
                FileLog.logInfo(DebugActivity.this.toString(), "onResult");
            }
        });
    }


    public void toNotification(View view) {
        // Opens the system settings page for one notification channel of this package; this
        // settings action exists from API 26.
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "CHANEL_DATA_CHANGE_REMINDER");
        startActivity(intent);
    }

    public void testJsApi(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "");
        // Opens BelnoNorWebViewActivity with a bundle holding only a url extra.
        BelnoNorWebViewActivity.jumpToMe(this, bundle);
    }

    private void loadConfigFile() {
        // Reads lines of the form key:value; a missing file leaves every field at its current
        // value.
        File f = new File(DebugFlags.FILE_PATH);
        if (!f.exists()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(f));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Keys are matched with contains and checked in a fixed order, and continue moves
                // to the next line once one key has matched.
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                if (line.contains(DebugFlags.KEY_DEBUG_SYNC_INIT)) {
                    // Only the exact text "true" sets a flag; anything else, including "TRUE",
                    // clears it.
                    debugSyncInit = "true".equals(line.split(":")[1]);
                    continue;
                }
                if (line.contains(DebugFlags.KEY_MIUI_VERSION)) {
                    debugMiuiVersion = "true".equals(line.split(":")[1]);
                    continue;
                }
                if (line.contains(DebugFlags.KEY_MODEL)) {
                    // The value is the text between the first and second colon, so "key:a:b"
                    // yields "a". With nothing after the colon, split returns one element and
                    // index 1 throws; the catch below then ends reading, leaving later lines
                    // unread.
                    model = line.split(":")[1];
                    continue;
                }
                if (line.contains(DebugFlags.KEY_MANUFACTURER)) {
                    manufacturer = line.split(":")[1];
                    continue;
                }
                if (line.contains(DebugFlags.KEY_SYNC_INIT_REFLOW)) {
                    syncInitReflow = "true".equals(line.split(":")[1]);
                    continue;
                }
            }
        } catch (Throwable t) {
            // Any failure, including that index error, is logged and not rethrown, so a malformed
            // file does not interrupt onCreate.
            FileLog.logError(TAG, t.toString());
        } finally {
            // The reader is closed whether reading finished or failed, and a close failure is
            // logged too.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    FileLog.logError(TAG, e.toString());
                }
            }
        }
    }

    private void saveConfigFile() {
        try {
            // Rebuilds the whole file from the fields and overwrites it, so it holds exactly five
            // lines in this order: sync-init, MIUI version, reflow, model, manufacturer.
            StringBuilder sb = new StringBuilder();
            // Booleans are written as true or false, matching the exact "true" comparison in
            // loadConfigFile.
            if (debugSyncInit) {
                sb.append(DebugFlags.KEY_DEBUG_SYNC_INIT+":true\n");
            } else {
                sb.append(DebugFlags.KEY_DEBUG_SYNC_INIT+":false\n");
            }
            if (debugMiuiVersion) {
                sb.append(DebugFlags.KEY_MIUI_VERSION+":true\n");
            } else {
                sb.append(DebugFlags.KEY_MIUI_VERSION+":false\n");
            }
            if (syncInitReflow) {
                sb.append(DebugFlags.KEY_SYNC_INIT_REFLOW+":true\n");
            } else {
                sb.append(DebugFlags.KEY_SYNC_INIT_REFLOW+":false\n");
            }
            // Null strings are written as empty, so default values produce lines that end right
            // after the colon.
            sb.append(DebugFlags.KEY_MODEL+":"+StringUtil.nullToEmpty(model)+"\n");
            sb.append(DebugFlags.KEY_MANUFACTURER+":"+StringUtil.nullToEmpty(manufacturer)+"\n");
            // getBytes uses the platform default charset; a failure is logged rather than thrown,
            // because this runs after every click.
            FileUtils.writeFileBytes(DebugFlags.FILE_PATH, sb.toString().getBytes());
        } catch (Throwable t) {
            FileLog.logError(TAG, t.toString());
        }
    }

    private void openWebViewUrl() {
        // The url is taken from the edit as typed; the page gets an empty title, JavaScript
        // enabled and the more menu hidden.
        String url = webViewUrlEdit.getText().toString();
        Bundle bundle = new Bundle();
        bundle.putString("title", "");
        bundle.putString("url", url);
        bundle.putBoolean("jsenabled", true);
        bundle.putBoolean("show_more", false);
        BelnoNorWebViewActivity.jumpToMe(this, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two request codes are handled independently, REQ_QLOGIN and 998; for the login code a
        // null intent returns at once.
        if (requestCode == REQ_QLOGIN) {
            if (data == null) {
                return;
            }
            try {
                // Passes a fresh login config and the returned intent to
                // QQLoginManager.wloginInstance; any result other than -1001 is logged, and
                // exceptions are printed.
                int ret = QQLoginManager.wloginInstance.a(QQLoginManager.createLoginConfig(), data);
                if (ret != -1001) {
                    FileLog.logError(TAG, "" + ret);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Result of the document-tree picker that startForRoot can open: access to the chosen tree
        // is kept across restarts and recorded in hasPermission.
        if (requestCode == 998) {
            if (data != null) {
                Log.e(TAG, "onActivityResult: 998:"+data.getData());
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // takePersistableUriPermission takes only the read and write bits, so the
                    // returned flags are masked down to those two; the call exists from API 19.
                    getContentResolver().takePersistableUriPermission(data.getData(), (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)));
                }
                hasPermission = true;
            } else {
                Log.e(TAG, "onActivityResult: 998:data null");
            }
        }
    }

    private void logEncryptedParam() {
        // Encodes a fixed string as UTF-8, encrypts it with EncryptTool's default key and
        // hex-encodes the ciphertext; getBytes("UTF-8") declares UnsupportedEncodingException,
        // which the catch covers.
        try {
            String originP = "activityname=birthdayScan";
            byte[] bytes = originP.getBytes("UTF-8");
            byte[] encryptedBytes = EncryptTool.encryptBytesWithDefaultKey(bytes);
            Md5Utils.toHex(encryptedBytes);
            FileLog.logInfo(TAG, "finalP");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkDecryptedParam() {
        // Runs hex decoding, default-key decryption and UTF-8 decoding in turn. It returns true
        // for a non-empty result; otherwise it reports the exit, falls back to jumpToMainUi and
        // returns false.
        String tmpStr = "";
        byte[] tmpBuf = Md5Utils.fromHex(tmpStr);
        // Concatenating a byte array logs its type and identity hash, not its contents.
        FileLog.logInfo(TAG, "bytes=" + tmpBuf);
        byte[] bytes = EncryptTool.decryptBytesWithDefaultKey(tmpBuf);
        FileLog.logInfo(TAG, "decrypted bytes=" + bytes);

        String param = "";
        try {
            param = new String(bytes, "UTF-8");
            FileLog.logInfo(TAG, "decrypted String=" + param);
        } catch (UnsupportedEncodingException e) {
            // Same fallback as an empty result: report the exit, jump to the main UI and return
            // false.
            e.printStackTrace();
            JumpStatReporter.reportExit();
            jumpToMainUi();
            return false;
        }

        if (TextUtils.isEmpty(param)) {
            JumpStatReporter.reportExit();
            jumpToMainUi();
            return false;
        }

        FileLog.logInfo(TAG, "param = " + param);
        return true;
    }

    void jumpToMainUi() {
        // onJumpToMainUi has an empty body in this class, so only the log line has an effect
        // unless a subclass overrides that hook.
        FileLog.logInfo(TAG, "defaultJumpToMainUI");
        onJumpToMainUi();
    }

    private void showLoadingDialog(String message) {
        // Builds a type-3 dialog with the given message and a no-op cancel listener and keeps it
        // in loadingDialog; a new call replaces the reference, so dismissLoadingDialog only
        // reaches the latest dialog.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setMessage(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // The null and isShowing checks mean a second call, or one before any dialog exists, does
        // nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void loginTest(View view) {
        Bundle bundle = new Bundle();
        // Starts the login flow with an empty bundle and a new FinishOkTaskAa as the follow-up
        // task.
        LoginHelper.getInstance().login(this, bundle, new FinishOkTaskAa());
    }

    /**
     * Empty hook called by jumpToMainUi.
     */
    void onJumpToMainUi() {

    }

    public void getallnum(View view) {
    }

    public void getshownum(View view) {
    }

    public void jumpSms(View view) {
    }

    public void jumptomainpage(View view) {
    }

    public void showFloatWindow(View view) {
    }

    public void pauseupload(View view) {
    }

    public void startupload(View view) {
    }

    public void vipCenter(View view) {
        // Jumps to the file_intelligence_arrange route with one parameter, then sends the
        // CONTACT_EXPORT tip event to the ActivityCallback service.
        Map<String,String> params = new HashMap<>();
        params.put("from", "");
        JumpRouter.jumpWithParams("file_intelligence_arrange", params, "", "");
        ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(TipType.CONTACT_EXPORT);

    }

    public void pmTest(View view) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // when the first lookup fails the second is skipped and only the trace is printed.
            getPackageManager().getPackageInfo("com.tencent.mm", 0);
            getPackageManager().getPackageInfo("com.tencent.weishi", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void img2File(View view) {
        String img = "";
        InputStream is = null;
        try {
            is = getResources().getAssets().open("20210309165747.png");
            // The buffer is sized by available() and filled by a single read call; its bytes are
            // then decrypted into a string with CodecUtils.
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            img = CodecUtils.decryptBytesToString(bytes);
        } catch (Exception e) {
            // Any read or decode failure leaves img empty, which skips the upload below.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Uploads only when decoding produced text, using the current account and 1 as the third
        // argument; the callback only logs.
        if (!TextUtils.isEmpty(img)) {
            Img2DocUploader.upload(AccountApiProvider.getAccount().getAccount(), img, 1, new Img2DocUploader.Callback() {
                @Override public void onResult(int retCode, int from, String docs) {
                    FileLog.logInfo(DebugActivity.this.toString(), "onResult");
                }
            });
        }
    }

    public void img2FileGuide(View view) {
        // Runs PushConditionHelper's call-log scan condition check.
        PushConditionHelper.runCallLogScanCondition();
    }

    public void vipCouponDialog(View v) {
    }

    public static String changeToUri(String path) {
        // Turns a path under external storage into a document URI string. It drops one trailing
        // slash, removes the "/storage/emulated/0/" prefix, deletes every remaining slash and
        // appends the result to a fixed tree URI. For "/storage/emulated/0/Android/data/" this
        // gives "Android/data", then "Androiddata", so the URI ends in
        // "/document/primary%3AAndroiddata". A null path throws on endsWith.
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String rootUri = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata";
        String SecondHalf = "/document/primary%3A";
        String result = path.replace("/storage/emulated/0/", "").replace("/", "");
        String full = rootUri + SecondHalf + result;

        return full;

    }

    public void wxmpIsFollow(View view) {


    }

    public void installAppPermissionCheck(View view) {
        // This local variable shadows the hasPermission field, so the check leaves the field
        // unchanged.
        boolean hasPermission = PermissionChecker.checkPermission("com.android.permission.GET_INSTALLED_APPS");
        ToastUtil.showToast("" + (hasPermission ? "" : ""), Toast.LENGTH_SHORT);
        //检查GET_INSTALLED_APPS权限
    }

    public void installAppPermissionRequest(View view) {
        // The request is built only when the permission is missing; both callbacks post a toast
        // through MainThread2.runOnMainThread.
        if (PermissionChecker.checkPermission("com.android.permission.GET_INSTALLED_APPS")) {
            ToastUtil.showToast("有权限，无需请求", Toast.LENGTH_SHORT);
        } else {
            new PermissionRequest.PermissionRequestBuilder()
                    .with(this)
                    .permissions("com.android.permission.GET_INSTALLED_APPS")
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast("", Toast.LENGTH_SHORT);
                                }
                            });
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast("", Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    })
                    .build().request();
        }
    }

    public static void startForRoot(Activity activity, int requestCode) {
        // Opens the system folder picker at the Android/data tree; the caller's onActivityResult
        // receives the chosen tree under the given requestCode.
        Uri rootUri = Uri
                .parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        String SecondHalf = "/document/primary%3A";
        String exHalf = Environment.getExternalStorageDirectory().getPath();
        String result = exHalf.replace("/storage/emulated/0/", "").replace("/", "");


        String full = changeToUri(Environment.getExternalStorageDirectory().getPath()) + SecondHalf + result;
        Uri.parse(full);
        // The initial location handed to the picker comes from rootUri through
        // DocumentFile.fromTreeUri.
        DocumentFile docrootUri = DocumentFile.fromTreeUri(activity, rootUri);
        Intent intent = new Intent(
                "android.intent.action.OPEN_DOCUMENT_TREE");

        // Read, write, persistable and prefix grants are requested together so the returned tree
        // can be kept with takePersistableUriPermission.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

        // "android.provider.extra.INITIAL_URI" is the key that DocumentsContract.EXTRA_INITIAL_URI
        // defines, asking the picker to open at that location.
        intent.putExtra(
                "android.provider.extra.INITIAL_URI", docrootUri.getUri());

        activity.startActivityForResult(intent, requestCode);
    }
}
