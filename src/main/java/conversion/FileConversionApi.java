/*
 * Sends three asynchronous requests through the shared SharkNetworkManager, each built from fields
 * of one ConversionItem plus the current account. They are a ShareFileItem, a ShareRequest and a
 * ShareRequestDetail, sent with the numbers 7203, 7204 and 7205 and a fresh response object of the
 * expected type. Every response is handled the same way: a non-zero retCode or a null response
 * becomes onError(-1); otherwise the response is cast, and its code chooses between onSuccess and
 * onError with that code. Nothing here orders the three calls, and each reads only the item fields
 * it sends.
 */
package conversion;

import android.util.Log;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;

import account.AccountApiProvider;

import app.report2.SoftUseUploadController;
import app.protocol2.ShareFileItem;
import app.protocol2.ShareRequest;
import app.protocol2.ShareRequestDetail;
import app.protocol2.ShareResponse;
import app.protocol2.ShareResult;
import app.protocol2.ShareTypeInfo;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

public class FileConversionApi {

    /**
     * Callback for getUploadInfo; errCode is -1 for a non-zero retCode or a missing response, and
     * otherwise the non-zero code taken from the ShareTypeInfo.
     */
    public interface UploadInfoCallback {
        void onSuccess(ShareTypeInfo typeInfo);

        void onError(int errCode);
    }

    /**
     * Callback for commitTransTask, with the same errCode convention using ShareResult.code.
     */
    public interface CommitTaskCallback {
        void onSuccess(ShareResult shareResult);

        void onError(int errCode);
    }

    /**
     * Callback for queryTransResult, with the same errCode convention using ShareResponse.code.
     */
    public interface QueryTransCallback {
        void onSuccess(ShareResponse shareResult);

        void onError(int errCode);
    }


