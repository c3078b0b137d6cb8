/*
 * Data a sender offers a receiver: sender name, list of data entries and version code, all public
 * and set by the constructor.
 */
package com.tencent.transfer.sdk.access;

import java.util.List;

/**
 * 发送给接收者的数据
 * 
 *
 */
public class SendRequestArgs {
    public String senderName;// 发送用户的名称
    public List<SendRequestData> dataList;
    public int versionCode = 0;

    public SendRequestArgs(String senderName, List<SendRequestData> dataList, int versionCode) {
        this.senderName = senderName;
        this.dataList = dataList;
        this.versionCode = versionCode;
    }

}
