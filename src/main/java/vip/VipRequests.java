/*
 * Sends three kinds of request through the SharkService2 obtained from ServiceLocator, using 4817,
 * 4816 and 4815 respectively. Each call pairs a request struct with an empty response struct of
 * the expected type. A method returns without sending, and without calling back, when its required
 * inputs are missing. Results come back through Callback as the error code and the filled
 * response.
 */
package vip;

import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;

import service.ServiceLocator;
import shark.SharkCallback;
import shark.SharkService2;

/**
 * 功能：请求接口
 */
public class VipRequests {
    public final static String TAG = "VIP-" + VipRequests.class.getSimpleName();

    /**
     * source becomes sessionKey and type becomes sequence. callback must be non-null, since it is
     * invoked when the reply arrives.
     */
    public static void sendKeyedRequest(String source, final int type, final VipStatusInfo header, final Callback callback) {
        if (TextUtils.isEmpty(source) || header == null) {
            return;
        }
        VipRequest vipRequest = new VipRequest();
        vipRequest.sessionKey = source;
        vipRequest.header = header;
        vipRequest.sequence = type;

        // The reply decodes into a PrivilegeListStruct, which is what
        // WelfareRequests.fetchProductList casts to.
        ServiceLocator.get(SharkService2.class).sendRequest(4817, vipRequest,
                new PrivilegeListStruct(), 0, new SharkCallback() {

                    @Override
                    public void onFinish(int eventId, int serviceId, int errorCode,
                                        int eventLevel, PrileLia response) {
                        callback.onResult(errorCode, response);
                    }
                });
    }

    public static void sendSecondaryRequest(String source, final int type, final VipStatusInfo header, final Callback callback) {
        if (TextUtils.isEmpty(source) || header == null) {
            return;
        }
        SessionRequest vipRequest = new SessionRequest();
        vipRequest.header = header;
        vipRequest.sessionKey = source;
        vipRequest.sequence = type;

        // The reply decodes into a ResultStruct, whose code submitAction passes on.
        ServiceLocator.get(SharkService2.class).sendRequest(4816, vipRequest,
                new ResultStruct(), 0, new SharkCallback() {

                    @Override
                    public void onFinish(int eventId, int serviceId, int errorCode,
                                        int eventLevel, PrileLia response) {
                        callback.onResult(errorCode, response);
                    }
                });
    }


    /**
     * This request takes no source. type goes into the code field of a ResponseWithCode, and the
     * reply decodes into an ItemStruct that fetchDetail reads.
     */
    public static void sendAuthRequest(final VipStatusInfo header, final int type, final Callback callback) {
        if (header == null) {
            return;
        }
        ResponseWithCode vipRequest = new ResponseWithCode();
        vipRequest.header = header;
        vipRequest.code = type;

        ServiceLocator.get(SharkService2.class).sendRequest(4815, vipRequest,
                new ItemStruct(), 0, new SharkCallback() {

                    @Override
                    public void onFinish(int eventId, int serviceId, int errorCode,
                                        int eventLevel, PrileLia response) {
                        callback.onResult(errorCode, response);
                    }
                });
    }

    /**
     * response is only used when errorCode is zero, which every caller in WelfareRequests checks
     * before casting.
     */
    public interface Callback {
        void onResult(int errorCode, PrileLia response);
    }
}
