package com.tencent.belnonor.sdk.accesslayer.interfaces;

import accountsecurity.AccountSecurityService;

import cloud.quavavex.GalroDorInfo;
import cloud.quavavex.GalroDorItem;

/**
 * 帐号安全保护相关接口
 */
public interface ISecurityProtectForOutsideLoginSDKProcessor {
    /**
     * 云端安全查询
     *
     * @param listener 结果回调。
     */
    void accountSecurityQuery(IAccountSecurityQueryListener listener);

    /**
     * Receives the GalroDorInfo produced by accountSecurityQuery. Its shape differs from
     * ISecurityProtectProcessor, whose query reports through
     * AccountSecurityService.BindInfoListener.
     */
    public interface IAccountSecurityQueryListener {
        /**
         * 结果回调。
         *
         * @param cmd 结果。
         */
        void result(GalroDorInfo cmd);
    }

    /**
     * 输入正确的保护邮箱后，更改保护级别
     *
     * @param listener     返回防盗网操作结果。
     */
    void accountSecurityMdfLevel(GalroDorItem item, String securityMail, AccountSecurityService.SecurityOperationListener listener);

    /**
     * 解除绑定
     *
     * @param listener     返回防盗网操作结果。
     */
    void accountSecurityUnBind(GalroDorItem item, String securityMail, AccountSecurityService.SecurityOperationListener listener);

    /**
     * 绑定
     *
     * @param listener     返回防盗网操作结果。
     */
    void accountSecurityBind(GalroDorItem item, String securityMail, AccountSecurityService.SecurityOperationListener listener);

    /**
     * 验证码请求申请
     */
    void verifyCodeReq(String securityEmail, IGetVerifyCodeListener listener);

    /**
     * Shared by verifyCodeReq and requestAuthorizationVerifyCode, so one implementation cannot
     * tell which request produced the int it receives.
     */
    public interface IGetVerifyCodeListener {
        /**
         * 绑定邮箱操作结果。
         *
         * @param ret 操作结果。
         */
        void result(int ret);
    }

    /**
     * 输入了发送到指定邮箱中的验证码进行验证
     *
     * @param securityMail 安全邮箱
     * @param verifyCode   验证码
     * @param listener     设备绑定结果回调。
     */
    void authorization(String securityMail, String verifyCode, IDeviceBindResultListener listener);

    /**
     * ISecurityProtectProcessor.authorization also takes this type. Changing this signature
     * changes both interfaces.
     */
    public interface IDeviceBindResultListener {
        /**
         * 设备绑定结果回调接口。
         *
         * @param ret 绑定结果。
         */
        void result(int ret);
    }

    /**
     * QQ号请求验证码
     *
     * @param listener 结果回调。
     */
    void requestAuthorizationVerifyCode(final IGetVerifyCodeListener listener);
}
