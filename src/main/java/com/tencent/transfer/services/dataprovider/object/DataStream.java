package com.tencent.transfer.services.dataprovider.object;

/**
 * One piece of a file or photo on the wire: the id of what it belongs to, the piece's bytes, its
 * number (seqNo) and how many pieces there are in all (seqNum).
 */
public class DataStream {

    private String id;

    private byte[] bytes;

    private int seqNo;

    private int seqNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }
}
