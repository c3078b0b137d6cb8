/*
 * Routes page requests coming from Flutter either to a FlutterBoost page or to a native Android
 * screen, and carries native results back to Flutter. openPage strips any query string and opens
 * registered Flutter paths in a new-engine Boost container. Otherwise it matches the full URL by
 * prefix against a fixed set of native destinations and returns true when a branch handles it.
 * Most native branches need the context to be a BoostFlutterActivity and check storage permission
 * before launching. Native screens answer either by finishing with a result extra
 * (flutterThenCallback) or by sending a selectedFileComplete event (selectedCallback).
 */
package com.tencent.belnonor.flutter;

import BelnoNorFile.FileInfo;
import BelnoNorFile.FileUpDownloadInfo;

import downloadsetting.HeadBindable;
import downloadsetting.NetworkSettings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import logincallback.CornerAdView;

import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.flutter_core.out.RCMDSdkUtil;
import com.tencent.flutter_core.service.news.MobileNewsHeader;
import com.tencent.flutter_core.service.news.NativeNewsHelper;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.newsv2.ui.servicenews.MobileNewLocalActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;
import com.tencent.belnonor.common.http.DataBindable;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.file.ui.cloudfiledetail.CloudFileDetailActivity;
import com.tencent.belnonor.file.ui.photos.PhotosSelectActivity;
import com.tencent.belnonor.file.ui.search.ui.SearchFileConverter;
import com.tencent.belnonor.file.ui.search.ui.SpaceCloudFileSelectedActivity;
import com.tencent.belnonor.file.ui.search.ui.SpaceLocalFileSelectedActivity;
import com.tencent.belnonor.file.ui.share.DownloadAndShareProcessActivity;
import com.tencent.belnonor.file_transfer.data.protocol.CloudFileInfo;
import com.tencent.belnonor.jumpcontroller.JumpController;
import proxy.core.ServiceLocator;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.StoragePermissionRequest;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseInfoUploader;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.PlatformUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account.AccountApiProvider;

import util.ListUtil;
import app.util4.MainThread2;

import transfertab.PerReqViewModel;

import login.AutoDetectViewModel;
import vipservice.VipRefundService;
import vippage.VipPageSource;
import fileconvert.FileInfoConverter;
import transfer.TransferManager;
import bratetec.AppContextHolder;

public class PageRouter {
    private static final String TAG = "PageRouter";
    /**
     * Shared static state read by handleJumpToTransfer when the download tab is opened;
     * setDownloadItems must fill it first. It stays set across calls until it is replaced.
     */
    static List<CloudFileInfo> downloadFileInfos;
    /**
     * Flutter routes opened in a Boost container, keyed by the URL path without its query string.
     * The value is the route actually handed to Boost; here every key maps to itself, so the path
     * is passed through unchanged. A path missing from this map falls through to the native prefix
     * checks in openPage.
     */
    public static final Map<String, String> flutterPageMap = new HashMap<String, String>() {{
        put("mobileNews/main", "mobileNews/main");
        put("mobileNews/detail", "mobileNews/detail");

        // share space flutter
        put("shareSpace/create", "shareSpace/create");
        put("shareSpace/detail", "shareSpace/detail");
        put("shareSpace/home", "shareSpace/home");
        put("shareSpace/folderDetail", "shareSpace/folderDetail");
        put("shareSpace/memberManage", "shareSpace/memberManage");
        put("shareSpace/search", "shareSpace/search");

        // contact share flutter
        put("contactShare/contactSharePage", "contactShare/contactSharePage");

        // contact collect flutter
        put("contactCollect/home", "contactCollect/home");
        put("contactCollect/cu", "contactCollect/cu");
        put("contactCollect/cuResult", "contactCollect/cuResult");
        put("contactCollect/detail", "contactCollect/detail");
        put("contactCollect/ownerInfoCU", "contactCollect/ownerInfoCU");
        put("contactCollect/contactListSelect", "contactCollect/contactListSelect");
        put("contactCollect/exportContactResult", "contactCollect/exportContactResult");
        put("contactCollect/search", "contactCollect/search");
        put("contactCollect/templateSelect", "contactCollect/templateSelect");
    }};

