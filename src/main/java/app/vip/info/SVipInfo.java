/*
 * Holds one entry of VipInfo's sVipInfoList. It is filled field by field from a JSONObject, and
 * toJson writes it back under the same keys, so passing a toJson result to the JSONObject
 * constructor restores every field.
 */
package app.vip.info;

import org.json.JSONObject;

public class SVipInfo {

	public int memberType = 0;
	public long expireTime = 0;
	public boolean isAutoRenew = false;
	public String vipName = "";
	public int memberStatus = 0;
	public String info = "";

	/**
	 * Absent keys keep their defaults; a null json throws on has() and is caught, so every default
	 * is kept.
	 */
	private void parseFromJson(JSONObject json) {
		try {
			if (json.has("memberType")) {
				memberType = json.optInt("memberType");
			}
			if (json.has("expireTime")) {
				// getLong and getBoolean throw on a non-numeric or non-boolean value, and the
				// catch then skips every later key.
				expireTime = json.getLong("expireTime");
			}
			if (json.has("isAutoRenew")) {
				isAutoRenew = json.getBoolean("isAutoRenew");
			}
			if (json.has("vipName")) {
				vipName = json.optString("vipName");
			}
			if (json.has("memberStatus")) {
				memberStatus = json.optInt("memberStatus");
			}

			if (json.has("info")) {
				info = json.optString("info");
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public JSONObject toJson(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("memberType", memberType);
			jsonObject.put("expireTime", expireTime);
			jsonObject.put("isAutoRenew", isAutoRenew);
			jsonObject.put("vipName", vipName);
			jsonObject.put("memberStatus", memberStatus);
			jsonObject.put("info", info);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public String toString() {
		return "SVIPInfo{" +
				"memberType=" + memberType +
				", expireTime=" + expireTime +
				", isAutoRenew=" + isAutoRenew +
				", vipName='" + vipName + '\'' +
				", memberStatus=" + memberStatus +
				", info='" + info + '\'' +
				'}';
	}

	public SVipInfo() {

	}

	public SVipInfo(JSONObject info) {

		parseFromJson(info);
	}
}
