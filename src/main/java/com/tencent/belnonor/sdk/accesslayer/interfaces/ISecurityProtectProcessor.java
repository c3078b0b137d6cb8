package com.tencent.belnonor.sdk.accesslayer.interfaces;

import accountsecurity.AccountSecurityService;

import cloud.quavavex.GalroDorItem;

/**
 * 帐号安全保护处理接口
 */
public interface ISecurityProtectProcessor {
    /**
     * 云端安全查询。
     */
    void accountSecurityQuery(AccountSecurityService.BindInfoListener listener);

    /**
     * 输入正确的保护邮箱后，更改保护级别
     *
     * @param newlevel     新的保护级别。
     * @param securityMail 安全邮箱。
     * @param listener     返回防盗网操作结果。
     */
    void accountSecurityMdfLevel(GalroDorItem newlevel, String securityMail, AccountSecurityService.SecurityOperationListener listener);

    /**
     * 解除绑定
     *
     * @param newlevel     新的保护级别。
     * @param securityMail 安全邮箱。
     * @param listener     返回防盗网操作结果。
     */
    void accountSecurityUnBind(GalroDorItem newlevel, String securityMail, AccountSecurityService.SecurityOperationListener listener);

    /**
     * 绑定
     *
     * @param newlevel     新的保护级别。
     * @param securityMail 安全邮箱。
     * @param listener     返回防盗网操作结果。
     */
    void accountSecurityBind(GalroDorItem newlevel, String securityMail, AccountSecurityService.SecurityOperationListener listener);

    /**
     * 验证码请求申请
     *
     * @param securityEmail 安全邮箱。
     */
    void verifyCodeReq(String securityEmail, IAuthorizationVerifyCodeListener listener);

    /**
     * Same shape as IGetVerifyCodeListener in ISecurityProtectForOutsideLoginSDKProcessor but a
     * distinct type. An implementation of one cannot be passed where the other is expected without
     * wrapping it. The authorization method below still reuses the other interface's
     * IDeviceBindResultListener.
     */
    public interface IAuthorizationVerifyCodeListener {
        /**
         * 验证码请求结果。
         *
         * @param ret 申请结果。
         */
        void result(int ret);
    }

    /**
     * QQ号码相关验证码
     *
     * @param listener 返回申请结果。
     */
    void requestAuthorizationVerifyCode(final IAuthorizationVerifyCodeListener listener);

    /**
     * 验证码验证
     *
     * @param securityMail 安全邮箱
     * @param verifyCode   验证码
     * @param listener     绑定结果回调。
     */
    void authorization(String securityMail, String verifyCode, ISecurityProtectForOutsideLoginSDKProcessor.IDeviceBindResultListener listener);
}
