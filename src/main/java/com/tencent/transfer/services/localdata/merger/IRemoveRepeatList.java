package com.tencent.transfer.services.localdata.merger;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;

import java.util.List;

public interface IRemoveRepeatList {
    public List removeRepeat(IDao currentDao, List dataList, List addOrAddByLocalIdList);
}
