/*
 * Carries the parameters of one network task: a type that DefaultNetManager maps to a task class,
 * a retry count that becomes the task priority, the target host and port, a connect time and an
 * optional payload. Instances come only from create, because the constructor is private. The
 * connect time has no public setter, so it is fixed at creation.
 */
package com.tencent.belnonor.sdk.libs.netengine;

public class NetRequest {

    private int type = 0;
    private int retryCount = 5;

    private String host = "";
    private int port = -1;
    private int connectTime = 15;

    private byte[] data = null;

    /**
     * Defaults are type 0, which DefaultNetManager turns into a null handle, retry count 5, an
     * empty host, port -1 and connect time 15.
     */
    private NetRequest() {
        setType(0);
        setRetryCount(5);
        setHost("");
        setPort(-1);
        setConnectTime(15);
    }

    public static NetRequest create(int type, int retryCount, byte[] data, String host, int port, int connectTimeout) {
        NetRequest ret = new NetRequest();
        ret.setType(type);
        ret.setRetryCount(retryCount);
        ret.setData(data);
        ret.setHost(host);
        ret.setPort(port);
        ret.setConnectTime(connectTimeout);
        return ret;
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

    public void setData(byte[] data) {
        this.data = data;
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

    public int getConnectTime() {
        return connectTime;
    }

    private void setConnectTime(int connectTime) {
        this.connectTime = connectTime;
    }
}
