package app.vip.info;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;

import vip.account.VipFacade;

/**
 * 统一的vip信息API
 */
public class VipManager {

	/**
	 * 获取当前Vip信息
	 *
	 * @return 返回默认账户的VipInfo信息
	 */
	@Deprecated
	public static VipInfo getVipInfo() {
		// Same as getVipInfoWithRefresh(false); the null account goes straight to VipFacade.
		return VipFacade.queryVip(false, null);
	}

	/**
	 * 更新所属 App 的 id
	 *
	 * @param appId 当前依赖该模块的 app id
	 */
	public static void updateStatus(int appId){
		VipFacade.setAppId(appId);
	}

	/**
	 * 获取当前Vip信息
	 *
	 * @return 返回默认账户的VipInfo信息
	 */
	public static VipInfo getCurrentVipInfo() {

		// Reads VipFacade's cached value and passes no account, unlike getVipInfoForAccount.
		return VipFacade.getCachedVip();
	}

	/**
	 * 获取指定账户的Vip信息
	 *
	 * @param accountInfo 账户信息
	 * @return 对应账户的VIP信息
	 */
	public static VipInfo getVipInfoForAccount(MainAccountInfo accountInfo) {
		return VipFacade.getCachedVip(accountInfo);
	}

	/**
	 * 获取当前Vip信息
	 *
	 * @param forceUpdate 是否强制更新
	 * @return 返回默认账户的VIP信息
	 */
	@Deprecated
	public static VipInfo getVipInfoWithRefresh(boolean forceUpdate) {
		return VipFacade.queryVip(forceUpdate, null);
	}

	/**
	 * 获取Vip信息
	 *
	 * @param appIdCode 当前依赖该模块的 app id
	 * @param appValid 该 app id 是否有效
	 * @param forceUpdate 是否强制更新
	 * @param account 指定的用户账号
	 * @return VIP信息
	 */
	public static VipInfo getVipInfoFor(int appIdCode, boolean appValid, boolean forceUpdate, MainAccountInfo account) {

		// Passes the app id and its validity with each call; the other query methods pass neither.
		return VipFacade.queryVip(appIdCode, appValid, forceUpdate, account);
	}
}
