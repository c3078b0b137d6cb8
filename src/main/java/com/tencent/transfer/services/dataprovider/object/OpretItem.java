package com.tencent.transfer.services.dataprovider.object;

/**
 * Result of writing one received item, sent back to the sender: the item's id on the sending
 * phone (serverId), its id on the receiving phone (clentId), the kind of operation and its status,
 * and for media the bytes written, whether the file is complete and the new photo MD5.
 */
public class OpretItem {

    /**
     * Kind of operation; ADD is 0, which is also what a record read from the wire has.
     */
    public enum OperateType {
        ADD(0), MDF(1), REPEAT(2);

        private final int code;

        OperateType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum OperateStatus {
        SUCC(0), FAIL(1);

        private final int code;

        OperateStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private String clentId;

    private String serverId;

    private int opType;

    private int status;

    private boolean isComplete;

    private int length;

    private String md5;

    public String getClentId() {
        return clentId;
    }

    public void setClentId(String clentId) {
        this.clentId = clentId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
