package com.tencent.transfer.sdk.access;

/**
 * A phone that joined the sender's hotspot as receiver: its name, whether it has shared storage,
 * its free space in MB, and how it joined (type).
 */
public class ReceiverInfo {
    public String devName;
    public boolean isHasSdcard;
    public int availableSpaceInM;
    public int type;

    public ReceiverInfo(String devName, boolean isHasSdcard, int availableSpaceInM, int type) {
        this.devName = devName;
        this.isHasSdcard = isHasSdcard;
        this.availableSpaceInM = availableSpaceInM;
        this.type = type;
    }
}
