/*
 * Sends three folder requests (create, delete and modify) through the network manager singleton,
 * each built with the current account's header. Every reply passes the same gate: the reply
 * command id must match, the transport code must be zero, and the reply must be non-null and of
 * the expected type. Only then is the server's code mapped to success or to a fixed message. Each
 * outcome is counted through the usage reporter under its own success or failure id before the
 * caller's callback, which may be null, is invoked. Calls return at once and results arrive later
 * through the handlers.
 */
package com.tencent.protocol;

import android.util.Log;

import account.AccountApiProvider;
import app.cloud.model.CreateFolderRequest;
import app.cloud.model.CreateFolderResponse;
import app.cloud.model.IntLongRecord;
import app.cloud.model.ItemInfo;
import app.cloud.model.ListHolderRecord;
import app.cloud.model.LoginInfo;
import app.cloud.model.NamedBatch;
import app.cloud.model.StatusCode;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;

import app.report2.SoftUseUploadController;

import java.util.ArrayList;

/**
 * Holds no state, so one instance can issue overlapping requests; each outcome goes only to the
 * callback captured by that request's own anonymous handler.
 */
class CloudFileOperator {

    /**
     * Requests cmd 7195 and hands the stamp from a code-0 reply to the callback; each gate failure
     * reports a fixed text naming the check that stopped it.
     */
    void createFolder(String folder, final CreateFolderCallback callback) {
        Log.i("TTTTT", "createFolder " + folder);
        // A fresh CreateFolderResponse is passed as the reply template, and the handler below
        // casts the delivered reply to that same type.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7195, buildCreateFolderReq(folder), new CreateFolderResponse(), new ResponseCallback() {
            @Override
            public void onFinish(int requestSeq, int cmd, int errRequest, int urlGroupId, PrileLia prileLia) {
                // the response cmd id is the request cmd id + 10000
                if (cmd != 17195) {
                    onFail("cmdId != CREATE_FOLDER");
                    return;
                }
                if (errRequest != 0) {
                    onFail("ERR_NONE");
                    return;
                }
                if (prileLia == null) {
                    onFail("resp == null");
                    return;
                }
                // Guards the cast on the next line; a reply of another type would otherwise throw
                // ClassCastException inside the handler.
                if (!(prileLia instanceof CreateFolderResponse)) {
                    onFail("!(resp instanceof CreateFolderResp)");
                    return;
                }
                CreateFolderResponse resp = (CreateFolderResponse) prileLia;
                // Codes -3, -2 and -1 map to fixed messages, and any unlisted code maps to
                // "_OTHER_ERROR". Code 0 passes the reply's stamp on.
                switch (resp.code) {
                    case -3:
                        onFail("_RT_NOT_ENOUGH_SPACE");
                        break;
                    case -2:
                        onFail("_RT_LOGIN_EXPIRE");
                        break;
                    case -1:
                        onFail("_RT_SYSTEM_ERROR");
                        break;
                    case 0:
                        onSuccess(resp.stamp);
                        break;
                    default:
                        onFail("_OTHER_ERROR");
                        break;
                }
            }

            // Counts the failure with its message as the report parameter, then forwards the same
            // message; the count is recorded even when no callback was given.
            void onFail(String msg) {
                SoftUseUploadController.reportCountWithParam(36127, msg, false);
                if (callback != null)
                    callback.onFail(msg);
            }

            // Counts the success without a parameter before passing the stamp on.
            void onSuccess(long stamp) {
                SoftUseUploadController.reportCount(36126, false);
                if (callback != null)
                    callback.onSuccess(stamp);
            }
        });

    }

    /**
     * Fills the header from the current account's proto form and sets the folder name as given;
     * the name is not checked here.
     */
    private CreateFolderRequest buildCreateFolderReq(String folder) {
        CreateFolderRequest req = new CreateFolderRequest();
        req.header = AccountApiProvider.getAccount().toProto();
        req.folderName = folder;
        return req;
    }

    /**
     * Requests cmd 7196 to delete the named folder with the given items and reports only success
     * or failure, because this path takes no stamp from the reply. Gate failures carry the
     * offending value in the message: for example, a transport code of 3 gives "retCode = 3". The
     * list's size is read for the log line before sending, so the list must be non-null.
     */
    void deleteFolder(String folder, ArrayList<ItemInfo> list, final DeleteFolderCallback callback) {
        Log.i("TTTTT", "delFolder " + folder + ", " + list.size());
        SharkNetworkManager.getInstance().sendRequestWithCallback(7196, buildDeleteFolderReq(folder, list), new StatusCode(), new ResponseCallback() {
            @Override
            public void onFinish(int requestSeq, int cmd, int errRequest, int urlGroupId, PrileLia prileLia) {
                // Follows the same pairing as createFolder, so the reply to 7196 arrives as 17196.
                if (cmd != 17196) {
                    onFail("cmdId = " + cmd);
                    return;
                }
                if (errRequest != 0) {
                    onFail("retCode = " + errRequest);
                    return;
                }
                if (prileLia == null) {
                    onFail("resp == null");
                    return;
                }
                if (!(prileLia instanceof StatusCode)) {
                    onFail("resp not DelFolderResp");
                    return;
                }
                StatusCode resp = (StatusCode) prileLia;
                // Uses the same code table as createFolder: -3, -2 and -1 get fixed messages, 0
                // succeeds, and anything else becomes _OTHER_ERROR.
                switch (resp.code) {
                    case -3:
                        onFail("_RT_NOT_ENOUGH_SPACE");
                        break;
                    case -2:
                        onFail("_RT_LOGIN_EXPIRE");
                        break;
                    case -1:
                        onFail("_RT_SYSTEM_ERROR");
                        break;
                    case 0:
                        onSuccess();
                        break;
                    default:
                        onFail("_OTHER_ERROR");
                        break;
                }
            }

            private void onSuccess() {
                SoftUseUploadController.reportCount(36128, false);
                if (callback != null)
                    callback.onSuccess();
            }

            private void onFail(String msg) {
                SoftUseUploadController.reportCountWithParam(36129, msg, false);
                if (callback != null)
                    callback.onFail(msg);
            }
        });
    }

    /**
     * Stores the caller's list reference directly in the request without copying it, beside the
     * folder name and account header.
     */
    private NamedBatch buildDeleteFolderReq(String folder, ArrayList<ItemInfo> list) {
        NamedBatch req = new NamedBatch();
        req.header = AccountApiProvider.getAccount().toProto();
        req.name = folder;
        req.items = list;
        return req;
    }

    /**
     * Requests cmd 7197 to rename a folder from oldName to newName with the given items; a code-0
     * reply hands its stamp to the callback. The reply id pairs as 7197 to 17197, and gate
     * failures carry the command id or transport code, as in deleteFolder. The list must be
     * non-null because its size is logged first.
     */
    void modifyFolder(String oldName, String newName, ArrayList<ItemInfo> list, final ModifyFolderCallback callback) {
        Log.i("TTTTT", "modifyFolder " + oldName + ", " + newName + ", " + list.size());
        SharkNetworkManager.getInstance().sendRequestWithCallback(7197, buildModifyFolderReq(oldName, newName, list), new IntLongRecord(), new ResponseCallback() {
            @Override
            public void onFinish(int requestSeq, int cmd, int errRequest, int urlGroupId, PrileLia prileLia) {
                if (cmd != 17197) {
                    onFail("cmdId = " + cmd);
                    return;
                }
                if (errRequest != 0) {
                    onFail("retCode = " + errRequest);
                    return;
                }
                if (prileLia == null) {
                    onFail("resp == null");
                    return;
                }
                if (!(prileLia instanceof IntLongRecord)) {
                    onFail("resp not ModifyFolderResp");
                    return;
                }
                IntLongRecord resp = (IntLongRecord) prileLia;
                switch (resp.code) {
                    case -3:
                        onFail("_RT_NOT_ENOUGH_SPACE");
                        break;
                    case -2:
                        onFail("_RT_LOGIN_EXPIRE");
                        break;
                    case -1:
                        onFail("_RT_SYSTEM_ERROR");
                        break;
                    case 0:
                        onSuccess(resp.stamp);
                        break;
                    default:
                        onFail("_OTHER_ERROR");
                        break;
                }
            }

            // Counted under this request's own report id, separate from the ids used by create and
            // delete.
            private void onSuccess(long stamp) {
                SoftUseUploadController.reportCount(36130, false);
                if (callback != null)
                    callback.onSuccess(stamp);
            }

            // Failure is counted with the message before it is forwarded, as in the other two
            // requests.
            private void onFail(String msg) {
                SoftUseUploadController.reportCountWithParam(36131, msg, false);
                if (callback != null)
                    callback.onFail(msg);
            }
        });
    }

    /**
     * Carries the names inside a LoginInfo: oldName is set in its password field and newName in
     * its account field. The items list is stored by reference.
     */
    private ListHolderRecord buildModifyFolderReq(String oldName, String newName, ArrayList<ItemInfo> list) {
        ListHolderRecord req = new ListHolderRecord();
        req.header = AccountApiProvider.getAccount().toProto();
        req.items = list;
        req.info = new LoginInfo();
        req.info.password = oldName;
        req.info.account = newName;
        return req;
    }
}
