/*
 * Reports deleted contacts to a backend: it builds a DeleteContactRequest, sends it through
 * SharkNetworkManager and turns the reply into one success flag for an optional DeleteCallback.
 * Requests come in two forms. One lists server ids with a caller-chosen operation type
 * (uploadContact, uploadContactById, uploadContactIds). The other holds local deletion records
 * encoded as vCard bytes with operation type 8 (uploadLocalContacts). Both share
 * sendWithResultCallback, so success always means errorCode 0, a DeleteContactResponse reply and a
 * result of 0.
 */
package com.tencent.belnonor.apps.previewcontacts.mainui4.preview.deletecontact;

import BELNONOR.BinContact;
import BELNONOR.ContactItem;
import BELNONOR.DeleteContactRequest;
import BELNONOR.DeleteContactResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpim.apps.previewcontacts.mainui4.preview.deletecontact.ContactDeleteHelper.DeleteCallback;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.wscl.wslib.platform.FileLog;

import contact.monitor.DeletedContactRecord;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.util4.ReportBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传
 */
public class DeleteContactUploader {
    public static final String TAG = "c";

    /**
     * Passed as the first argument to every sendRequestWithCallback call made by this class.
     */
    private int sessionId = 7081;
    /**
     * 向后台上报删除了联系人信息
     *
     * @param ids       联系人id
     * @param callback  回调，可以为空
     * @param operation 操作类型
     */
    public void uploadContactById(int ids, DeleteCallback callback, short operation) {
        // Wraps the single id in a list so it follows the same path as a batch.
        List<Integer> idsList = new ArrayList<Integer>();
        idsList.add(ids);
        uploadContactIds(idsList, callback, operation);
    }

    /**
     * 上传删除的本地联系人并回调删除结果
     */
    public void uploadLocalContacts(List<DeletedContactRecord> records, DeleteCallback callback) {
        FileLog.logInfo("RealUploadLocalBinTask", "size:" + records.size());
        DeleteContactRequest request = buildUploadRequest(records);
        sendWithResultCallback(request, callback);
    }


    /**
     * 上传删除的服务器联系人并回调删除结果
     */
    public void uploadContactIds(List<Integer> ids, DeleteCallback callback, short operation) {
        DeleteContactRequest request = buildDeleteRequest(ids, operation);
        sendWithResultCallback(request, callback);
    }


    private void sendWithResultCallback(DeleteContactRequest request, final DeleteCallback callback) {
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onFinish(int seqNo, int commandId, int errorCode, int retCode, PrileLia response) {
                boolean result = false;
                // Any transport error, missing or wrongly typed response, or non-zero result
                // counts as failure.
                if (errorCode == 0 && response != null && response instanceof DeleteContactResponse) {
                    DeleteContactResponse deleteContactResponse = (DeleteContactResponse) response;
                    if (deleteContactResponse.result == 0) {
                        result = true;
                    }
                }
                FileLog.logInfo(TAG, "delResult=" + result);
                // A null callback is allowed; the outcome is then only logged.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }



    /**
     * 向后台上报删除了联系人信息
     *
     * @param id   联系人id
     * @param callback 回调，可以为空
     */
    public void uploadContact(int id, DeleteCallback callback) {
        // Fixes the operation type to 2 for the single-id shortcut.
        uploadContactById(id, callback, (short) 2);
    }

    /**
     * 根据联系人id删除
     *
     * @param id      联系人id（即后台_id）
     * @param opyType 操作类型
     */
    private DeleteContactRequest buildDeleteRequest(List<Integer> id, short opyType) {
        DeleteContactRequest request = new DeleteContactRequest();
        request.appInfo = ReportBuilder.buildAppInfo();
        request.items = new ArrayList<ContactItem>();
        // One ContactItem per id, each with data type "cont" and the same operation; an empty id
        // list yields a request with no items.
        for (Integer tempId : id) {
            ContactItem contactItem = new ContactItem();
            contactItem.dataType = "cont";
            contactItem.id = tempId;
            contactItem.optType = opyType;
            request.items.add(contactItem);
        }
        return request;
    }

    private void sendRequest(DeleteContactRequest request, ResponseCallback callback) {
        FileLog.logInfo(TAG, "doSendRequest");
        // A new DeleteContactResponse goes along with the request; the callback in
        // sendWithResultCallback expects the reply to be of this type.
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                sessionId,
                request,
                new DeleteContactResponse(), callback
        );
    }

    private DeleteContactRequest buildUploadRequest(List<DeletedContactRecord> records) {

        FileLog.logInfo(TAG, "constructUploadReq size: " + records.size());
        DeleteContactRequest mReq = new DeleteContactRequest();
        mReq.appInfo = ReportBuilder.buildAppInfo();
        VCardCodec vcMaster = VCardCodec.getVCard(1);
        // Returns null instead of a request when no vCard codec is available.
        if (vcMaster == null) {
            return null;
        }

        int total = records.size();

        mReq.items = new ArrayList<ContactItem>();
        // 超过 1000 条记录时置 0，否则置 1
        mReq.smallBatch = total > 1000 ? 0 : 1;
        for (DeletedContactRecord record : records) {
            // Records without a source, or whose vCard encoding yields null, are skipped and add
            // no item.
            if (record.source == null) {
                continue;
            }
            byte[] bVcard = vcMaster.composeVcard(record.source);
            if (bVcard == null) {
                continue;
            }
            FileLog.logInfo(TAG, "constructUploadReq: " + record.source.getSourceId());
            BinContact mBinContact = new BinContact();
            mBinContact.data = bVcard;
            ContactItem mContactItem = new ContactItem();
            mContactItem.dataType = "cont";
            // Local uploads always use operation type 8 and carry the encoded vCard bytes instead
            // of an id.
            mContactItem.optType = 8;
            mContactItem.data = bVcard;
            mReq.items.add(mContactItem);
        }

        return mReq;
    }
}
