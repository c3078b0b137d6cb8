/*
 * Sends three coupon calls through SharkNetworkManager: fetching the coupon list, claiming one
 * coupon and using coupon records. Each call fills a request with the current account, sends it
 * with its own command id and an empty response object, then sorts the result in onFinish. A
 * transport failure or a null response becomes onError(-1). Otherwise the response's own retCode
 * picks between onSuccess and onError with that code. A null callback still sends the request; the
 * result is then only logged.
 */
package coupon;

import android.util.Log;

import account.AccountApiProvider;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public class CouponProtocol {

    public static void getCoupon(int couponId, final GetCouponCallback callback) {
        GetCouponRequest request = new GetCouponRequest();
        // The account is read and converted when the call is made, not when the response arrives.
        request.account = AccountApiProvider.getAccount().toProto();
        request.couponId = couponId;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7201, request, new GetCouponResponse(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmdId, int retCode, int dataRetCode, PrileLia resp) {
                Log.i("CouponProtocol", "getCoupon  seqNo: " + seq + " cmdId: " + cmdId + " retCode: " + retCode + " dataRetCode: " + dataRetCode);
                // A non-zero transport retCode ends the handling before the response object is
                // read.
                if (retCode != 0) {
                    if (callback != null) {
                        callback.onError(-1);
                        Log.i("CouponProtocol", "getCoupon error shark: ");
                    }
                    return;
                }

                if (resp == null) {
                    if (callback != null) {
                        callback.onError(-1);
                        Log.i("CouponProtocol", "getCoupon error resp null: ");
                    }
                } else {
                    if (callback != null) {

                        // The cast relies on the response object passed to sendRequestWithCallback
                        // above being returned here.
                        GetCouponResponse res = (GetCouponResponse) resp;
                        if (res.retCode == 0) {
                            callback.onSuccess(res);
                        } else {
                            // The server's own retCode is passed on unchanged, so callers can tell
                            // it apart from the -1 used for transport and null-response errors.
                            callback.onError(res.retCode);
                            Log.i("CouponProtocol", "getCoupon error retCode: " + res.retCode);
                        }
                    }
                }
            }
        });

    }

    public static void getCouponList(final CouponListCallback callback) {
        CouponListRequest request = new CouponListRequest();
        request.account = AccountApiProvider.getAccount().toProto();
        // The list type is fixed here and is not a parameter of getCouponList.
        request.type = 2;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7200, request, new CouponListResponse(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmdId, int retCode, int dataRetCode, PrileLia resp) {
                Log.i("CouponProtocol", "getCouponList  seqNo: " + seq + " cmdId: " + cmdId + " retCode: " + retCode + " dataRetCode: " + dataRetCode);
                if (retCode != 0) {
                    if (callback != null) {
                        callback.onError(-1);
                        Log.i("CouponProtocol", "getCouponList error shark: ");
                    }
                    return;
                }
                if (resp == null) {
                    if (callback != null) {
                        callback.onError(-1);
                        Log.i("CouponProtocol", "getCouponList error resp null: ");
                    }
                } else {
                    if (callback != null) {
                        // Both the whole response and its retCode are logged before the branch,
                        // whether the call succeeded or not.
                        CouponListResponse res = (CouponListResponse) resp;
                        Log.i("CouponProtocol", "getCouponList res: " + res);
                        Log.i("CouponProtocol", "getCouponList retCode: " + res.retCode);
                        if (res.retCode == 0) {
                            callback.onSuccess(res);
                        } else {
                            callback.onError(res.retCode);
                            Log.i("CouponProtocol", "getCouponList error retCode: ");
                        }
                    }

                }
            }

        });

    }

    public static void useCoupon(ArrayList<CouponRecord> records, final UseCouponCallback callback) {
        UseCouponRequest request = new UseCouponRequest();
        request.account = AccountApiProvider.getAccount().toProto();
        // records is passed by reference. If it is null, UseCouponRequest leaves tag 1 out of the
        // stream.
        request.records = records;

        SharkNetworkManager.getInstance().sendRequestWithCallback(7207, request, new UseCouponResponse(), new ResponseCallback() {
            @Override
            public void onFinish(int seq, int cmdId, int retCode, int dataRetCode, PrileLia resp) {
                Log.i("CouponProtocol", "useCoupon  seqNo: " + seq + " cmdId: " + cmdId + " retCode: " + retCode + " dataRetCode: " + dataRetCode);
                if (retCode != 0) {
                    if (callback != null) {
                        callback.onError(-1);
                        Log.i("CouponProtocol", "useCoupon error shark: ");
                    }
                    return;
                }
                if (resp == null) {
                    if (callback != null) {
                        callback.onError(-1);
                        Log.i("CouponProtocol", "useCoupon error resp null: ");
                    }
                } else {
                    if (callback != null) {
                        UseCouponResponse res = (UseCouponResponse) resp;
                        if (res.retCode == 0) {
                            callback.onSuccess(res);
                        } else {
                            callback.onError(res.retCode);
                            Log.i("CouponProtocol", "useCoupon error retCode: " + res.retCode);
                        }
                    }

                }
            }

        });

    }


    /**
     * Across all three callbacks, onError receives -1 for a transport failure or a null response,
     * and the server's non-zero retCode otherwise.
     */
    public interface CouponListCallback {
        void onSuccess(CouponListResponse response);

        void onError(int errorCode);
    }

    public interface GetCouponCallback {
        void onSuccess(GetCouponResponse response);

        void onError(int errorCode);
    }

    public interface UseCouponCallback {
        void onSuccess(UseCouponResponse response);

        void onError(int errorCode);
    }

}
