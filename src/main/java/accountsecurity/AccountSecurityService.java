package accountsecurity;

import cloud.quavavex.GalroDorInfo;
import cloud.quavavex.GalroDorItem;

import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectProcessor;

/**
 * 帐号安全协议的服务端接口
 */
public interface AccountSecurityService
{
	/**
	 * 查询账户的绑定信息
	 * 
	 * @param qq
	 *            qq号或者qq邮箱
	 * @param listener
	 *            绑定查询的回调监听器
	 */
	void getBindInfo(GalroDorItem targetConfig, String qq, SecurityOperationListener listener);

	/**
	 * 获取账户绑定的保护级别
	 * 
	 * @param qq
	 *            qq号或者qq邮箱
	 * @param listener
	 *            保护级别获取监听器
	 */
	void getSecurityLevel(GalroDorItem targetConfig, String qq, SecurityOperationListener listener);

	/**
	 * 修改账户绑定的保护级别
	 * 
	 * @param qq
	 *            qq号或者qq邮箱
	 * @param listener
	 *            保护级别修改监听器
	 */
	void modifySecurityLevel(GalroDorItem targetConfig, String qq, SecurityOperationListener listener);

	/**
	 * 对账户进行解绑操作
	 * 
	 * @param qq
	 *            qq号或者qq邮箱
	 * @param listener
	 *            解绑监听器
	 */
	void unbindAccount(GalroDorItem targetConfig, String qq, SecurityOperationListener listener);

	/**
	 * 对账户进行绑定操作
	 * 
	 * @param qq
	 *            qq号或者qq邮箱
	 * @param listener
	 *            绑定监听器
	 */
	void bindAccount(GalroDorItem targetConfig, String qq, SecurityOperationListener listener);

	/**
	 * 向服务器请求验证码
	 * 
	 * @param qq
	 *            qq号或者qq邮箱
	 * @param listener
	 *            获取验证码的监听器
	 */
	void requestVerifyCode(String qq, ISecurityProtectProcessor.IAuthorizationVerifyCodeListener listener);

	/**
	 * 绑定查询结果的监听器
	 */
	interface BindInfoListener
	{
		/**
		 * 查询绑定信息的回调方法
		 * 
		 * @param galroDorInfo
		 *            返回的绑定信息
		 */
		void onBindInfo(GalroDorInfo galroDorInfo);
	}

	/**
	 * 对安全等级操作的监听器
	 */
	interface SecurityOperationListener
	{
		/**
		 * 向服务器发送操作请求的回调方法
		 * 
		 * @param requestCode
		 *            返回结果
		 */
		void onResult(int requestCode);
	}
}
