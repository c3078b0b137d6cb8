/*
 * Splits incoming items into repeats, which are returned, and new items, which are appended to the
 * caller's list.
 */
package com.tencent.transfer.services.localdata.merger;

import app.transfer.ContactDao;

import java.util.List;

public interface IRemoveRepeatList {
    public List removeRepeat(ContactDao currentDao, List dataList, List addOrAddByLocalIdList);
}
