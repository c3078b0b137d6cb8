/*
 * Records usage-statistics items and triggers their upload by passing every call to
 * SoftUseInfoUploadService, which is looked up once by name in the static initializer. When that
 * lookup returned null, each method does nothing. Most items carry a feature id, an integer value
 * and a pipe-separated extra string in the layout int|int|int|int|String|int|String, built by
 * toExtraParameterStr or uploadCustomInfo. Transfer results become one detail record per data
 * type. The upload, event-triggered and import-log methods ask the service to send or delete what
 * it has stored.
 */
package com.tencent.transfer.sdk.access;

import android.content.Context;

import com.tencent.transfer.services.upload.SoftUseInfoUploadService;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wifi.WifiController2;
import bratetec.AppContextHolder;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.transfer.sdk.logic.importdata.DataImportLogic;

import java.util.Map;

/**
 * 用户软件使用情况信息上报的逻辑操作类
 */
public class SoftUseInfoUploadLogic {
    // 成功
    public static final int SUCC = 1;

    // 失败
    public static final int FAIL = 0;

    // 取消
    public static final int CANCEL = 2;

    //用户未操作(默认值)
    public static final int DEFAULT_ERROR_CODE = 0;

    // 默认异常(无异常)
    public static final String DEFAULT_EXCEPTION = "none";

    /**
     * 传输前异常错误码(默认)
     */
    public static final int DEFAULT_PRE_ERROR_CODE = 444;

    private static final String TAG = "SoftUseInfoUploadLogic";
    /**
     * Codes for the first field of records built by uploadCustomInfo. They tell the memory,
     * uninstallable-APK and AP-connection reports apart, and all three are sent under feature id
     * 90107.
     */
    private static final int CUSTOM_UPLOAD_TYPE_MEMORY_USE = 1;
    private static final int CUSTOM_UPLOAD_TYPE_CANT_INSTALL_APK = 2;
    private static final int CUSTOM_UPLOAD_TYPE_AP_CONN_CODE = 3;

    /**
     * Set once when the class loads. If getService returns null it stays null, and every public
     * method here becomes a no-op.
     */
    private static SoftUseInfoUploadService softUseInfoUploadService = null;

    static {
        // Runs before any static method can be called, so the null checks below only ever see the
        // result of this single lookup. The cast throws ClassCastException if the name resolves to
        // an object of another type.
        softUseInfoUploadService = (SoftUseInfoUploadService) WsServiceContext.getService("WsSoftUseInfoUploadService");
    }

    /**
     * addOnlyFeature
     * 
     * @param featureId
     */
    public static void add(int featureId) {
        // Passes only the feature id, with no value and no extra string.
        if (null != softUseInfoUploadService) {
            SoftUseInfoUploadService.add(featureId);
        }
    }

    /**
     * 
     * 此接口只增加一个统计项目，不涉及文件的同步
     * 
     * @param featureId
     * @param action 0：失败 1：成功 2：取消
     */
    public static void addOnlyFeatureWithSuccValue(int featureId, int action) {
        if (null != softUseInfoUploadService) {
            // The action code becomes the item value and the extra string is null. The add
            // overloads instead build a pipe-separated string.
            SoftUseInfoUploadService.addWithValue(featureId, action, null);
        }
    }

    /**
     * 
     * 此接口只存在一个统计上报项目，并代表上报成功
     * 
     * @param featureId
     */
    public static void addOnlyFeatureSucc(int featureId) {
        // Same as addOnlyFeatureWithSuccValue with action 1. The Fail and Cancel variants below
        // pass 0 and 2.
        addOnlyFeatureWithSuccValue(featureId, SUCC);
    }

    /**
     * 
     * 此接口只存在一个统计上报项目，并代表上报失败
     * 
     * @param featureId
     */
    public static void addOnlyFeatureFail(int featureId) {
        addOnlyFeatureWithSuccValue(featureId, FAIL);
    }

    /**
     * 
     * 此接口只存在一个统计上报项目，并代表上报取消
     * 
     * @param featureId
     */
    public static void addOnlyFeatureCancel(int featureId) {
        addOnlyFeatureWithSuccValue(featureId, CANCEL);
    }

