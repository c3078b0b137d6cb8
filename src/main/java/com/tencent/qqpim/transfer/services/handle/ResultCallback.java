package com.tencent.qqpim.transfer.services.handle;

/**
 * 处理回调
 *
 */
public interface ResultCallback {

    /**
     * 获取结果
     */
    public void onResult(ResultInfo result);
}
