package com.tencent.qqpim.qqyunlogin.model;

import java.util.ArrayList;

/**
 * qq云登陆请求参数类
 *
 */
public class LoginRequest {
	
	/**
	 * 请求动作
	 */
	public int action;
	
	/**
	 * qq帐号
	 */
	public String account = null;
	
	/**
	 * 客户端类型
	 */
	public int clientType;
	
	/**
	 * 二维码中包含的机器标识
	 */
	public String code = "";
	
	/**
	 * 用户手机的imei
	 */
	public String deviceId = "";
	
	/**
	 * 登录key列表
	 */
    public ArrayList<String> loginKeys = null;
}
