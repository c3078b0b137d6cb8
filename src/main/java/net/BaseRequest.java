package net;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;

public class BaseRequest {

    /**
     * 请求key
     */
    protected String requestKey = null;
    /**
     * 请求value
     */
    protected String requestValue = null;

    /**
     * 设置请求信息
     *
     * @param key   请求key
     * @param value 请求value
     */
    private void setRequestParams(String key, String value) {
        // Each call overwrites both fields, so they always hold the most recently built request's
        // key and value.
        requestKey = key;
        requestValue = value;
    }

    /**
     * 构造http请求
     *
     * @param key   请求key
     * @param value 请求value
     * @return 请求
     */
    protected UniPacket buildRequest(String key, String value, Object data) {
        setRequestParams(key, value);
        // Defaults are protocol mode 1, UTF-8 encoding, and the data stored under "req".
        return createRequest(requestKey, requestValue, data,
                1, "UTF-8", "req");
    }

    /**
     * 构造http请求
     *
     * @param key     请求key
     * @param value   请求value
     * @param data    数据
     * @param mode    协议类型
     * @param enc     编码格式
     * @param dataKey 数据key
     * @return 请求
     */
    protected UniPacket createRequest(String key, String value, Object data,
                                        int mode, String enc, String dataKey) {
        // Encoding is set through a UniAttribute cast, so UniPacket must remain a UniAttribute
        // subtype or this throws.
        UniPacket request = new UniPacket(true);
        ((UniAttribute) request).setEncodeName(enc);
        request.setRequestId(mode);
        request.setServantName(key);
        request.setFuncName(value);
        request.put(dataKey, data);
        return request;
    }

}
