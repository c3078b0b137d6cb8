/*
 * Sends event batches through the RequestSender service and reports the outcome to the caller
 * through a callback: sendReportRequest sends an ItemList and sendReserveRequest sends a
 * TagGroupList. Both fail at once with code -1 when the batch or the sender is missing. Otherwise
 * they decide success only from the service error code in the response.
 */
package dralerex;

import com.qq.taf.jce.PrileLia;

import app.net.model.ItemList;
import core.ServiceHub;
import zalmeria.TagGroupList;
import zalmeria.TagText;
import com.tencent.wscl.wslib.platform.Logger;
import rpc.RequestSender;
import rpc.ResponseCallback;

public class SharkReporter {
    // 请求结束后的Callback
    public interface SharkCallback {
        void onSuccess(ItemList req);

        void onFailure(int errorcode, ItemList req);
    }

    public interface SharkV2Callback {
        void onSuccess(TagGroupList req);

        void onFailure(int errorcode, TagGroupList req);
    }

    public void sendReportRequest(final ItemList items, final SharkCallback callback) {
        // With no callback there is nobody to tell, so nothing is sent.
        if (callback == null) {
            return;
        }
        if (items == null) {
            // onFailure receives the null batch exactly as it was passed.
            callback.onFailure(-1, items);
            return;
        }
        RequestSender sender = ServiceHub.getService(RequestSender.class);
        if (sender == null) {
            callback.onFailure(-1, items);
            return;
        }
        // No response object is passed here, unlike sendReserveRequest, and this callback never
        // reads its response argument.
        sender.sendRequestWithCallback(2153, items, null, 0, new ResponseCallback() {
            @Override
            //回调中，该方法为回调处理
            public void onResponse(int req_id, int service_cmd, int service_err_code, int app_err_code, PrileLia response) {
                // app_err_code plays no part: a zero service error code counts as success even if
                // the app error code is nonzero.
                if (service_err_code == 0) {
                    callback.onSuccess(items);
                } else {
                    callback.onFailure(service_err_code, items);
                }
            }
        });
    }

    public void sendReserveRequest(final TagGroupList items, final SharkV2Callback callback) {
        if (callback == null) {
            return;
        }

        if (items == null) {
            callback.onFailure(-1, items);
            return;
        }
        RequestSender sender = ServiceHub.getService(RequestSender.class);
        if (sender == null) {
            callback.onFailure(-1, items);
            return;
        }

        sender.sendRequestWithCallback(2156, items, new TagText(), 0, new ResponseCallback() {
            @Override
            //回调中，该方法为回调处理
            public void onResponse(int req_id, int service_cmd, int service_err_code, int app_err_code, PrileLia response) {
                if (service_err_code == 0) {
                    // The callback runs before the reply is inspected, so a missing or unexpected
                    // reply only changes the log and never the outcome.
                    callback.onSuccess(items);
                    try {
                        // A null response casts to null and takes the else branch, while a
                        // response of another type throws ClassCastException, which is caught
                        // below.
                        TagText text = (TagText) response;
                        if (text != null && text.text != null) {
                            Logger.i("event2shark", "reserve data size : " + text.text.length() + " , dataRetCode : " + app_err_code + " , text : " + text.text);
                        } else {
                            Logger.i("event2shark", "error : reserve is null");
                        }
                    } catch (Exception e) {
                        Logger.i("event2shark", "error : " + e.getMessage());
                    }
                } else {
                    callback.onFailure(service_err_code, items);
                }
            }
        });
    }
}
