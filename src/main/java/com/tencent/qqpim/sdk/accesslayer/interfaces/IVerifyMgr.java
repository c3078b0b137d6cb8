package com.tencent.qqpim.sdk.accesslayer.interfaces;

/**
 * Callers get this through VerifyMgrFactory.getVerifyMgr, which always supplies an
 * AccountVerifyMgr.
 */
public interface IVerifyMgr {

    /**
     * @param vcode 校验码
     */
    public int verifyCode(String vcode);

    /**
     * @param plainPwd 明文pin密码
     */
    public int verifyPimPwd(String plainPwd);

    /**
     * 注销用户
     */
    public void logout();

}
