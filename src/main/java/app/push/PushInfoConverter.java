package app.push;

import app.profile.ProfileItem;

import app.jce4.RootStruct;

import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush.ContentInfo;

import java.util.ArrayList;
import java.util.Map;

public class PushInfoConverter {

	public static ArrayList<ContentInfoForPush> convertList(ArrayList<ProfileItem> items, int pushType) {
		// Null or empty input gives null; otherwise the result keeps input order and is empty when
		// every item fails.
		if (items == null || items.isEmpty()) {
			return null;
		}

		ArrayList<ContentInfoForPush> result = new ArrayList<ContentInfoForPush>();

		for (ProfileItem item : items) {
			ContentInfoForPush info = convertItem(item, pushType);
			if (info == null) {
				continue;
			}
			result.add(info);
		}

		return result;
	}

	public static ContentInfoForPush convertItem(ProfileItem item, int pushType) {
		if (item == null) {
			return null;
		}

		ContentInfoForPush push = new ContentInfoForPush();

		// pushType is always set; missing sections below leave their fields unset.
		push.pushType = pushType;

		if (item.extra != null) {
			push.extraName = item.extra.name;
			Map<String, ArrayList<RootStruct>> sMap = item.extra.listMap;
			if (sMap != null) {
				push.extraValues = PushRuleUtils.buildStringValueMap(sMap);
			}
			Map<String, Map<String, ArrayList<RootStruct>>> mMap = item.extra.nestedListMap;
			if (mMap != null) {
				push.nestedExtraValues = PushRuleUtils.buildNestedValueMap(mMap);
			}
		}

		if (item.content != null) {
			push.contentId = item.content.id;
		}

		if (item.pushInfo != null) {
			push.pushId = item.pushInfo.pushId;
			push.serial = item.pushInfo.serial;
			push.channel = item.pushInfo.channel;
		}

		if (item.timeConfig != null) {
			Map<String, RootStruct> timeParams = item.timeConfig.params;
			if (timeParams != null) {
				// Begin and end come from the label of the "begin_time" and "end_time" entries,
				// and either may be absent.
				RootStruct beginTime = timeParams.get("begin_time");
				RootStruct endTime = timeParams.get("end_time");
				if (beginTime != null) {
					push.beginTime = beginTime.label;
				}
				if (endTime != null) {
					push.endTime = endTime.label;
				}
			}
		}

		// 转换解析info Bean
		ContentInfo info = ContentInfo.fromAmInfo(item.content);
		// Without content info the whole item is dropped, whatever was filled in above.
		if (info == null) {
			return null;
		}

		push.contentInfo = info;
		return push;

	}
}