    /**
     * 
     * addFeatureFail: 统计错误数据上报，默认扩展信息为444,none
     * 
     * @param featureId
     * @param success
     */
    public static void addFeatureFail(boolean success, int featureId) {
        // Defaults to result code 444 and exception text "none". With success false this gives the
        // extra string 0|0|0|0|device-info|444|none.
        addFeatureFail(success, featureId, DEFAULT_PRE_ERROR_CODE, DEFAULT_EXCEPTION);
    }

    /**
     * 
     * addFeatureFail: 统计错误数据上报
     * 
     * @param success
     * @param featureId
     * @param resultCode
     */
    public static void addFeatureFail(boolean success, int featureId, int resultCode, String exception) {
        // fileInfo is fixed at 0, so both the item value and the fourth extra field are 0.
        add(success, featureId, DEFAULT_ERROR_CODE, resultCode, exception);
    }

    /**
     * 
     * add: 上报数据
     * 
     * @param success
     * @param featureId
     * @param fileInfo
     */
    public static void add(boolean success, int featureId, int fileInfo, int resultCode, String exception) {
        if (null != softUseInfoUploadService) {
            // fileInfo becomes the value and the success flag fills the third field. For example,
            // success=true, fileInfo=5, resultCode=0 and "none" give 0|0|1|5|device-info|0|none.
            SoftUseInfoUploadService.addWithValue(featureId, fileInfo, toExtraParameterStr(0, 0, success ? SUCC : FAIL, fileInfo,
                    PlatformInfo.getDeviceInfo(), resultCode, exception));
        }
    }

    /**
     * 
     * add: 上报数据
     * 
     * @param featureId
     * @param fileInfo
     * @param resultCode
     * @param exception
     */
    public static void add(int featureId, int fileInfo, int resultCode, String exception) {
        if (null != softUseInfoUploadService) {
            // Same layout as the boolean overload, except the third field is always CANCEL (2). So
            // (12, 3, 7, "x") stores value 3 with extra 0|0|2|3|device-info|7|x.
            SoftUseInfoUploadService.addWithValue(featureId, fileInfo, toExtraParameterStr(0, 0, CANCEL, fileInfo,
                    PlatformInfo.getDeviceInfo(), resultCode, exception));
        }
    }

    /**
     * 
     * add:这里的info是内部拼接好的，不要有外部拼接
     * 
     * @param featureId
     * @param info
     */
    public static void add(int featureId, String info) {
        if (null != softUseInfoUploadService) {
            // info reaches the service unchanged, so callers must already have built it in the
            // pipe layout, as addTransferDetail and addContactDetail do.
            SoftUseInfoUploadService.addWithInfo(featureId, info);
        }
    }

    /**
     * 
     * updateLastItemResultSucc: 更新最后一项为成功
     * 
     * @param success
     * @param featureId
     */
    public static void updateLastItemResultSucc(boolean success, int featureId) {
        // The success and cancel variants pass result code 0 and exception "none". The fail
        // variants below carry the caller's result code.
        updateLastItem(success, featureId, SUCC, DEFAULT_ERROR_CODE, DEFAULT_EXCEPTION);
    }

    /**
     * 
     * updateLastItemResultCancel: 更新最后一项为取消
     * 
     * @param success
     * @param featureId
     */
    public static void updateLastItemResultCancel(boolean success, int featureId) {
        updateLastItem(success, featureId, CANCEL, DEFAULT_ERROR_CODE, DEFAULT_EXCEPTION);
    }

    /**
     * 
     * updateLastItemResultFail: 更新最后一项为失败
     * 
     * @param success
     * @param featureId
     */
    public static void updateLastItemResultFail(boolean success, int featureId, int resultCode) {
        // Only the exception text is defaulted here.
        updateLastItem(success, featureId, FAIL, resultCode, DEFAULT_EXCEPTION);
    }

    /**
     * 
     * updateLastItemResultFail: 更新最后一项为失败
     * 
     * @param success
     * @param featureId
     * @param resultCode
     * @param exception
     */
    public static void updateLastItemResultFail(boolean success, int featureId, int resultCode, String exception) {
        updateLastItem(success, featureId, FAIL, resultCode, exception);
    }

