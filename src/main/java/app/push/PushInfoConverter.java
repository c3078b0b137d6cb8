package app.push;

import protocol.ProfileItem;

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
		push.type = pushType;

		// The source id is the business id the content is dispatched to.
		if (item.source != null) {
			push.businessId = item.source.sourceId;
		}

		if (item.extra != null) {
			push.title = item.extra.name;
			Map<String, ArrayList<RootStruct>> sMap = item.extra.listMap;
			if (sMap != null) {
				push.stringListParams = PushRuleUtils.buildStringValueMap(sMap);
			}
			Map<String, Map<String, ArrayList<RootStruct>>> mMap = item.extra.nestedListMap;
			if (mMap != null) {
				push.nestedParams = PushRuleUtils.buildNestedValueMap(mMap);
			}
		}

		// The opaque payload travels with the content as its data.
		push.data = item.payload;

		if (item.pushInfo != null) {
			push.pushId = item.pushInfo.pushId;
			push.serial = item.pushInfo.serial;
			push.channelId = item.pushInfo.channel;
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
		ContentInfo info = ContentInfo.fromPushContent(item.content);
		// Without content info the whole item is dropped, whatever was filled in above.
		if (info == null) {
			return null;
		}

		push.contentInfo = info;
		return push;

	}
}
