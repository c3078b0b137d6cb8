package com.tencent.qqpim.sdk.apps.security;

import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.qqpim.sdk.model.RawEntry;

/**
 * 
 * 托管服务基本接口
 *
 */
public interface AccountSecurityService {
	
	/**
	 * 立即托管
	 */
	public int accountSecurityBind(AccInfoObject accountInfo, RawEntry pspKeyItem) ;
	
	/**
	 * 取消托管
	 */
	public int accountSecurityUnBind(AccInfoObject accountInfo, RawEntry pspKeyItem) ;
	
	/**
	 * 修改托管密级
	 */
	public int accountSecurityMdfLevel(AccInfoObject accountInfo, RawEntry pspKeyItem) ;
	
	/**
	 * 托管信息查询
	 */
	public int accountSecurityCheck(AccInfoObject accountInfo, RawEntry pspKeyItem);
	
	/**
	 * 验证码请求
	 */
	public int verifyCodeReq(AccInfoObject accountInfo, String mEtMobileNumInput) ;
	
	/**
	 * 托管密码恢复
	 */
	public int accountSecurityRecover(AccInfoObject accountInfo, RawEntry pspKeyItem);

}