    /**
     * 
     * updateLastItem: 更新最后一项
     * 
     * @param success
     * @param featureId
     * @param action 成功失败,取消
     * @param resultCode
     */
    public static void updateLastItem(boolean success, int featureId, int action, int resultCode, String exception) {
        if (null != softUseInfoUploadService) {
            // Calls the service's updateLastItem rather than adding a new item. The action becomes
            // both the value and the fourth field, and success becomes the third field. For
            // example, success=false, action=CANCEL and resultCode 0 give value 2 with
            // 0|0|0|2|device-info|0|none.
            SoftUseInfoUploadService.updateLastItem(featureId, action, toExtraParameterStr(0, 0, success ? SUCC : FAIL,
                    action, PlatformInfo.getDeviceInfo(), resultCode, exception));
        }
    }

    /**
     * 
     * addTransferDetail: 上次每个类型的数据详情信息
     * 
     * @param succ
     *            true表示成功, false表示失败
     * @param dataTypeCountMap
     * @param msg
     */
    public static void addTransferDetail(boolean succ, Map<UTransferDataType, Integer> dataTypeCountMap, TransferStatusMsg msg) {
        // Reports nothing unless msg and its result list are non-null and the final result is
        // TRANSFER_SUCC. The succ flag only chooses the feature id further down. Once this check
        // passes, dataTypeCountMap must be non-null because get is called on it.
        if (msg != null && msg.getResult() != null && msg.getFinalResult() == UTransferRes.TRANSFER_SUCC) {
            // 遍历传输结果中的每个项目
            for (TransferResult transferResult : msg.getResult()) {
                if (transferResult != null) {
                    Integer itemCount = null;
                    new StringBuilder("upload data type is ").append(transferResult.getDataType());
                    // Results whose type has no entry in dataTypeCountMap are skipped, so the map
                    // decides which types get reported.
                    itemCount = dataTypeCountMap.get(transferResult.getDataType());
                    if (itemCount != null) {
                        // Contact totals add the TRANSFER_CONTACT_PHOTO count when it is present.
                        // For example, 10 contacts and 3 photos report itemCount 13, while with no
                        // photo entry the count stays 10.
                        if (transferResult.getDataType() == UTransferDataType.TRANSFER_CONTACT) {
                            Integer photoCount = dataTypeCountMap.get(UTransferDataType.TRANSFER_CONTACT_PHOTO);
                            int count = 0;
                            if (photoCount != null) {
                                count = photoCount;
                            }
                            addTransferDetail(succ, UTransferDataType.TRANSFER_CONTACT, transferResult.getSuccNum(),
                                    transferResult.getFlow(), itemCount + count);
                        } else {
                            addTransferDetail(succ, transferResult.getDataType(), transferResult.getSuccNum(),
                                    transferResult.getFlow(), itemCount);
                        }
                    }
                }
            }
        }
    }

    /**
     * 
     * 添加传输详情
     * 
     * @param succ
     *            true表示成功, false表示失败
     * @param dataType
     * @param succNum
     * @param flow
     * @param itemCount
     */
    private static void addTransferDetail(boolean succ, UTransferDataType dataType, int succNum, int flow, int itemCount) {
        // Feature id 90030 marks a successful transfer and 90031 a failed one.
        int featureId = 90030;
        if (!succ) {
            featureId = 90031;
        }
        int type3g = convertDataTypeTo3gFormat(dataType);
        // Here the first four fields hold the converted type, success count, flow and item count.
        // For example, SMS with 20 of 25 sent and flow 4096 gives 4|20|4096|25|device-info|0|none.
        String info = toExtraParameterStr(type3g, succNum, flow, itemCount, PlatformInfo.getDeviceInfo(), DEFAULT_ERROR_CODE, DEFAULT_EXCEPTION);
        add(featureId, info);
    }

    /**
     * 
     * addContactDetail: 上报联系人的详情
     * @param dataType 数据类型
     * @param succNum 成功数
     * @param flow 数据量
     * @param itemCount 总项目数
     * @param errorCode 错误码
     */
    public static void addContactDetail(UTransferDataType dataType, int succNum, int flow, int itemCount, int errorCode) {
        // Always uses feature id 90101 whatever the data type. The caller's errorCode fills the
        // sixth field in place of the default 0.
        int featureId = 90101;
        String info = toExtraParameterStr(convertDataTypeTo3gFormat(dataType), succNum, flow, itemCount, PlatformInfo.getDeviceInfo(), errorCode, DEFAULT_EXCEPTION);
        add(featureId, info);
    }

