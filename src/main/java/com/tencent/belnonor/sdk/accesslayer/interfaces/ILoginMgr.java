package com.tencent.belnonor.sdk.accesslayer.interfaces;

import android.content.Intent;

import com.tencent.belnonor.sdk.apps.account.qq.QQLoginCallback;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginUiCallback;

/**
 * 登录相关的SDK处理接口
 */
public interface ILoginMgr {
    /**
     * 登录QQ
     *
     * @param qq       qq号码
     * @param pwd      密码
     * @param loginCbk 登录结果
     */
    void loginQQ(String qq, String pwd, QQLoginCallback loginCbk);

    /**
     * 登录手机号
     *
     * @param moblie   手机号
     * @param code     验证码
     * @param verifyId 验证标识
     * @return 登录结果码
     */
    int loginMobile(String moblie, String code, String verifyId);

    /**
     * 停止异步登录流程。
     */
    void stop();

    /**
     * 获取登录后LoginKey。
     *
     * @return null:未登录，否则为登录Key
     */
    String getLoginKey();

    /**
     * 跳转到登录界面请求登录
     */
    void loginQuick(QQLoginUiCallback callback);

    /**
     * 解析快速登录返回结果
     */
    void resolveQloginIntent(Intent data);

    /**
     * 刷新验证码
     */
    boolean refreshCaptcha();

    /**
     * 通过LoginKey登录
     *
     * @param loginKey 登录Key
     * @param qimei    qimei
     * @return 同loginMobile返回码
     */
    int getLoginKeyByA2(String loginKey, byte[] qimei, byte[] a2, String uin);

    /**
     * 获取错误提示信息
     */
    String getServerExtMsg();

    /**
     * 验证一个qq密码是否有效
     *
     * @param acct     qq号码
     * @param pwd      登录密码
     * @param listener 结果回调
     */
    void verifyPimPwd(String acct, String pwd, String filename, ICheckPimListerer listener);

    /**
     * 验证QQ帐号和密码
     *
     * @param acct         qq号码
     * @param pwd          qq登录密码
     * @param filter_label 登录帐号验证过滤标记
     * @return 验证结果码
     */
    int verifyAccount(String acct, String pwd, String filter_label);

    /**
     * 验证码校验接口
     *
     * @param txt_verify_code 验证码
     * @param filter_label    登录帐号验证过滤标记
     * @return 校验结果码
     */
    public int verifyCode(String txt_verify_code, String filter_label);

    /**
     * Callback for verifyPimPwd. The check runs asynchronously and the outcome comes back only
     * through this listener, not as a return value.
     */
    public interface ICheckPimListerer {
        /**
         * The code is a plain int, unlike verifyAccount and verifyCode, which return their result
         * codes directly. Callers must handle both styles depending on which check they start.
         */
        void result(int code);
    }

}
