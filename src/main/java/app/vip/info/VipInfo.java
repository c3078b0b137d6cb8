/*
 * Holds a VIP status reply: a result code, membership times, a renewal flag, lists of VIP+ and
 * SVIP entries, and group ids. The String constructor parses the same form that toJson writes and
 * hands list items to VipPlusInfo and SVipInfo, so a stored string round-trips. isVip judges
 * expiry from server-relative times, and isSuccessCode classifies result.
 */
package app.vip.info;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipInfo {

	/**
	 * 记录最后获取的服务器返回的VIP信息的响应值
	 *
	 * @see #isSuccessCode(int)
	 */
	public int result = -1001;
	/**
	 * 会员状态：0：不是会员
	 */
	public int memberStatus;
	/**
	 * 会员到期时间
	 */
	public long expireTime;
	/**
	 * 会员当前服务器时间
	 */
	public long currentServerTime;
	/**
	 * 会员当前本地时间戳
	 */
	public long currentLocalTime;
	/**
	 * 是否有自动续费
	 */
	public boolean isAutoRenew;
	/**
	 * 参与用户自动注册为vip活动成功的用户数量
	 */
	@Deprecated
	public int invitedUserCount;

	@Deprecated
	public int maxInvitedCount;

	/**
	 * 购买账户类型
	 */
	public int buyAccountType = 0;
	/**
	 * VIP+基本信息
	 */
	public List<VipPlusInfo> vipPlusInfoList = new ArrayList<VipPlusInfo>();
	/**
	 * SVIP基本信息
	 */
	public List<SVipInfo> sVipInfoList = new ArrayList<SVipInfo>();

	/**
	 * Free text carried unchanged through toJson and the String constructor; it stays empty when
	 * the key is absent.
	 */
	public String info = "";

	public boolean isVip() {

		long localCurrentTime = System.currentTimeMillis() / 1000;

		// Compares the seconds elapsed on the device since currentLocalTime with the seconds left
		// on the server, so a device clock that is offset doesn't matter. For example,
		// currentLocalTime 1000, currentServerTime 5000 and expireTime 5600 leave 600 s, so isVip
		// holds at local 1500 (500 elapsed) but not at 1700 (700 elapsed). A memberStatus of 0
		// always gives false, and all times must be in seconds.
		return (localCurrentTime - currentLocalTime) <= (expireTime - currentServerTime) && (memberStatus != 0);
	}

	/**
	 * 转换成JSON字符串
	 *
	 * @return 转换后的VIPInfo信息
	 */
	public String toJson(){
		// Every field, including the deprecated counts, is written so the String constructor can
		// rebuild this object; any failure is caught and whatever was put so far is still
		// returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("result", result);
			jsonObject.put("memberStatus", memberStatus);
			jsonObject.put("expireTime", expireTime);
			jsonObject.put("currentServerTime", currentServerTime);
			jsonObject.put("currentLocalTime", currentLocalTime);
			jsonObject.put("isAutoRenew", isAutoRenew);
			jsonObject.put("invitedUserCount", invitedUserCount);
			jsonObject.put("maxInvitedCount", maxInvitedCount);
			jsonObject.put("buyAccountType", buyAccountType);

			JSONArray vipPlusInfoArray = new JSONArray();
			for (VipPlusInfo vipPlusInfo : vipPlusInfoList){
				vipPlusInfoArray.put(vipPlusInfo.toJson());
			}
			jsonObject.put("vipPlusInfoList", vipPlusInfoArray);

			JSONArray sVipInfoArray = new JSONArray();
			for (SVipInfo sVipInfo : sVipInfoList){
				sVipInfoArray.put(sVipInfo.toJson());
			}
			jsonObject.put("sVipInfoList", sVipInfoArray);

			jsonObject.put("info", info);

			JSONArray JSONArray = new JSONArray();
			for (String groupId : usedGroupIdList) {
				JSONArray.put(groupId);
			}
			jsonObject.put("usedGroupIdList", JSONArray);

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public String toString() {
		return "VIPInfo{" +
				"result=" + result +
				", memberStatus=" + memberStatus +
				", expireTime=" + expireTime +
				", currentServerTime=" + currentServerTime +
				", isAutoRenew=" + isAutoRenew +
				", currentLocalTime=" + currentLocalTime +
				", invitedUserCount=" + invitedUserCount +
				", maxInvitedCount=" + maxInvitedCount +
				", buyAccountType=" + buyAccountType +
				", vipPlusInfoList=" + vipPlusInfoList +
				", sVipInfoList=" + sVipInfoList +
				", info='" + info + '\'' +
				", usedGroupIdList=" + usedGroupIdList +
				'}';
	}

	public VipInfo(){

	}
	public VipInfo(String jsonStr){
		// A null or empty string leaves every field at its default, including result -1001.
		if(TextUtils.isEmpty(jsonStr)) {
			return;
		}
		try {
			JSONObject info = new JSONObject(jsonStr);
			if(info.has("result")) {
				// getInt, getLong and getBoolean throw on a mismatched type; the catch then leaves
				// this field and all later ones, lists included, at their defaults.
				result = info.getInt("result");
			}
			if(info.has("memberStatus")) {
				memberStatus = info.getInt("memberStatus");
			}
			if(info.has("expireTime")) {
				expireTime = info.getLong("expireTime");
			}
			if(info.has("currentServerTime")) {
				currentServerTime = info.getLong("currentServerTime");
			}
			if(info.has("currentLocalTime")) {
				currentLocalTime = info.getLong("currentLocalTime");
			}
			if(info.has("isAutoRenew")) {
				isAutoRenew = info.getBoolean("isAutoRenew");
			}
			if(info.has("invitedUserCount")) {
				invitedUserCount = info.getInt("invitedUserCount");
			}
			if(info.has("maxInvitedCount")) {
				maxInvitedCount = info.getInt("maxInvitedCount");
			}
			if(info.has("buyAccountType")) {
				buyAccountType = info.getInt("buyAccountType");
			}

			// A missing list key gives null from optJSONArray; that list is skipped and stays
			// empty while the rest are still read.
			JSONArray jsonArray = info.optJSONArray("vipPlusInfoList");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); ++i){
				// optJSONObject gives null for a non-object element, and a VipPlusInfo with
				// default fields is still added for it.
				JSONObject object = jsonArray.optJSONObject(i);
				VipPlusInfo vipPlusInfo = new VipPlusInfo(object);
				vipPlusInfoList.add(vipPlusInfo);
			}

			jsonArray = info.optJSONArray("sVipInfoList");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); ++i) {
				JSONObject object = jsonArray.optJSONObject(i);
				SVipInfo sVipInfo = new SVipInfo(object);
				sVipInfoList.add(sVipInfo);
			}

			jsonArray = info.optJSONArray("usedGroupIdList");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); ++i) {
				String groupId = jsonArray.optString(i);
				// usedGroupIdList, though declared below, is initialised before this body runs;
				// optString adds non-string elements in their string form.
				usedGroupIdList.add(groupId);
			}

			if(info.has("info")) {
				this.info = info.optString("info");
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 还在使用的所有 group 组 id
	 */
	public List<String> usedGroupIdList = new ArrayList<>();

	/**
	 * 是否拉取VIP成功
	 * @param value 返回码
	 * @see VipInfo#result
	 * @return 返回码为0或-1004时返回true，否则返回false
	 */
	public static boolean isSuccessCode(int value){
		// Both 0 and -1004 count as a successful fetch; the default result -1001 does not.
		return value == 0 || value == -1004;
	}
}
