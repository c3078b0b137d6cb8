package com.tencent.transfer.sdk.access;

/**
 * Kind of data a transfer status message is about, as the UI shows it. The order follows the
 * engine's ETransDataType (without its group and list kinds), and the ordinal is used as the type
 * number of a send request.
 */
public enum UTransferDataType {
    TRANSFER_NONE,
    TRANSFER_CONTACT,
    TRANSFER_CONTACT_PHOTO,
    TRANSFER_SMS,
    TRANSFER_CALLLOG,
    TRANSFER_BOOKMARK,
    TRANSFER_SOFTWARE,
    TRANSFER_CALENDAR,
    TRANSFER_PHOTO,
    TRANSFER_MUSIC,
    TRANSFER_VIDEO
}
