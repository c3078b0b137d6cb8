/*
 * Sends recommendation metrics under the "recommend" category to an EventLogger looked up from
 * ServiceLocator on each call. Every method returns quietly when no logger is registered, so
 * callers need no checks. The cost and result methods write their debug log before that lookup, so
 * the log appears even without a logger.
 */
package rcmd;

import services.EventLogger;
import app.recommend2.RecommendLog;
import service.ServiceLocator;

public class ReportUtil {
	public static void reportVersion() {
		EventLogger e = ServiceLocator.get(EventLogger.class);
		if (e == null)
			return;
		e.reportEvent("recommend", "epre", "1.1.4");
	}

	public static void reportFeatureCost(long elapseTime) {
		if (RecommendLog.isEnabled())
			RecommendLog.log("MonitorUtil", "monitorOnFeatureTotal", "cost=" + elapseTime);
		EventLogger e = ServiceLocator.get(EventLogger.class);
		if (e == null)
			return;
		e.reportEventValue("recommend", "feature", "cost", elapseTime);
	}

	public static void reportEvent(String event) {
		EventLogger e = ServiceLocator.get(EventLogger.class);
		if (e == null)
			return;
		e.reportEventSimple("recommend", event);
	}

	public static void reportSharkResult(String event, int retCode, long elapseTime) {
		if (RecommendLog.isEnabled())
			RecommendLog.log("MonitorUtil", "monitorOnSharkTotal", "cost=" + elapseTime);
		EventLogger e = ServiceLocator.get(EventLogger.class);
		if (e == null)
			return;
		String ret = "RET_UNKNOWN";
		// Codes outside the five listed keep RET_UNKNOWN: -3 becomes RET_SERVICE_ERROR, while 7
		// stays RET_UNKNOWN. The label is then sent with elapseTime as its value.
		switch (retCode) {
			case -4:
				ret = "RET_TIME_OUT";
				break;
			case 0:
				ret = "RET_SUCCESS";
				break;
			case -3:
				ret = "RET_SERVICE_ERROR";
				break;
			case -2:
				ret = "RET_NET_CHANNEL_ERROR";
				break;
			case -1:
				ret = "RET_NO_NETWORK";
				break;
		}
		e.reportEventValue("recommend", event, ret, elapseTime);
	}

	public static void reportPair(String key, String value) {
		EventLogger e = ServiceLocator.get(EventLogger.class);
		if (e == null)
			return;
		e.reportEvent("recommend", key, value);
	}
}