    /**
     * 
     * 按照通用的字符串格式拼装数据：int|int|int|int|String|int|String<br>
     * 
     * @param first
     * @param second
     * @param third
     * @param fourth
     * @param str
     * @param errorCode 错误码或异常微型代码
     * @param exception 错误时的异常
     * @return
     */
    private static String toExtraParameterStr(int first, int second, int third, int fourth, String str, int errorCode, String exception) {
        StringBuffer sb = new StringBuffer();
        // Appends values exactly as given, with no escaping, so a '|' inside str or exception adds
        // extra fields to the record. A null string is appended as the text "null".
        sb.append(first).append('|').append(second).append('|').append(third).append('|').append(fourth).append('|').append(str).append('|').append(errorCode).append('|').append(exception);
        return sb.toString();
    }

    /**
     * 
     * convertDataTypeTo3gFormat: 将原有数据类型转成3G那边的标识
     * 
     * @param dataType
     * @return
     */
    private static int convertDataTypeTo3gFormat(UTransferDataType dataType) {
        // Maps each known type to a fixed code: software 0, then powers of two from contact 1 up
        // to music 128. Any other type, including null, gives -1.
        int type = -1;
        if (dataType == UTransferDataType.TRANSFER_SOFTWARE) {
            type = 0;
        } else if (dataType == UTransferDataType.TRANSFER_CONTACT) {
            type = 1;
        } else if (dataType == UTransferDataType.TRANSFER_CALENDAR) {
            type = 2;
        } else if (dataType == UTransferDataType.TRANSFER_SMS) {
            type = 4;
        } else if (dataType == UTransferDataType.TRANSFER_BOOKMARK) {
            type = 8;
        } else if (dataType == UTransferDataType.TRANSFER_CALLLOG) {
            type = 16;
        } else if (dataType == UTransferDataType.TRANSFER_PHOTO) {
            type = 32;
        } else if (dataType == UTransferDataType.TRANSFER_VIDEO) {
            type = 64;
        } else if (dataType == UTransferDataType.TRANSFER_MUSIC) {
            type = 128;
        } else {
            type = -1;
        }
        return type;
    }

    /**
     * 
     * @param updateAll
     */
    public static void upload(boolean updateAll) {
        if (null != softUseInfoUploadService) {
            // updateAll is passed straight to the service.
            SoftUseInfoUploadService.upload(updateAll);
        }
    }

    /**
     * 
     * uploadAfterAppExit: app退出后上传数据
     */
    public static void uploadAfterAppExit(Context context) {
        new StringBuilder("uploadAfterAppExit() context = ").append(context);
        if (null != softUseInfoUploadService) {
            // The three event uploads differ only in the integer pair they pass: (1, 0) on app
            // exit, (0, 1) on network change and (0, 2) on alarm.
            SoftUseInfoUploadService.uploadAfterEvent(1, 0, context);
        }
    }

    /**
     * 
     * uploadAfterNetChange: 网络切换后上传数据
     */
    public static void uploadAfterNetChange(Context context) {
        new StringBuilder("uploadAfterNetChange() context = ").append(context);
        if (null != softUseInfoUploadService) {
            SoftUseInfoUploadService.uploadAfterEvent(0, 1, context);
        }

    }

    /**
     * 
     * uploadAfterAlarm: 每间隔一定时间上传数据
     */
    public static void uploadAfterAlarm(Context context) {
        new StringBuilder("uploadAfterAlarm() context = ").append(context);
        if (null != softUseInfoUploadService) {
            SoftUseInfoUploadService.uploadAfterEvent(0, 2, context);
        }
    }

    /**
     * 
     * uploadLastVersion: 上报遗留下的版本信息
     */
    public static void uploadLastVersion() {
        if (null != softUseInfoUploadService) {
            SoftUseInfoUploadService.uploadLastVersion();
        }
    }

