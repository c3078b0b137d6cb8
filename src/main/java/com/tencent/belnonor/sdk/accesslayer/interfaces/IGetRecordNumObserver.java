package com.tencent.belnonor.sdk.accesslayer.interfaces;

import android.os.Message;

/**
 * Both IDs arrive as Message.what through one callback, so implementations must switch on what.
 * IGetCloudDataProcessor also uses 0x01, so read the ID only with the observer that received it.
 */
public interface IGetRecordNumObserver {
    int MSG_ID_GET_RECORD_NUM = 0x01;
    int MSG_ID_GET_SMS_NUM = 0x02;

    /**
     * 获取记录条数和短信条数的结果消息。<br />
     * Message.what = {@link IGetRecordNumObserver#MSG_ID_GET_RECORD_NUM} <br />
     * {@link IGetRecordNumObserver#MSG_ID_GET_SMS_NUM}<br />
     *
     * @param message 返回码
     */
    void getRecordNumFinished(Message message);
}
