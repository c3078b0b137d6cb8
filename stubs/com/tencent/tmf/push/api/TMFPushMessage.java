// Stand-in for com.tencent.tmf.push.api.TMFPushMessage of the TMF push SDK (not served by any
// registry): a notification message as a manufacturer channel delivers it. The stand-in has no
// manufacturer channel, so it makes none; a new one is empty.
package com.tencent.tmf.push.api;

import java.io.Serializable;

public class TMFPushMessage implements Serializable {

    private String jsonExtra;
    private int jumpType;
    private String jumpParam;
    private String tid;
    private long sno;
    private int bid;
    private int cmd;
    private int source;
    private long pushId;
    private byte[] data;

    public String getJsonExtra() {
        return jsonExtra;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpParam() {
        return jumpParam;
    }

    public String getTid() {
        return tid;
    }

    public long getSno() {
        return sno;
    }

    public int getBid() {
        return bid;
    }

    public int getCmd() {
        return cmd;
    }

    public int getSource() {
        return source;
    }

    public long getPushId() {
        return pushId;
    }

    public byte[] getData() {
        return data;
    }
}
