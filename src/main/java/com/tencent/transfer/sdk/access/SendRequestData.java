package com.tencent.transfer.sdk.access;

/**
 * One data type the sender offers to send: its type (UTransferDataType's ordinal), the number of
 * items, their size in KB and a name.
 */
public class SendRequestData {
    public int type;
    public int num;
    public int sizeInK;
    public String name;

    public SendRequestData(int type, int num, int sizeInK, String name) {
        this.type = type;
        this.num = num;
        this.sizeInK = sizeInK;
        this.name = name;
    }
}