    /**
     * Entry point for callers holding a raw Map; the map is cast to the typed form and handled
     * exactly like openPage.
     */
    public static boolean openPageByUrl(Context context, String url, Map params, int requestCode) {
        return openPage(context, url, (Map<String, Object>) params, requestCode);
    }

    /**
     * Returns true when some branch launched a screen and false when nothing matched. It also
     * returns false when anything thrown directly inside the branches is caught by the outer
     * catch, such as a missing or mistyped param or a context that is not a BoostFlutterActivity.
     * Work that runs later in permission or screen callbacks is outside that catch.
     */
    public static boolean openPage(Context context, String url, Map<String, Object> params, int requestCode) {
        // Only the part before the first '?' is used for the Flutter map lookup, so
        // "shareSpace/detail?id=3" gives "shareSpace/detail". A URL without '?' is used whole. The
        // native branches below test the full url with startsWith, so query strings do not affect
        // them.
        String path = url.split("\\?")[0];
        Log.i(TAG, "openPageByUrl Url :" + url);
        Log.i(TAG, "openPageByUrl Path :" + path);

        try {
            if (flutterPageMap.containsKey(path)) {
                // A fresh engine and an opaque background are used for each Flutter page, with
                // params forwarded as the page arguments.
                Intent intent = BoostFlutterActivity.withNewEngine().url(flutterPageMap.get(path))
                        .params(params)
                        .backgroundMode(BoostFlutterActivity.BackgroundMode.opaque)
                        .build(context);

                // Only an Activity can start for a result, so requestCode is honoured only in that
                // case; a plain Context just starts the page and no result comes back.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
                return true;
            } else if (url.startsWith("mobileNewsDetail")) {
                String jumpUrl = (String) params.get("jumpUrl");
                String imageUrl = (String) params.get("imageUrl");
                String title = (String) params.get("title");
                try {
                    // Header parsing has its own try, so a missing or badly typed newsHeaderJson
                    // only skips setting the header and the web page still opens. The Integer
                    // casts expect boxed ints in the map.
                    HashMap headerData = (HashMap) params.get("newsHeaderJson");
                    MobileNewsHeader header = new MobileNewsHeader();
                    header.categoryId = (Integer) headerData.get("categoryId");
                    header.itemEventReportContext = (String) headerData.get("itemEventReportContext");
                    header.itemType = (Integer) headerData.get("itemType");
                    header.itemId = (String) headerData.get("itemId");
                    NativeNewsHelper.setHeader(header);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The article is shown in the in-app web view; jumpUrl is used both as the page to
                // load and as the share link. safeString is applied to each value taken from
                // params before it goes into the bundle.
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_FROM_FLUTTER", true);
                bundle.putBoolean("KEY_STATUSBAR_USE_DARK_MODE", true);
                bundle.putString("url", PlatformUtil.safeString(jumpUrl));
                bundle.putInt("KEY_STATUSBAR_COLOR", R.color.syncinit_result_orange_title);
                bundle.putString("KEY_FLUTTER_SHARE_URL", PlatformUtil.safeString(jumpUrl));
                bundle.putString("KEY_FLUTTER_SHARE_IMAGE_URL", PlatformUtil.safeString(imageUrl));
                bundle.putString("KEY_FLUTTER_SHARE_TITLE", PlatformUtil.safeString(title));
                try {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        // With an Activity the web view starts for a result under requestCode;
                        // otherwise it is started plainly.
                        BelnoNorWebViewActivity.jumpToMeForResult(activity, requestCode, bundle);
                    } else {
                        BelnoNorWebViewActivity.jumpToMe(context, bundle);
                    }
                    // Usage upload and the recommendation report run only after the launch call
                    // returns without throwing. A failure in either is swallowed and the branch
                    // still returns true.
                    SoftUseInfoUploader.upload();
                    RCMDSdkUtil.getInstance().doReport();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            } else if (url.startsWith("mobileNewsSkill")) {
                context.startActivity(new Intent(context, MobileNewLocalActivity.class));
                return true;
            } else if (url.startsWith("fileManage/loginPage")) {
                AccountApiProvider.getAccount().isLogined();
                // The context is cast to BoostFlutterActivity, which login needs. When login
                // completes, the callback finishes the still-live activity with an empty result
                // map so the Flutter side is resumed with RESULT_OK.
                AutoDetectViewModel.getInstance().startLogin((BoostFlutterActivity) context, requestCode, new CornerAdView() {
                    @Override
                    public void run(Activity activity) {
                        if (null != activity && !activity.isFinishing()) {
                            flutterThenCallback(activity, new HashMap<>());
                        }
                    }
                });
                return true;
            } else if (url.startsWith("fileManage/fileDetail")) {
                handleOpenFileDetail(context, params, requestCode);
                return true;
            } else if (url.startsWith("fileManage/selectLocal")) {
                handleSelectedLocal(context, requestCode);
                return true;
            } else if (url.startsWith("fileManage/selectCloud")) {
                // The cloud picker returns its selection as a list of integer lists, which goes
                // back to Flutter as the "fileInfos" entry of a selectedFileComplete event.
                SpaceCloudFileSelectedActivity.start((BoostFlutterActivity) context, requestCode, new SpaceCloudFileSelectedActivity.SelectCallback() {
                    @Override
                    public void onSelected(Activity activity, List<List<Integer>> items, List<FileInfo> fileInfos) {
                        Map result = new HashMap();
                        result.put("fileInfos", items);
                        selectedCallback(activity, result);
                    }
                });

                return true;
            } else if (url.startsWith("fileManage/transferPage")) {
                // tabIndex is unboxed from params, so a missing value throws and openPage returns
                // false. Only the download tab goes through permission checks and starts the
                // queued downloads before the transfer page opens.
                int tabIndex = (int) params.get("tabIndex");
                if (tabIndex == PerReqViewModel.DOWNLOAD_TAB) {
                    handleJumpToTransfer(context, tabIndex, requestCode);
                } else {
                    jumpToTransfer(context, tabIndex, requestCode);
                }
                return true;
            } else if (url.startsWith("common/wechatApp")) {
                // 不在此处理，返回 false

            } else if (url.startsWith("common/webView")) {
                // Opens an arbitrary web address from params in the in-app web view with no result
                // code.
                String webUrl = (String) params.get("webUrl");
                Bundle bundle = new Bundle();
                bundle.putString("url", webUrl);
                BelnoNorWebViewActivity.jumpToMe(context, bundle);
                return true;

            } else if (url.startsWith("common/vipPage")) {
                // The VIP page service is resolved through the service locator and opened with the
                // share-space source, so the result arrives under requestCode on the Boost
                // activity.
                ServiceLocator.getInstance()
                        .getService(VipRefundService.class)
                        .openVipPage((BoostFlutterActivity) context, requestCode, VipPageSource.SHARE_SPACE);

                return true;
            } else if (url.startsWith("fileManage/downloadAndSharePage")) {
                handleDownloadBeforeShare(params, context, requestCode);
                return true;
            } else if (url.startsWith("fileManage/localPhotosSelectPage")) {
                handleSelectedLocalPhotos(context, requestCode);
                return true;
            } else if (url.startsWith("common/localContactPreview")) {
                // These two entries leave Flutter for native features through JumpController,
                // keyed by the entry type string.
                handleNativeEntryJump("local_contact_preview");
                return true;
            } else if (url.startsWith("common/mergeContact")) {
                handleNativeEntryJump("merge_contact");
                return true;
            }
        } catch (Throwable tr) {

        }
        return false;
    }

    /**
     * Passes only the entry type; the remaining jump arguments are empty or null.
     */
    private static void handleNativeEntryJump(String nativeEntryType) {
        JumpController.jump(nativeEntryType, "", null, null);
    }

    /**
     * The check uses the application context; -1 is PermissionChecker.PERMISSION_DENIED. When read
     * access is missing, both read and write storage are requested. Granting leads to the same
     * download-and-share launch as the already-granted path. Denial shows a toast on the main
     * thread, since the callback thread is not guaranteed.
     */
    public static void handleDownloadBeforeShare(@NonNull final
                                                 Map params, @NonNull final Context context, @NonNull final int requestCode) {
        if (androidx.core.content.PermissionChecker.checkSelfPermission(AppContextHolder.context, Manifest.permission.READ_EXTERNAL_STORAGE) == -1) {
            Log.i(TAG, "showDialog: ");
            (new PermissionRequest.PermissionRequestBuilder())
                    .with((BoostFlutterActivity) context)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationaleTips("本地分享功能需要开启存储权限后使用")
                    .rationaleFloatTips("本地分享功能需要开启存储权限后使用")
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            openDownloadBeforeShareLocalFile(params, context, requestCode);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            Logger.i("TAG", "onDenied    " + deniedPermission);
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AppContextHolder.context,
                                            R.string.cannot_use_without_permission,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }).build().request();
        } else {
            openDownloadBeforeShareLocalFile(params, context, requestCode);
        }
    }


    /**
     * Must be called before the Flutter side opens the download tab of the transfer page,
     * otherwise no downloads are started there.
     */
    public static void setDownloadItems(List<CloudFileInfo> downloadItems) {
        downloadFileInfos = downloadItems;
    }

    /*获得存储权限后先下载文件，再打开传输页*/
    private static void handleJumpToTransfer(Context context, int tabIndex, int requestCode) {
        // Once permission is present, a non-empty downloadFileInfos is handed to TransferManager
        // before the transfer page opens. The permission-callback path and the already-granted
        // path below perform the same steps.
        if (androidx.core.content.PermissionChecker.checkSelfPermission(AppContextHolder.context, Manifest.permission.READ_EXTERNAL_STORAGE) == -1) {
            Log.i(TAG, "showDialog: ");
            (new PermissionRequest.PermissionRequestBuilder())
                    .with((BoostFlutterActivity) context)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationaleTips("下载共享文件需要开启存储权限")
                    .rationaleFloatTips("下载共享文件需要开启存储权限")
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            if (!ListUtil.isEmpty(downloadFileInfos)) {
                                // When the download mode is wifi-only and the device is not on
                                // Wi-Fi, the files are only added as tasks. In every other case
                                // startDownload runs with state UNKNOWN.
                                if (NetworkSettings.getInstance().getDownloadMode() == HeadBindable.onlyWifi.toInt()
                                        && NetworkUtil.getNetworkType() != DataBindable.WIFI) {
                                    TransferManager.getInstance().addTasks(downloadFileInfos);
                                } else {
                                    TransferManager.getInstance().startDownload(downloadFileInfos,
                                            TransferState.UNKNOWN, false);
                                }
                            }
                            // The transfer page opens even when there was nothing to download.
                            jumpToTransfer(context, tabIndex, requestCode);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            Logger.i("TAG", "onDenied    " + deniedPermission);
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AppContextHolder.context,
                                            R.string.cannot_use_without_permission,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }).build().request();
        } else {
            if (!ListUtil.isEmpty(downloadFileInfos)) {
                if (NetworkSettings.getInstance().getDownloadMode() == HeadBindable.onlyWifi.toInt()
                        && NetworkUtil.getNetworkType() != DataBindable.WIFI) {
                    TransferManager.getInstance().addTasks(downloadFileInfos);
                } else {
                    TransferManager.getInstance().startDownload(downloadFileInfos,
                            TransferState.UNKNOWN, false);
                }
            }
            // Same sequence as the granted-permission callback above, run at once because read
            // access is already held.
            jumpToTransfer(context, tabIndex, requestCode);
        }
    }

    private static void jumpToTransfer(Context context, int tabIndex, int requestCode) {
        // The transfer center is opened for a result; when it finishes, its data map goes back to
        // Flutter as the activity result.
        FileTransferCenterActivity.startFromFlutterSelected((BoostFlutterActivity) context, tabIndex, requestCode, new FileTransferCenterActivity.FinishCallback() {
            @Override
            public void onFinishCall(Activity activity, Map data) {
                flutterThenCallback(activity, data);
            }
        });
    }

    public static void handleSelectedLocalPhotos(Context context, int requestCode) {
        // Unlike the other pickers, only read access is checked and requested here, and a denial
        // does nothing, so the photo picker simply never opens.
        final boolean result = androidx.core.content.PermissionChecker.PERMISSION_DENIED == androidx.core.content.PermissionChecker.checkSelfPermission(AppContextHolder.context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result) {
            (new PermissionRequest.PermissionRequestBuilder())
                    .with((BoostFlutterActivity) context)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            // The chosen photos come back as integer lists and are sent to Flutter
                            // as "fileInfos" through a selectedFileComplete event, which also
                            // closes the picker.
                            PhotosSelectActivity.start((BoostFlutterActivity) context, requestCode, new PhotosSelectActivity.UploadCallback() {
                                @Override
                                public void onUpload(Activity activity, List<List<Integer>> items) {
                                    Map result = new HashMap();
                                    result.put("fileInfos", items);
                                    selectedCallback(activity, result);
                                }
                            });
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {

                        }
                    })
                    .rationaleTips(R.string.gallery_permission_title)
                    .rationaleFloatTips(R.string.gallery_permission_title)
                    .permissionDetailRationale(
                            new int[]{
                                    R.string.str_default_permission_rationale,
                                    R.string.str_default_permission_rationale,
                                    R.string.str_default_permission_rationale
                            })
                    .build()
                    .request();
        } else {
            // Permission is already held, so the picker opens directly with the same result
            // handling as the granted path.
            PhotosSelectActivity.start((BoostFlutterActivity)  context, requestCode, new PhotosSelectActivity.UploadCallback() {
                @Override
                public void onUpload(Activity activity, List<List<Integer>> items) {
                    Map result = new HashMap();
                    result.put("fileInfos", items);
                    selectedCallback(activity, result);
                }
            });
        }
    }

    public static void handleSelectedLocal(@NonNull final Context context, @NonNull final int requestCode) {
        // One callback is given both to the builder and to StoragePermissionRequest, so whichever
        // of them reports the outcome ends in the same open-or-toast handling.
        PermissionRequest.IPermissionRequestCallback callback = new PermissionRequest.IPermissionRequestCallback() {
            @Override
            public void onAllowed() {
                openSelectedLocalFile(context, requestCode);
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                Logger.i("TAG", "onDenied    " + deniedPermission);
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppContextHolder.context,
                                R.string.cannot_use_without_permission,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        PermissionRequest.PermissionRequestBuilder permissionRequestBuilder =
                new PermissionRequest.PermissionRequestBuilder()
                        .with((BoostFlutterActivity) context)
                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .rationaleTips(R.string.str_permission_guide_file_upload_share)
                        .rationaleFloatTips(R.string.str_permission_guide_file_upload_share)
                        .callback(callback);

        // The actual request is driven by StoragePermissionRequest.Request, which is given the
        // prepared builder and the Boost activity.
        StoragePermissionRequest storagePermissionRequest = new StoragePermissionRequest();
        storagePermissionRequest
                .setPermissionRequestBuilder(permissionRequestBuilder)
                .callback(callback)
                .Request((BoostFlutterActivity) context);
    }

    private static void openDownloadBeforeShareLocalFile(Map params, @NonNull final
    Context context, @NonNull final int requestCode) {
        // Each entry of "fileInfos" is a list describing one file. It is converted to a
        // FileUpDownloadInfo and then to a CloudFileInfo, keeping the input order, so two entries
        // produce two cloud files. A missing "fileInfos" throws here.
        List items = (List) params.get("fileInfos");
        ArrayList<CloudFileInfo> cloudFiles = new ArrayList<>();
        for (Object item : items) {
            FileUpDownloadInfo fileInfo = SearchFileConverter.toFileUpDownloadInfo((List) item);
            cloudFiles.add(FileInfoConverter.toCloudFileInfo(fileInfo));
        }

        // The converted files are handed to the download-and-share screen, which reports back
        // under requestCode.
        DownloadAndShareProcessActivity.startDownloadForResult((BoostFlutterActivity) context, requestCode, 6, cloudFiles);

    }

    private static void openSelectedLocalFile(@NonNull final Context context, @NonNull final int requestCode) {
        // Selected local files come back as integer lists and are forwarded to Flutter through
        // selectedCallback under "fileInfos".
        SpaceLocalFileSelectedActivity.start((BoostFlutterActivity) context, requestCode, new SpaceLocalFileSelectedActivity.UploadCallback() {
            @Override
            public void onUpload(Activity activity, List<List<Integer>> items) {
                Map result = new HashMap();
                result.put("fileInfos", items);
                selectedCallback(activity, result);
            }
        });

    }

    public static void handleOpenFileDetail(@NonNull final Context context, Map<String,
            Object> params, int requestCode) {
        // Params are read and converted before any permission request, so a missing "fileInfo" or
        // "barItemOption" throws immediately instead of after the user grants access. Both values
        // are captured for the callback.
        List fileInfoData = (List) params.get("fileInfo");
        int barItemOption = (int) params.get("barItemOption");
        FileUpDownloadInfo fileUpDownloadInfo = SearchFileConverter.toFileUpDownloadInfo(fileInfoData);
        Log.i(TAG, "showDialog: ");
        // Granting opens the detail screen; denying shows a toast on the main thread.
        PermissionRequest.IPermissionRequestCallback callback = new PermissionRequest.IPermissionRequestCallback() {
            @Override
            public void onAllowed() {
                jumpToDetail(context, requestCode, fileUpDownloadInfo, barItemOption);
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                Logger.i("TAG", "onDenied    " + deniedPermission);
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppContextHolder.context,
                                R.string.cannot_use_without_permission,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        PermissionRequest.PermissionRequestBuilder permissionRequestBuilder =
                new PermissionRequest.PermissionRequestBuilder()
                        .with((BoostFlutterActivity) context)
                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .rationaleTips(R.string.str_permission_guide_file_upload_share)
                        .rationaleFloatTips(R.string.str_permission_guide_file_upload_share)
                        .callback(callback);

        StoragePermissionRequest storagePermissionRequest = new StoragePermissionRequest();
        storagePermissionRequest
                .setPermissionRequestBuilder(permissionRequestBuilder)
                .callback(callback)
                .Request((BoostFlutterActivity) context);
    }

    public static void jumpToDetail(Context context, int requestCode, FileUpDownloadInfo fileUpDownloadInfo, int barItemOption) {
        // The detail screen takes a CloudFileInfo built from the converted file info, plus the bar
        // option and request code. Its two finish variants both return RESULT_OK to Flutter: with
        // a type the map holds "barItemOption" set to that type, and without one the map is empty.
        CloudFileDetailActivity.startFromShareSpace((BoostFlutterActivity) context, FileInfoConverter.toCloudFileInfo(fileUpDownloadInfo), barItemOption, requestCode, new CloudFileDetailActivity.FinishCallback() {
            @Override
            public void onFinish(Activity activity, int type) {
                Map result = new HashMap();
                result.put("barItemOption", type);
                flutterThenCallback(activity, result);
            }

            @Override
            public void onFinish(Activity activity) {
                flutterThenCallback(activity, new HashMap());
            }
        });
    }


    /**
     * Delivers data as a selectedFileComplete event on the FlutterBoost channel rather than as an
     * activity result. The event is sent before the native screen is finished.
     */
    public static void selectedCallback(Activity activity, Map data) {
        FlutterBoost.instance().channel().sendEvent("selectedFileComplete", data);
        activity.finish();
    }

    /**
     * The map travels as the "_flutter_result_" extra, which requires it to be Serializable; the
     * HashMaps built in this class are. setResult must come before finish so that this result is
     * the one delivered for the request code.
     */
    public static void flutterThenCallback(Activity activity, Map data) {
        Intent result = new Intent();
        result.putExtra("_flutter_result_", (Serializable) data);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
