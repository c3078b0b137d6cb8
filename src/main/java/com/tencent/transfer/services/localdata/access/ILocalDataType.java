/*
 * Integer codes for each kind of data in local backup and restore. The restore listener's dataType
 * and type parameters take these values, starting at 0 for contacts.
 */
package com.tencent.transfer.services.localdata.access;

public class ILocalDataType {

    /**
     * 联系人
     */
    public static final int DATATYPE_CONTACT = 0;

    /**
     * 相册
     */
    public static final int DATATYPE_PHOTO = 1;

    /**
     * 短信
     */
    public static final int DATATYPE_SMS = 2;

    /**
     * 通话记录
     */
    public static final int DATATYPE_CALLLOG = 3;

    /**
     * 书签
     */
    public static final int DATATYPE_BOOKMARK = 4;

    /**
     * 日程表
     */
    public static final int DATATYPE_CALENDAR = 5;
}
