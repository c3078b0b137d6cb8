package com.tencent.ep.dococr.api.config;

/**
 * 检查登录回调
 */
public interface ICheckLoginCallback
{
    /**
     * 检查登录结果
     *
     * @param success boolean true：登录成功，false：登录失败
     */
    void result(boolean success);
}
