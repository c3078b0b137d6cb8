package com.tencent.belnonor.transfer.services.data.dataprovider.access;

/**
 * Only DATA_PICTURE_STREAM currently gets a provider from DataProviderFactory. Adding a value
 * without a factory case yields a null provider.
 */
public enum DataTypeDef {

    /* 通讯录 */
    DATA_CONTACT,

    /* 通讯录组信息 */
    DATA_GROUP,

    /* 短信 */
    DATA_SMS,

    /* 通话记录 */
    DATA_CALLLOG,

    /* 书签 */
    DATA_BOOKMARK,

    /* 日程 */
    DATA_CALENDAR,

    /* 发送数据前的头部信息 */
    DATA_TRANS_STREAM_HEAD,

    /* 图片 */
    DATA_PICTURE_STREAM,

    /* 视频 */
    DATA_VIDEO_STREAM,

    /* 音频 */
    DATA_AUDIO_STREAM,

    /* 软件 */
    DATA_SOFTWARE_STREAM,

    /* 图片列表 */
    DATA_PICTURE_LIST,
    
    /* 视频列表 */
    DATA_VIDEO_LIST,

    /* 音频列表 */
    DATA_AUDIO_LIST,

    /* 软件列表 */
    DATA_SOFTWARE_LIST,

}
