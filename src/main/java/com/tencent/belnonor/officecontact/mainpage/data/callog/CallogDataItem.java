/*
 * Plain holder for one call-log entry; the constructor sets all four string fields to empty, so
 * none starts null.
 */
package com.tencent.belnonor.officecontact.mainpage.data.callog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 通话记录实体
 */
public class CallogDataItem {
    @Retention(RetentionPolicy.SOURCE)
    public @interface CALL_TYPE {
        int OUTGOING = 0;// 已拨
        int INCOMING = 1;// 来电
        int MISSING = 2;// 未接
    }

    public String name;

    public String number;

    public String date;


    /**
     * Defaults to 0, which is OUTGOING, until assigned.
     */
    @CALL_TYPE
    public int callType;

    public String location;

    public CallogDataItem() {
        this.name = "";
        this.number = "";
        this.date = "";
        this.location = "";
    }
}
