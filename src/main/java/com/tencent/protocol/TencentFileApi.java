/*
 * Issues four file requests (get preview URL, check preview URL, download and rollback) through
 * the network manager singleton. Each request carries the current account's header along with the
 * item and its extra context. All four handlers share one pattern: a non-zero transport code or a
 * null reply becomes onFail(-1). Otherwise the reply's code decides: 0 leads to onSuccess with the
 * reply's text or URL (rollback has no payload), and any other code goes to onFail unchanged. A
 * transport failure and a server code of -1 therefore reach the callback as the same value.
 */
package com.tencent.protocol;

import android.util.Log;

import account.AccountApiProvider;
import app.cloud.model.CheckUrlRequest;
import app.cloud.model.CheckUrlResponse;
import app.cloud.model.CompositeRecord;
import app.cloud.model.ExtendedRequest;
import app.cloud.model.FileExtra;
import app.cloud.model.IntTextRecord;
import app.cloud.model.ItemInfo;
import app.cloud.model.MessageReply;
import app.cloud.model.RollbackRequest;
import app.cloud.model.RollbackResponse;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;

/**
 * Holds no state; TransferQueue creates a fresh instance for each call.
 */
public class TencentFileApi {

    /**
     * Sends cmd 7327 with the two arguments placed in the record's extra and detail fields; on
     * code 0 the reply's message is delivered as the preview URL.
     */
    public void getPreviewUrl(ItemInfo extra, FileExtra context, final PreviewUrlCallback callback) {
        CompositeRecord ctx = new CompositeRecord();
        ctx.header = AccountApiProvider.getAccount().toProto();
        ctx.extra = extra;
        ctx.detail = context;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7327, ctx, new IntTextRecord(), new ResponseCallback() {
            @Override
            public void onFinish(int requestSeq, int cmd, int errRequest, int urlGroupId, PrileLia prileLia) {
                // Logged before any check, so every reply, failed or not, leaves its transport
                // code in the log.
                Log.i(TAG, "getTencentFilePreviewUrl retCode " + errRequest);
                if (errRequest != 0) {
                    if (callback != null) {
                        callback.onFail(-1);
                        Log.i(TAG, "getTencentFilePreviewUrl error shark: ");
                    }
                    return;
                }
                if (prileLia == null) {
                    if (callback != null) {
                        callback.onFail(-1);
                        Log.i(TAG, "getTencentFilePreviewUrl error resp null: ");
                    }
                    return;
                }
                // Neither the reply's command id nor its type is checked, so a reply of another
                // type would throw ClassCastException at this cast. With a null callback the reply
                // is only logged.
                if (callback != null) {
                    IntTextRecord resp = (IntTextRecord) prileLia;
                    if (resp.code == 0) {
                        callback.onSuccess(resp.message);
                        Log.i(TAG, "getTencentFilePreviewUrl success: " + resp.message);
                    } else {
                        callback.onFail(resp.code);
                        Log.i(TAG, "getTencentFilePreviewUrl error retCode: " + resp.code);
                    }
                }
            }
        });
    }

    /**
     * Sends cmd 7329 with item and context set on a CheckUrlRequest; on success the reply's url
     * field is delivered, not a message.
     */
    public void checkPreviewUrl(ItemInfo extra, FileExtra context, final CheckUrlCallback callback) {
        CheckUrlRequest ctx = new CheckUrlRequest();
        ctx.header = AccountApiProvider.getAccount().toProto();
        ctx.item = extra;
        ctx.context = context;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7329, ctx, new CheckUrlResponse(), new ResponseCallback() {
            @Override
            public void onFinish(int requestSeq, int cmd, int errRequest, int urlGroupId, PrileLia prileLia) {
                Log.i(TAG, "checkTencentFilePreviewUrlResult retCode " + errRequest);
                if (errRequest != 0) {
                    if (callback != null) {
                        callback.onFail(-1);
                        Log.i(TAG, "checkTencentFilePreviewUrlResult error shark: ");
                    }
                    return;
                }
                if (prileLia == null) {
                    if (callback != null) {
                        callback.onFail(-1);
                        Log.i(TAG, "checkTencentFilePreviewUrlResult error resp null: ");
                    }
                    return;
                }
                if (callback != null) {
                    CheckUrlResponse resp = (CheckUrlResponse) prileLia;
                    // Server codes pass through unchanged; TransferQueue.downloadWithRetry tries
                    // again when this delivers -29 and ends the run on any other code.
                    if (resp.code == 0) {
                        callback.onSuccess(resp.url);
                        Log.i(TAG, "checkTencentFilePreviewUrlResult success: " + resp.url);
                    } else {
                        callback.onFail(resp.code);
                        Log.i(TAG, "checkTencentFilePreviewUrlResult error retCode: " + resp.code);
                    }
                }
            }
        });
    }

    /**
     * Sends cmd 7330 and, on code 0, delivers the reply's message text as the download URL.
     */
    public void downloadFile(ItemInfo extra, FileExtra context, final DownloadCallback callback) {
        ExtendedRequest ctx = new ExtendedRequest();
        ctx.header = AccountApiProvider.getAccount().toProto();
        ctx.item = extra;
        ctx.context = context;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7330, ctx, new MessageReply(), new ResponseCallback() {
            @Override
            public void onFinish(int requestSeq, int cmd, int errRequest, int urlGroupId, PrileLia prileLia) {
                Log.i(TAG, "downloadTencentFile retCode " + errRequest);
                if (errRequest != 0) {
                    if (callback != null) {
                        callback.onFail(-1);
                        Log.i(TAG, "downloadTencentFile error shark: ");
                    }
                    return;
                }
                if (prileLia == null) {
                    if (callback != null) {
                        callback.onFail(-1);
                        Log.i(TAG, "downloadTencentFile error resp null: ");
                    }
                    return;
                }
                if (callback != null) {
                    MessageReply resp = (MessageReply) prileLia;
                    if (resp.code == 0) {
                        callback.onSuccess(resp.message);
                        Log.i(TAG, "downloadTencentFile success: " + resp.message);
                    } else {
                        callback.onFail(resp.code);
                        Log.i(TAG, "downloadTencentFile error retCode: " + resp.code);
                    }
                }
            }
        });
    }

    /**
     * Sends cmd 7331; success carries no payload, so only the reply's code matters.
     */
    public void rollbackFile(ItemInfo extra, FileExtra context, final RollbackCallback callback) {
        RollbackRequest ctx = new RollbackRequest();
        ctx.header = AccountApiProvider.getAccount().toProto();
        ctx.item = extra;
        ctx.context = context;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7331, ctx, new RollbackResponse(), new ResponseCallback() {
            @Override
            public void onFinish(int requestSeq, int cmd, int errRequest, int urlGroupId, PrileLia prileLia) {
                Log.i(TAG, "rollbackFile retCode " + errRequest);
                if (errRequest != 0) {
                    if (callback != null) {
                        callback.onFail(-1);
                        Log.i(TAG, "rollbackFile error shark: ");
                    }
                    return;
                }
                if (prileLia == null) {
                    if (callback != null) {
                        callback.onFail(-1);
                        Log.i(TAG, "rollbackFile error resp null: ");
                    }
                    return;
                }
                if (callback != null) {
                    RollbackResponse resp = (RollbackResponse) prileLia;
                    if (resp.code == 0) {
                        callback.onSuccess();
                        Log.i(TAG, "rollbackFile success: ");
                    } else {
                        callback.onFail(resp.code);
                        Log.i(TAG, "rollbackFile error retCode: " + resp.code);
                    }
                }
            }
        });
    }

    /**
     * URL-bearing callbacks receive a string on success; every failure carries an int, -1 for a
     * transport or null-reply failure and otherwise the server's code.
     */
    public interface PreviewUrlCallback {
        void onSuccess(String url);

        void onFail(int code);
    }

    public interface CheckUrlCallback {
        void onSuccess(String url);

        void onFail(int code);
    }

    public interface DownloadCallback {
        void onSuccess(String url);

        void onFail(int code);
    }

    /**
     * Success carries nothing, so a caller that needs to know which file was rolled back must keep
     * it itself.
     */
    public interface RollbackCallback {
        void onSuccess();

        void onFail(int code);
    }

    /**
     * Log tag shared by every handler in this class.
     */
    public static final String TAG = "s";

}
