package com.tencent.belnonor.sdk.accesslayer.interfaces;

/**
 * 注册手机号相关的SDK处理接口
 */
public interface IRegisterMgr {
    /**
     * 激活手机号码。
     *
     * @param moblie   手机号码
     * @param password 密码字符串
     * @param filename 文件名标识
     */
    void activate(String moblie, String password, String filename);

    /**
     * 终止激活流程。
     */
    void stopActivate();

    /**
     * 开始注册手机号码
     *
     * @param moblie   手机号码
     * @param code     验证码
     * @param password 密码
     * @param filename 文件名标识
     */
    void register(String moblie, String code, byte password, String filename);

    /**
     * 停止注册流程
     */
    void stopRegister();
}
