/*
 * Holds the parameters of one engine request: type, retry count, payload, host, port and timeout.
 * Instances come only from create, which overwrites every default the private constructor sets,
 * and the private timeout setter fixes the timeout after creation.
 */
package com.tencent.qqpim.sdk.libs.netengine;

/***
 * 
 * 网络
 *
 */
public class NetRequest {
    private String host = "";
    private int port = -1;
    private int timeout = 15;
    private int type = 0;
    /**
     * Also serves as the task priority in NetManager.startTask.
     */
    private int retryCount = 5;
    private byte[] data = null;

    private NetRequest() {
        setType(0);
        setRetryCount(5);
        setHost("");
        setPort(-1);
        setTimeout(15);
    }

    /**
     * Argument order is type, retry, data, host, port, timeout, unlike the field order; the
     * adapter calls it as (2, 10, null, ip, port, connectTime).
     */
    public static NetRequest create(int type, int retry, byte[] data, String addr, int port, int timeout) {
        NetRequest param = new NetRequest();
        param.setType(type);
        param.setRetryCount(retry);
        param.setData(data);
        param.setHost(addr);
        param.setPort(port);
        param.setTimeout(timeout);
        return param;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setData(byte[] bytes) {
        this.data = bytes;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    private void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
