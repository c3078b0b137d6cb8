/*
 * Converts received command data into GalroDorConfigEntry objects and parses timestamp strings.
 */
package galrodor.stat;

import DorveRio.GalroDorInfo;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorExtraParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Jce转换成CloudCmdConfigEntry等类
 */
public final class GalroDorConverter {
	
	/**
	 * Returns epoch milliseconds in the default time zone. It tries "yyyy-MM-dd HH:mm:ss" first,
	 * then "yyyy-MM-dd", and returns 0 when both fail, so 0 also means the string could not be
	 * parsed.
	 */
	public static long parseTime(String ts) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return format.parse(ts).getTime();
		} catch (ParseException ex) {
			format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// The date-only pattern yields midnight at the start of that day.
				return format.parse(ts).getTime();
			} catch (Exception x) {
				x.printStackTrace();
				return 0L;
			}
		}
	}
	
	/**
	 * info must be non-null. updateTime receives the task id. priority, extraParams and tipsInfo keep
	 * their old values when info lacks them.
	 */
	public static void fillGalroDorObject(GalroDorConfigEntry model, GalroDorInfo info, long taskId) {
		model.switchType = info.cmdId;
		model.updateTime = taskId;
		model.status = info.status;
		if (info.priorityInfo != null) {
			model.priority = info.priorityInfo.priority;
		}
		if (info.extraInfo != null) {
			// A new extras object replaces any earlier one, and all six parameters are copied from
			// info.
			model.extraParams = new GalroDorExtraParams();
			model.extraParams.firstParam = info.extraInfo.firstParam;
			model.extraParams.secondParam = info.extraInfo.secondParam;
			model.extraParams.thirdParam = info.extraInfo.thirdParam;
			model.extraParams.fourthParam = info.extraInfo.fourthParam;
			model.extraParams.fifthParam = info.extraInfo.fifthParam;
			model.extraParams.sixthParam = info.extraInfo.sixthParam;
		}
		if (info.tipsInfo != null) {
			model.tipsInfo = info.tipsInfo;
		}
	}
	
}
