/*
 * Routes page requests from Flutter either to a new Flutter container or to a native Android
 * screen. openPage removes any query string and looks the path up in flutterPageMap. If that
 * fails, it tests the full url against RouterConfig's local prefixes in a fixed order and hands
 * off to a handler. Several handlers check read storage access first, request it when missing, and
 * cast the context to BoostFlutterActivity. Results go back either as an activity result through
 * flutterThenCallback or as a selectedFileComplete channel event through selectedCallback.
 * setDownloadItems must run before an image-tab transfer route for any download to start.
 */
package com.tencent.belnonor.flutter.router;

import callback.ActivityCallback;
import login.LoginHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import app.AppContext;
import app.bridge.TaskScheduler;
import app.cloud.model.ItemDetail;
import app.cloud.model.ItemInfo;
import app.filesearch.NetworkPolicy;
import app.filesearch.TransferDialogManager;
import app.service.ServiceRegistry;
import app.share.ShareTypes;
import app.util4.CollectionUtils;
import app.util4.MainThread2;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.newsv2.ui.servicenews.MobileNewLocalActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.file.ui.cloudfiledetail.CloudFileDetailActivity;
import com.tencent.belnonor.file.ui.photos.PhotosSelectActivity;
import com.tencent.belnonor.file.ui.search.ui.PrileLiaConverter;
import com.tencent.belnonor.file.ui.search.ui.SpaceCloudFileSelectedActivity;
import com.tencent.belnonor.file.ui.search.ui.SpaceLocalFileSelectedActivity;
import com.tencent.belnonor.file.ui.share.DownloadAndShareProcessActivity;
import com.tencent.belnonor.flutter.service.news.MobileNewsHeader;
import com.tencent.belnonor.flutter.service.news.NativeNewsHelper;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import download.FileDownloadCenter;

import file.localpath.LocalFileFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import account.AccountApiProvider;

import storage.TipType;

import static com.tencent.belnonor.flutter.router.RouterConfig.*;

/**
 * <p>
 * 页面路由
 */

public class PageRouter {
    private static final String TAG = "PageRouter";
    /**
     * Set only through setDownloadItems and read only by handleJumpToTransfer; it stays null until
     * setDownloadItems is called.
     */
    static List<CloudFileInfo> downloadFileInfos;

    /**
     * Keys are the route names that open in a Flutter container, and each maps to itself, so
     * BoostFlutterActivity.url receives the same string. Lookup is exact on the path with the
     * query removed, e.g. "shareSpace/home?id=3" becomes "shareSpace/home" and matches.
     */
    public static final Map<String, String> flutterPageMap = new HashMap<String, String>() {
        {
            put(FLUTTER_PAGE_MAIN_MOBILE_NEWS, FLUTTER_PAGE_MAIN_MOBILE_NEWS);
            put(FLUTTER_PAGE_MOBILE_NEWS_DETAIL, FLUTTER_PAGE_MOBILE_NEWS_DETAIL);
            put(FLUTTER_PAGE_SHARE_SPACE_CREATE, FLUTTER_PAGE_SHARE_SPACE_CREATE);
            put(FLUTTER_PAGE_SHARE_SPACE_DETAIL, FLUTTER_PAGE_SHARE_SPACE_DETAIL);
            put(FLUTTER_PAGE_SHARE_SPACE_HOME, FLUTTER_PAGE_SHARE_SPACE_HOME);
            put(FLUTTER_PAGE_SHARE_SPACE_FOLDER_DETAIL, FLUTTER_PAGE_SHARE_SPACE_FOLDER_DETAIL);
            put(FLUTTER_PAGE_SHARE_SPACE_MEMBER_MANAGE, FLUTTER_PAGE_SHARE_SPACE_MEMBER_MANAGE);
            put(FLUTTER_PAGE_SHARE_SPACE_SEARCH, FLUTTER_PAGE_SHARE_SPACE_SEARCH);
        }
    };