    /**
     * 
     * convertSyncTypeToFeatureId: 将同步数据类型转换成此业务定义的featureId
     * 
     * @param syncDataType
     * @return
     */
    public static int convertSyncTypeToFeatureId(UTransferDataType syncDataType) {
        // Returns 90000 for any type without a case. The ids do not follow declaration order (SMS
        // is 90017, call log 90018). A null argument throws NullPointerException from the enum
        // switch.
        int featureId = 90000;
        switch (syncDataType) {
        case TRANSFER_CONTACT:
            featureId = 90016;
            break;
        case TRANSFER_CALLLOG:
            featureId = 90018;
            break;
        case TRANSFER_SMS:
            featureId = 90017;
            break;
        case TRANSFER_BOOKMARK:
            featureId = 90019;
            break;
        case TRANSFER_VIDEO:
            featureId = 90020;
            break;
        case TRANSFER_PHOTO:
            featureId = 90021;
            break;
        case TRANSFER_MUSIC:
            featureId = 90022;
            break;
        case TRANSFER_SOFTWARE:
            featureId = 90023;
            break;
        case TRANSFER_CALENDAR:
            featureId = 90024;
            break;
        default:
            break;
        }
        return featureId;
    }

    /**
     * 
     * uploadImportLog: 上传导入的重要日志
     */
    public static void uploadImportLog(boolean updateAll) {
        // Builds a new DataImportLogic on each call and calls the service only while that object
        // reports an import in progress.
        if (new DataImportLogic().isImportIng() && null != softUseInfoUploadService) {
            SoftUseInfoUploadService.uploadImportLog(updateAll);
        }
    }

    /**
     * 
     * deleteImportantLog: 删除保存的重要日志
     */
    public static void deleteImportantLog() {
        // Deletion uses the same running-import check as uploadImportLog.
        if (new DataImportLogic().isImportIng() && null != softUseInfoUploadService) {
            SoftUseInfoUploadService.deleteImportantLog();
        }
    }

    /**
     * uploadTransferMemory
     * @param isBluetooth
     * @param serverChatTime
     * @param serverAllTime
     * @param clientChatTime
     * @param clientAllTime
     */
    public static void uploadTransferMemory(boolean isBluetooth, long serverChatTime, long serverAllTime, long clientChatTime,
            long clientAllTime) {
        // The prefix is "client-" when isBluetooth is true and "server-" otherwise. The four times
        // follow, separated by dashes: true, 10, 20, 30, 40 gives client-10-20-30-40, which is
        // sent in the exception field.
        String extraparam = isBluetooth ? "client-" : "server-";

        extraparam = extraparam + serverChatTime + "-" + serverAllTime + "-" + clientChatTime + "-" + clientAllTime;

        // Custom type 1, with the numeric fields zeroed and the device info in the string field.
        uploadCustomInfo(CUSTOM_UPLOAD_TYPE_MEMORY_USE, 0, 0, 0, PlatformInfo.getDeviceInfo(), DEFAULT_ERROR_CODE, extraparam);
    }

    /** 上传ROM类型以及不能安装apk的异常信息<br>
     * romInfo: ROM类型<br>
     * exception: 异常消息<br>
     */
    public static void uploadRomCantInstallApk(String romInfo, String exception) {
        // romInfo takes the place of the device info in the fifth field, giving
        // 2|0|0|0|romInfo|0|exception.
        uploadCustomInfo(CUSTOM_UPLOAD_TYPE_CANT_INSTALL_APK, 0, 0, 0, romInfo, DEFAULT_ERROR_CODE, exception);
    }

    /** 上传连接AP的错误码 */
    public static void uploadApConnectCode(int resultCode) {
        // The result code fills the second field, and the SSID that WifiController2 reports for
        // AppContextHolder.context fills the last field.
        uploadCustomInfo(CUSTOM_UPLOAD_TYPE_AP_CONN_CODE, resultCode, 0, 0, PlatformInfo.getDeviceInfo(), DEFAULT_ERROR_CODE, WifiController2.getInstance(AppContextHolder.context).getSSID());
    }

    /**
     * uploadCustomInfo: 根据一些自定义的类型上报数据
     */
    private static void uploadCustomInfo(int updateReason, int extraparam, int extraparam1, int ststusid, String info, int errorCode, String exception) {
        // Every custom report is sent under feature id 90107 with value 1. The string is
        // concatenated inline in the same seven-field layout as toExtraParameterStr, so type 3
        // with code -5 gives 3|-5|0|0|device-info|0|ssid.
        int featureId = 90107;
        int busiType = 1;
        if (null != softUseInfoUploadService) {
            SoftUseInfoUploadService.addWithValue(featureId, busiType,
                    updateReason + "|" + extraparam + "|" + extraparam1 + "|" + ststusid + "|" + info + "|" + errorCode + '|' + exception);
        }
    }
}
