package com.tencent.belnonor.sdk.accesslayer.def;

/**
 * One stored sync record (ISyncLogMgr): who synced which data type when, with what result, the
 * traffic and the add/modify/delete counts on the phone (client) and on the server.
 */
public class SyncLogEntity {

    // row id of the log in the store
    private int _id;
    // account the sync ran for
    private String qq_account;
    // data type (ISyncLogMgr.TYPE_SYNC_*)
    private int type;
    // start time, ms
    private long start;
    // end time, ms
    private long end;
    private int add;
    private int modify;
    private int delete;
    // result/operation code of the run
    private int operationType;
    // bytes sent
    private long upload;
    // bytes received
    private long download;
    // 1 when the run succeeded
    private int succeed;
    private int client_add_num;
    private int client_modify_num;
    private int client_delete_num;
    private int server_add_num;
    private int server_modify_num;
    private int server_delete_num;
    // SIM state when the log was written, -1 unknown
    private int simState;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getQq_account() {
        return qq_account;
    }

    public void setQq_account(String qq_account) {
        this.qq_account = qq_account;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getAdd() {
        return add;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public int getModify() {
        return modify;
    }

    public void setModify(int modify) {
        this.modify = modify;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public long getUpload() {
        return upload;
    }

    public void setUpload(long upload) {
        this.upload = upload;
    }

    public long getDownload() {
        return download;
    }

    public void setDownload(long download) {
        this.download = download;
    }

    public int getSucceed() {
        return succeed;
    }

    public void setSucceed(int succeed) {
        this.succeed = succeed;
    }

    public int getClient_add_num() {
        return client_add_num;
    }

    public void setClient_add_num(int client_add_num) {
        this.client_add_num = client_add_num;
    }

    public int getClient_modify_num() {
        return client_modify_num;
    }

    public void setClient_modify_num(int client_modify_num) {
        this.client_modify_num = client_modify_num;
    }

    public int getClient_delete_num() {
        return client_delete_num;
    }

    public void setClient_delete_num(int client_delete_num) {
        this.client_delete_num = client_delete_num;
    }

    public int getServer_add_num() {
        return server_add_num;
    }

    public void setServer_add_num(int server_add_num) {
        this.server_add_num = server_add_num;
    }

    public int getServer_modify_num() {
        return server_modify_num;
    }

    public void setServer_modify_num(int server_modify_num) {
        this.server_modify_num = server_modify_num;
    }

    public int getServer_delete_num() {
        return server_delete_num;
    }

    public void setServer_delete_num(int server_delete_num) {
        this.server_delete_num = server_delete_num;
    }

    public int getSimState() {
        return simState;
    }

    public void setSimState(int simState) {
        this.simState = simState;
    }
}
