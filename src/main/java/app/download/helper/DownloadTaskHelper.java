/*
 * Starts downloads by converting SoftItems into DownloadItems and handing them to DownloadCenter.
 * It can also test a channel string for a set of substrings, and retry failed visible tasks after
 * a permission check on a background thread. Storage exceptions from DownloadCenter reach callers
 * of addDownloadTasks, but during a retry they are only printed.
 */
package app.download.helper;

import android.Manifest;
import android.os.Build;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import executor.BackgroundExecutor;
import app.AppContext;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskHelper {
    public static void addDownloadTasks(List<SoftItem> softItemList, boolean allowNonWifi, ObterelEntryScene scene) throws StorageUnavailableException, InsufficientSpaceException {
        // Null or empty input returns before any network check or toast.
        if (softItemList == null || softItemList.isEmpty()) {
            return;
        }
        List<DownloadItem> downloadItemList = new ArrayList<>();
        for (SoftItem softItem : softItemList) {
            DownloadItem itemTmp = DownloadItemConverter.toDownloadItem(softItem, scene, allowNonWifi, softItem.position);
            // Integer division by 1024: 5242880 becomes 5120, and 1023 becomes 0.
            itemTmp.fileSize = itemTmp.fileSize / 1024;
            // When non-Wi-Fi download is not allowed and the device is off Wi-Fi, the item is
            // parked as WIFI_WAITING with downloadMode 3. wifiOnly was already true from the
            // converter.
            if (!allowNonWifi && NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                itemTmp.downloadMode = 3;
                itemTmp.status = DownloadStatus.WIFI_WAITING;
                itemTmp.wifiOnly = true;
            }
            downloadItemList.add(itemTmp);
        }
        // The network type is read again after the loop. On a NET or WAP connection a short toast
        // is shown before the tasks are submitted.
        NetworkType networkType = NetworkUtil.getNetworkType();
        if (networkType == NetworkType.NET || networkType == NetworkType.WAP) {
            ToastUtil
                    .showToastByResId(R.string.obterel_download_under_gprs_wording_nosize, Toast.LENGTH_SHORT);
        }
        // The two storage exceptions are rethrown to the caller. Any other exception is logged and
        // swallowed, so the method then returns normally.
        try {
            DownloadCenter.getInstance().retryAddDownloadTasks(downloadItemList);
        } catch (StorageUnavailableException storage) {
            throw storage;
        } catch (InsufficientSpaceException insufficient) {
            throw insufficient;
        } catch (Exception e) {
            FileLog.logErrorByObject(DownloadTaskHelper.class, e.toString());
        }
    }

    /**
     * A null item or a null channel gives false. Otherwise the result is true when the channel
     * contains any of the five substrings anywhere, not only at its end.
     */
    public static boolean hasInstallableSuffix(DownloadItem item) {
        if (item != null) {
            return StringUtil.nullToEmpty(item.channel).contains("_54") ||
                    StringUtil.nullToEmpty(item.channel).contains("_35") ||
                    StringUtil.nullToEmpty(item.channel).contains("_45") ||
                    StringUtil.nullToEmpty(item.channel).contains("_36") ||
                    StringUtil.nullToEmpty(item.channel).contains("_59");
        }
        return false;
    }

    /**
     * Null is treated as empty and gives false. The substring set differs from
     * hasInstallableSuffix's, so one string can pass one check and fail the other.
     */
    public static boolean hasInstallableSuffixByName(String src) {
        String tmp = StringUtil.nullToEmpty(src);
        return tmp.contains("_54") || tmp.contains("_35") ||
                tmp.contains("_44") || tmp.contains("_46")
                || tmp.contains("_59");
    }

    public static void retryFailedDownloads(){
        // The permission check and the retry both run on the background executor, so this method
        // returns at once.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Storage read and write are requested. Below Android Q the third entry is
                // READ_PHONE_STATE, otherwise an empty string. The rationale string follows the
                // same version test.
                new PermissionRequest.PermissionRequestBuilder().withContext(AppContext.context)
                        .permissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Manifest.permission.READ_PHONE_STATE : "")
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                // Only visible tasks with status FAIL are retried, and nothing is
                                // submitted when none have failed.
                                List<DownloadItem> visibleTasks =DownloadCenter.getInstance().getVisibleTasks();
                                List<DownloadItem> failed = new ArrayList<>();
                                for (DownloadItem item : visibleTasks) {
                                    if (item.status == DownloadStatus.FAIL) {
                                        failed.add(item);
                                    }
                                }
                                if (failed.size() > 0) {
                                    // Storage exceptions are printed and dropped here, so a retry
                                    // that cannot start gives no feedback through this method.
                                    try {
                                        DownloadCenter.getInstance().retryAddDownloadTasks(failed);
                                    } catch (StorageUnavailableException e) {
                                        e.printStackTrace();
                                    } catch (InsufficientSpaceException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> rejects) {
                            }
                        }).rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
                                R.string.str_game_download_permission_rationale :
                                R.string.str_game_download_permission_rationale_highter_without_imei)
                        .permissionDetailRationale(new int[]{R.string.str_default_permission_rationale,
                                R.string.str_default_permission_rationale,
                                R.string.str_default_permission_rationale}).build().justCheckPermission();
            }
        });
    }
}