    /**
     * item must be non-null; callback may be null, in which case the request is still sent but its
     * outcome is neither reported nor logged.
     */
    public static void getUploadInfo(ConversionItem item, final UploadInfoCallback callback) {
        Log.i("FileConversion", "getUploadInfo call: ");
        ShareFileItem request = new ShareFileItem();
        request.account = AccountApiProvider.getAccount().toProto();
        request.label = item.fileSha;
        request.item = item.transFileInfo;
        request.mode = item.type;
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmdId, int retCode, int dataRetCode, PrileLia resp) {
                Log.i("FileConversion", "getUploadInfo  seqNo: " + seq + " cmdId: " + cmdId
                        + " retCode: " + retCode + " dataRetCode: " + dataRetCode);
                // A non-zero retCode from the network manager ends handling before resp is
                // touched, and the caller only sees -1.
                if (retCode != 0) {
                    if (callback != null) {
                        callback.onError(-1);
                        // The reported string is the request number followed by retCode, so
                        // retCode 5 gives "72035"; reporting happens only when a callback was
                        // supplied.
                        SoftUseUploadController.reportStringParams(37118, false, new String[]{"7203" + String.valueOf(retCode)});
                        Log.i("FileConversion", "getUploadInfo error shark: ");
                    }
                    return;
                }
                if (resp == null) {
                    if (callback != null) {
                        callback.onError(-1);
                        SoftUseUploadController.reportStringParams(37118, false, new String[]{"7203resp is null"});
                        Log.i("FileConversion", "getUploadInfo error resp null: ");
                    }
                    return;
                }
                if (callback != null) {
                    ShareTypeInfo shareTypeInfo = (ShareTypeInfo) resp;
                    // Only a code of 0 counts as success; any other value is passed through to
                    // onError as it is.
                    if (shareTypeInfo.code == 0) {
                        callback.onSuccess(shareTypeInfo);
                    } else {
                        callback.onError(shareTypeInfo.code);
                        Log.i("FileConversion", "getUploadInfo error retCode: " + shareTypeInfo.code);
                    }
                }

            }
        };

        // The ShareTypeInfo given here is the response type that the cast inside onFinish assumes.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7203, request, new ShareTypeInfo(), respCallback);
    }

    /**
     * item and item.cfg must be non-null because cfg.cosPath is read directly; callback handling
     * matches getUploadInfo, with 7204 as the report prefix.
     */
    public static void commitTransTask(ConversionItem item, final CommitTaskCallback callback) {
        Log.i("FileConversion", "commitTransTask call: ");

        ShareRequest request = new ShareRequest();
        request.account = AccountApiProvider.getAccount().toProto();
        // Field mapping: token carries cfg.cosPath, code carries type, sessionId carries fileInputName
        // and extra carries transFileInfo.
        request.token = item.cfg.cosPath;
        request.code = item.type;
        request.sessionId = item.fileInputName;
        request.extra = item.transFileInfo;

        // Logs only whether the account is present, not its contents.
        Log.i("FileConversion", "commitTransTask belnonorAuthInfo: " + (request.account != null));
        Log.i("FileConversion", "commitTransTask type: " + request.code);
        Log.i("FileConversion", "commitTransTask filename: " + request.sessionId);
        Log.i("FileConversion", "commitTransTask url: " + request.token);

        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmdId, int retCode, int dataRetCode, PrileLia resp) {
                Log.i("FileConversion", "commitTransTask  seqNo: " + seq + "cmdId: " + cmdId + "retCode: " + retCode + "dataRetCode: " + dataRetCode);
                if (retCode != 0) {
                    if (callback != null) {
                        callback.onError(-1);
                        SoftUseUploadController.reportStringParams(37118, false, new String[]{"7204" + String.valueOf(retCode)});
                        Log.i("FileConversion", "commitTransTask error shark: ");
                    }
                    return;
                }
                if (resp == null) {
                    if (callback != null) {
                        callback.onError(-1);
                        SoftUseUploadController.reportStringParams(37118, false, new String[]{"7204resp is null"});
                        Log.i("FileConversion", "commitTransTask error resp null: ");
                    }
                    return;
                }
                if (callback != null) {
                    ShareResult shareResult = (ShareResult) resp;
                    if (shareResult.code == 0) {
                        Log.i("FileConversion", "commitTransTask success: ");
                        // On success, the message field is logged as the task id and the whole
                        // ShareResult is handed to the caller.
                        Log.i("FileConversion", "commitTransTask taskId: " + shareResult.message);
                        callback.onSuccess(shareResult);
                    } else {
                        callback.onError(shareResult.code);
                        Log.i("FileConversion", "commitTransTask error retCode: " + shareResult.code);
                    }
                }
            }
        };

        // ShareResult here pairs with the cast inside the callback above.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7204, request, new ShareResult(), respCallback);
    }

    /**
     * item and item.cfg must be non-null. item.taskId is sent as the label and cfg.cosPath as the
     * note.
     */
    public static void queryTransResult(ConversionItem item, final QueryTransCallback callback) {
        Log.i("FileConversion", "queryTransResult call: ");

        ShareRequestDetail request = new ShareRequestDetail();
        request.account = AccountApiProvider.getAccount().toProto();
        request.label = item.taskId;
        request.note = item.cfg.cosPath;
        request.item = item.transFileInfo;
        request.mode = item.type;

        // Same handling as the other two requests, with 7205 as the report prefix and
        // ShareResponse as the payload type; on success its token field is logged.
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmdId, int retCode, int dataRetCode, PrileLia resp) {
                Log.i("FileConversion", "queryTransResult  seqNo: " + seq + "cmdId: " + cmdId + "retCode: " + retCode + "dataRetCode: " + dataRetCode);
                if (retCode != 0) {
                    if (callback != null) {
                        callback.onError(-1);
                        SoftUseUploadController.reportStringParams(37118, false, new String[]{"7205" + String.valueOf(retCode)});
                        Log.i("FileConversion", "queryTransResult error shark: ");
                    }
                    return;
                }
                if (resp == null) {
                    if (callback != null) {
                        Log.i("FileConversion", "queryTransResult error resp null: ");
                        callback.onError(-1);
                        SoftUseUploadController.reportStringParams(37118, false, new String[]{"7205resp is null"});
                    }
                    return;
                }

                if (callback != null) {
                    ShareResponse shareResult = (ShareResponse) resp;
                    if (shareResult.code == 0) {
                        Log.i("FileConversion", "queryTransResult success: ");
                        Log.i("FileConversion", "queryTransResult url: " + shareResult.token);
                        callback.onSuccess(shareResult);
                    } else {
                        callback.onError(shareResult.code);
                        Log.i("FileConversion", "queryTransResult error retCode: " + shareResult.code);
                    }
                }

            }
        };

        // ShareResponse here pairs with the cast inside the callback above.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7205, request, new ShareResponse(), respCallback);
    }
}
