/*
 * Holds one entry of VipInfo's vipPlusInfoList, parsed from a JSONObject and written by toJson
 * under the same four keys.
 */
package app.vip.info;

import org.json.JSONObject;

public class VipPlusInfo {

	public long expireTime = 0L;
	public boolean isAutoRenew = false;
	public String vipName = "";
	public int memberStatus = 0;

	/**
	 * Absent keys keep their defaults; a null json, which VipInfo passes for a non-object array
	 * element, throws on has() and is caught, so all fields stay at their defaults.
	 */
	private void parseFromJson(JSONObject json) {
		try {
			if (json.has("expireTime")) {
				// A non-numeric expireTime throws here, and the remaining keys are skipped.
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
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public JSONObject toJson(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("expireTime", expireTime);
			jsonObject.put("isAutoRenew", isAutoRenew);
			jsonObject.put("vipName", vipName);
			jsonObject.put("memberStatus", memberStatus);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public String toString() {
		return "VIPPlusInfo{" +
				"expireTime=" + expireTime +
				", isAutoRenew=" + isAutoRenew +
				", vipName='" + vipName + '\'' +
				", memberStatus=" + memberStatus +
				'}';
	}

	public VipPlusInfo() {

	}
	public VipPlusInfo(JSONObject info) {

		parseFromJson(info);
	}
}
