package network;

import org.json.JSONObject;

/**
 * 请求发送接口。
 */
public interface RequestSender {

    /**
     * 发送请求。
     *
     * @param url      请求地址
     * @param method   请求方法
     * @param body     请求内容
     * @param tag      标签
     * @param timeout  超时时间
     * @param callback 响应回调
     */
    void send(String url, String method, JSONObject body, String tag, int timeout, ResponseCallback callback);

    /**
     * 响应回调。
     */
    interface ResponseCallback {
        /**
         * 请求完成回调。
         *
         * @param httpCode 响应码
         * @param response 响应内容
         */
        void onResponse(int httpCode, JSONObject response);
    }
}