    /**
     * Takes a raw Map and forwards it unchanged, so both entry points route the same way.
     */
    public static boolean openPageByUrl(Context context, String url, Map params, int requestCode) {
        return openPage(context, url, params, requestCode);
    }

    /**
     * Returns true for each recognised route, including the web view route when launching it
     * throws. Returns false for the WeChat route, for an unknown url, and when anything inside
     * throws, because every Throwable is swallowed by the outer catch. The Flutter map is matched
     * on the path before '?', while every local route uses startsWith on the full url.
     */
    public static boolean openPage(Context context, String url, Map<String, Object> params, int requestCode) {
        // Splitting on the regex \? keeps the text before the first '?', and a url with no '?'
        // yields itself. This runs before the try block, so a null url throws out of openPage
        // instead of returning false.
        final String path = url.split("\\?")[0];
        Log.i(TAG, "openPageByUrl Url :" + url);
        Log.i(TAG, "openPageByUrl Path :" + path);
        try {
            // For example, "mobileNews/detail?id=1" opens the Flutter page here, while
            // "mobileNewsDetail?id=1" misses the map and reaches the web view branch below.
            if (flutterPageMap.containsKey(path)) {
                //跳转Flutter容器
                Intent intent = BoostFlutterActivity
                        .withNewEngine()
                        .url(flutterPageMap.get(path))
                        .params(params)
                        .backgroundMode(BoostFlutterActivity.BackgroundMode.opaque)
                        .build(context);
                // Only an Activity can receive a result, so requestCode has an effect only in this
                // case; from any other context the page starts without one.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
                return true;
            } else if (url.startsWith(LOCAL_PAGE_MOBILE_LOCAL_WEBVIEW)) {
                // Missing keys give null, and nullToEmpty turns those into empty strings in the
                // bundle below. A null params map throws here, so the outer catch makes the route
                // return false.
                final String jumpUrl = (String) params.get("jumpUrl");
                final String imageUrl = (String) params.get("imageUrl");
                final String title = (String) params.get("title");
                try {
                    // Header parsing has its own catch. A missing newsHeaderJson, or a field of an
                    // unexpected type, throws and is only printed, so the web view still opens
                    // without a new header being set.
                    HashMap newsHeaderJson = (HashMap) params.get("newsHeaderJson");
                    MobileNewsHeader newsHeader = new MobileNewsHeader();
                    newsHeader.categoryId = (Integer) newsHeaderJson.get("categoryId");
                    newsHeader.itemEventReportContext = (String) newsHeaderJson.get("itemEventReportContext");
                    newsHeader.itemType = (Integer) newsHeaderJson.get("itemType");
                    newsHeader.itemId = (String) newsHeaderJson.get("itemId");
                    NativeNewsHelper.setHeader(newsHeader);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_FROM_FLUTTER", true);
                bundle.putBoolean("KEY_STATUSBAR_USE_DARK_MODE", true);
                // The same jumpUrl is both the page that loads and the url offered for sharing.
                bundle.putString("url", StringUtil.nullToEmpty(jumpUrl));
                bundle.putInt("KEY_STATUSBAR_COLOR", R.color.syncinit_result_orange_title);
                bundle.putString("KEY_FLUTTER_SHARE_URL", StringUtil.nullToEmpty(jumpUrl));
                bundle.putString("KEY_FLUTTER_SHARE_IMAGE_URL", StringUtil.nullToEmpty(imageUrl));
                bundle.putString("KEY_FLUTTER_SHARE_TITLE", StringUtil.nullToEmpty(title));

                try {
                    Intent intent = new Intent(context, BelnoNorWebViewActivity.class);
                    intent.putExtras(bundle);
                    // With CLEAR_TOP, if a BelnoNorWebViewActivity already sits in the target
                    // task, the activities above it are closed instead of a second copy being
                    // stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // With a non-Activity context the page starts without a result. The upload
                    // and scheduler below still run, and true is still returned.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.startActivityForResult(intent, requestCode);
                    } else {
                        context.startActivity(intent);
                    }

                    // Runs only after the start call returned without throwing. Any exception from
                    // the start, the upload or the scheduler ends in the catch below, and the
                    // route still returns true.
                    SoftUseUploadManager.uploadImmediately();

                    TaskScheduler.getInstance().start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith(LOCAL_PAGE_MOBILE_MANAGER_MOBILE)) {
                //跳转移动资讯专场

                final Intent intent = new Intent(context, MobileNewLocalActivity.class);
                // Started without a result even from an Activity, so this route ignores
                // requestCode and params.
                context.startActivity(intent);
                return true;
            } else if (url.startsWith(LOCAL_PAGE_LOGIN_PAGE)) {

                AccountApiProvider.getAccount().isLogined();
                // Any context other than a BoostFlutterActivity throws ClassCastException here,
                // which the outer catch turns into a false return. After login, the callback
                // returns an empty result map to Flutter and closes the given activity, unless it
                // is null or already finishing.
                LoginHelper.getInstance().login((BoostFlutterActivity) context, requestCode, new ActivityCallback() {
                    @Override
                    public void run(Activity activity) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        flutterThenCallback(activity, new HashMap<>());
                    }
                });
                return true;

            } else if (url.startsWith(LOCAL_PAGE_FILE_DETAIL)) {
                handleOpenFileDetail(context, params, requestCode);
                return true;
            } else if (url.startsWith(LOCAL_PAGE_FILE_SELECTED_LOCAL)) {
                handleSelectedLocal(context, requestCode);
                return true;
            } else if (url.startsWith(LOCAL_PAGE_FILE_SELECTED_CLOUD)) {
                // The picked files arrive as lists of integers. They go back to Flutter as
                // fileInfos through the selectedFileComplete event, not as an activity result.
                SpaceCloudFileSelectedActivity.start((BoostFlutterActivity) context, requestCode, new SpaceCloudFileSelectedActivity.SelectedCallback() {
                    @Override
                    public void onSelected(Activity activity, List<List<Integer>> fileInfoList, List<ItemInfo> deleteList) {
                        Map args = new HashMap();
                        args.put("fileInfos", fileInfoList);
                        selectedCallback(activity, args);
                    }
                });
                return true;
            } else if (url.startsWith(LOCAL_PAGE_FILE_TRANSDER_PAGE)) {
                // Casting to int unboxes the value, so a missing tabIndex throws and the route
                // returns false. Only the image tab goes through the permission check and the
                // stored downloads; for example, any other index opens the transfer page directly.
                final int tabIndex = (int) params.get("tabIndex");
                if (tabIndex == ShareTypes.typeImage) {
                    handleJumpToTransfer(context, tabIndex, requestCode);
                } else {
                    jumpToTransfer(context, tabIndex, requestCode);
                }

                return true;
            } else if (url.startsWith(LOCAL_PAGE_WECHAT_APP)) {
                // Recognised but not handled: returns false, the same answer as an unknown url.
                return false;
            } else if (url.startsWith(LOCAL_COMMON_WWB_VIEW)) {
                // Only webUrl is read. A missing value puts a null url in the bundle, whereas the
                // news route turns it into an empty string.
                final String webUrl = (String) params.get("webUrl");
                Bundle bundle = new Bundle();
                bundle.putString("url", webUrl);
                BelnoNorWebViewActivity.jumpToMe(context, bundle);
                return true;
            } else if (url.startsWith(LOCAL_VIP_PAGE)) {
                // Fully qualified because a different ActivityCallback is imported. Fetches the
                // registered service and passes SHARE_SPACE as the tip type with this route's
                // requestCode.
                app.activity.ActivityCallback launcher = ServiceRegistry.getInstance().getService(app.activity.ActivityCallback.class);
                launcher.onPermissionResult((BoostFlutterActivity) context, requestCode, TipType.SHARE_SPACE);
                return true;
            } else if (url.startsWith(LOCAL_DOWNLOAD_PAGE_BEFORE_SHARE)) {
                //下载后分享
                handleDownloadBeforeShare(params, context, requestCode);

                return true;
            } else if (url.startsWith(LOCAL_PHOTOS_SELECT_PAGE)) {
                handleSelectedLocalPhotos(context, requestCode);
                return true;
            }
        } catch (Throwable e) {
        }
        // Reached for an unmatched url or after any Throwable above.
        return false;
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, using the application context, but both read and
     * write access are requested when it is missing. Once access is held, whether now or after the
     * request, the listed files are converted and the share download page starts. On denial a
     * toast is posted and nothing opens.
     */
    public static void handleDownloadBeforeShare(final Map params, final Context context, final int requestCode) {
        // 检测有无权限
        if (PermissionChecker.checkSelfPermission(AppContext.context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_DENIED) {
            Log.i(TAG, "showDialog: ");
            new PermissionRequest.PermissionRequestBuilder()
                    .with((BoostFlutterActivity) context)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .rationaleTips("本地分享功能需要开启存储权限后使用")
                    .callback(new PermissionRequest.IPermissionRequestCallback() {

                        @Override
                        public void onAllowed() {
                            openDownloadBeforeShareLocalFile(params, context, requestCode);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            FileLog.logInfo("TAG", "onDenied    " + deniedPermissions);
                            // The toast is posted to the main thread, so it appears on the UI
                            // thread whichever thread the denial callback runs on.
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AppContext.context, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    })
                    .build()
                    .request();

        } else {
            openDownloadBeforeShareLocalFile(params, context, requestCode);
        }
    }

    /**
     * Stores the caller's list by reference, not as a copy; the next image-tab transfer route acts
     * on it.
     */
    public static void setDownloadItems(List<CloudFileInfo> downloadInfos) {
        downloadFileInfos = downloadInfos;
    }

    /**
     * Downloads of the stored list start once read access is held, whether it was already
     * granted or had to be requested and was then granted.
     */
    private static void handleJumpToTransfer(final Context context, final int tabIndex, final int requestCode) {
        if (PermissionChecker.checkSelfPermission(AppContext.context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_DENIED) {
            Log.i(TAG, "showDialog: ");
            new PermissionRequest.PermissionRequestBuilder()
                    .with((BoostFlutterActivity) context)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .rationaleTips("下载共享文件需要开启存储权限")
                    .callback(new PermissionRequest.IPermissionRequestCallback() {

                        @Override
                        public void onAllowed() {
                            // Same decision as the already-granted branch below. For example,
                            // policy onlyWifi on mobile data only prepares the downloads, while
                            // onlyWifi on Wi-Fi or any other policy starts them at once. The
                            // transfer page opens even when there is nothing to download.
                            if (!CollectionUtils.isCollectionEmpty(downloadFileInfos)) {
                                if (TransferDialogManager.getInstance().getMobileNetworkPolicy() == NetworkPolicy.onlyWifi.toInt()) {
                                    if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                                        FileDownloadCenter.getInstance().prepareDownloads(downloadFileInfos);
                                    } else {
                                        FileDownloadCenter.getInstance().startDownload(downloadFileInfos, TransferState.UNKNOWN, false);
                                    }
                                } else {
                                    FileDownloadCenter.getInstance().startDownload(downloadFileInfos, TransferState.UNKNOWN, false);
                                }
                            }
                            jumpToTransfer(context, tabIndex, requestCode);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            FileLog.logInfo("TAG", "onDenied    " + deniedPermissions);
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AppContext.context, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    })
                    .build()
                    .request();
        } else {
            // With no stored list there is no download work, but the transfer page still opens.
            if (!CollectionUtils.isCollectionEmpty(downloadFileInfos)) {
                if (TransferDialogManager.getInstance().getMobileNetworkPolicy() == NetworkPolicy.onlyWifi.toInt()
                        && NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                    FileDownloadCenter.getInstance().prepareDownloads(downloadFileInfos);
                } else {
                    FileDownloadCenter.getInstance().startDownload(downloadFileInfos, TransferState.UNKNOWN, false);
                }
            }
            jumpToTransfer(context, tabIndex, requestCode);
        }
    }

    /**
     * Whatever args the transfer page reports on finishing become the Flutter result, and that
     * activity is closed. The context must be a BoostFlutterActivity.
     */
    private static void jumpToTransfer(Context context, int tabIndex, int requestCode) {
        FileTransferCenterActivity.startFromFlutterSelected((BoostFlutterActivity) context, tabIndex, requestCode, new FileTransferCenterActivity.FinishCallback() {
            @Override
            public void onFinishCall(Activity activity, Map args) {
                flutterThenCallback(activity, args);
            }
        });
    }

    /**
     * Unlike the other handlers, only read access is requested, and a denial shows no toast and
     * opens nothing. Both branches open the same photo picker and send the selection back as
     * fileInfos through the selectedFileComplete event.
     */
    public static void handleSelectedLocalPhotos(final Context context, final int requestCode) {
        if (PermissionChecker.checkSelfPermission(AppContext.context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_DENIED) {
            new PermissionRequest.PermissionRequestBuilder()
                    .with((BoostFlutterActivity) context).permissions(Manifest.permission.READ_EXTERNAL_STORAGE).callback(
                            new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {
                                    PhotosSelectActivity.start((BoostFlutterActivity) context, requestCode, new PhotosSelectActivity.OnUploadListener() {
                                        @Override
                                        public void onUpload(Activity activity, List<List<Integer>> selected) {
                                            Map args = new HashMap();
                                            args.put("fileInfos", selected);
                                            selectedCallback(activity, args);
                                        }
                                    });
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {

                                }
                            }
                    ).rationaleTips(R.string.gallery_permission_title)
                    .permissionDetailRationale(new int[]{R.string.str_default_permission_rationale,
                            R.string.str_default_permission_rationale,
                            R.string.str_default_permission_rationale})
                    .build()
                    .request();
        } else {
            PhotosSelectActivity.start((BoostFlutterActivity) context, requestCode, new PhotosSelectActivity.OnUploadListener() {
                @Override
                public void onUpload(Activity activity, List<List<Integer>> selected) {
                    Map args = new HashMap();
                    args.put("fileInfos", selected);
                    selectedCallback(activity, args);
                }
            });
        }
    }

    /**
     * Same permission pattern as handleDownloadBeforeShare. It ends in the local file picker,
     * whose choice goes back through the selectedFileComplete event.
     */
    public static void handleSelectedLocal(final Context context, final int requestCode) {
        // 检测有无权限
        if (PermissionChecker.checkSelfPermission(AppContext.context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_DENIED) {
            Log.i(TAG, "showDialog: ");
            new PermissionRequest.PermissionRequestBuilder()
                    .with((BoostFlutterActivity) context)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .rationaleTips("共享空间功能需要开启存储权限后使用")
                    .callback(new PermissionRequest.IPermissionRequestCallback() {

                        @Override
                        public void onAllowed() {
                            openSelectedLocalFile(context, requestCode);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            FileLog.logInfo("TAG", "onDenied    " + deniedPermissions);
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AppContext.context, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    })
                    .build()
                    .request();

        } else {
            openSelectedLocalFile(context, requestCode);
        }
    }

    /**
     * Each fileInfos entry is a List<Integer>, rebuilt into an ItemDetail and then a CloudFileInfo
     * in input order. A missing fileInfos throws. When reached straight from openPage, that is
     * caught there and the route returns false; a permission callback that runs after openPage has
     * returned is outside that catch.
     */
    private static void openDownloadBeforeShareLocalFile(Map params, final Context context, final int requestCode) {
        List fileInfos = (List) params.get("fileInfos");
        ArrayList<CloudFileInfo> list = new ArrayList<>();
        for (Iterator it = fileInfos.iterator(); it.hasNext(); ) {
            ItemDetail local = PrileLiaConverter.buildUStruct((List<Integer>) it.next());
            list.add(LocalFileFactory.toCloudFileInfo(local));
        }
        DownloadAndShareProcessActivity.startDownloadForResult((BoostFlutterActivity) context, requestCode, 6, list);
    }

    /**
     * The picked local files come back as lists of integers and are sent to Flutter as fileInfos;
     * selectedCallback then closes the picker activity.
     */
    private static void openSelectedLocalFile(final Context context, final int requestCode) {
        SpaceLocalFileSelectedActivity.start((BoostFlutterActivity) context, requestCode, new SpaceLocalFileSelectedActivity.UploadCallback() {
            @Override
            public void onUpload(Activity activity, List<List<Integer>> fileInfoList) {
                Map args = new HashMap();
                args.put("fileInfos", fileInfoList);
                selectedCallback(activity, args);
            }
        });
    }

    /**
     * The item is converted before the permission check, so both branches, including the deferred
     * callback, use the same ItemDetail. fileInfo must be in its integer-list form and
     * barItemOption must be present, since a missing barItemOption throws on unboxing.
     */
    public static void handleOpenFileDetail(Context context, Map<String, Object> params, final int requestCode) {
        List selectedUDPList = (List) params.get("fileInfo");
        final int barItemOption = (int) params.get("barItemOption");
        final ItemDetail fileUpDownloadInfo = PrileLiaConverter.buildUStruct(selectedUDPList);
        // 检测有无权限
        if (PermissionChecker.checkSelfPermission(AppContext.context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_DENIED) {
            Log.i(TAG, "showDialog: ");
            new PermissionRequest.PermissionRequestBuilder()
                    .with((BoostFlutterActivity) context)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .rationaleTips("共享空间功能需要开启存储权限后使用")
                    .callback(new PermissionRequest.IPermissionRequestCallback() {

                        @Override
                        public void onAllowed() {
                            jumpToDetail(context, requestCode, fileUpDownloadInfo, barItemOption);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            FileLog.logInfo("TAG", "onDenied    " + deniedPermissions);
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AppContext.context, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    })
                    .build()
                    .request();

        } else {
            jumpToDetail(context, requestCode, fileUpDownloadInfo, barItemOption);
        }
    }

    /**
     * Both finish paths return to Flutter through an activity result. The two-argument one adds
     * the barItemOption reported on finish, which may differ from the value passed in; the other
     * sends an empty map.
     */
    public static void jumpToDetail(Context context, int requestCode, ItemDetail fileUpDownloadInfo, int barItemOption) {
        CloudFileDetailActivity.startFromShareSpace((BoostFlutterActivity) context, LocalFileFactory.toCloudFileInfo(fileUpDownloadInfo), barItemOption, requestCode, new CloudFileDetailActivity.FinishListener() {
            @Override
            public void onFinish(Activity activity, int barItemOption) {
                Map args = new HashMap();
                args.put("barItemOption", barItemOption);
                flutterThenCallback(activity, args);
            }

            @Override
            public void onFinish(Activity activity) {
                flutterThenCallback(activity, new HashMap<>());
            }

        });
    }

    /**
     * Sends the result as a FlutterBoost channel event named selectedFileComplete, then finishes
     * the activity without setting any result itself.
     */
    public static void selectedCallback(Activity activity, Map args) {
        FlutterBoost.instance()
                .channel()
                .sendEvent("selectedFileComplete", args);
        activity.finish();
    }

    /**
     * Places args under the _flutter_result_ extra with RESULT_OK. The cast needs a Serializable
     * map; the maps built in this class are HashMaps.
     */
    public static void flutterThenCallback(Activity activity, Map args) {
        Intent it = new Intent();
        it.putExtra("_flutter_result_", (Serializable) args);
        activity.setResult(Activity.RESULT_OK, it);
        activity.finish();
    }
}
