/*
 * One report event with its count and two context maps; retry starts true. clone delegates to
 * copy, which gives the copy fresh HashMaps, so edits to the copy's maps do not reach the
 * original.
 */
package rcmd;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 上报数据结构
 */
public class RcmdReport implements Serializable, Cloneable {

	/**
	 * 上报事件
	 */
	public int event;

	/**
	 * 上报事件的次数
	 */
	public long eventCount;

	/**
	 * 用户环境特征
	 */
	public Map<Integer, String> envFeatures;

	/**
	 * 上报请求的环境内容
	 */
	public Map<String, String> reqContext;

	/**
	 * 是否重试
	 */
	public boolean retry = true;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public String toString() {
		return "[event=" + event + "; eventCnt=" + eventCount + "; envFeatures=" + envFeatures + "; reqContext=" + reqContext + "retry=" + retry + "]";
	}

	public RcmdReport copy() {
		RcmdReport r = new RcmdReport();
		r.event = event;
		r.eventCount = eventCount;
		// A null map stays null in the copy rather than becoming empty, so null and empty remain
		// distinct.
		if (envFeatures != null) {
			r.envFeatures = new HashMap<Integer, String>();
			r.envFeatures.putAll(envFeatures);
		}
		if (reqContext != null) {
			r.reqContext = new HashMap<String, String>();
			r.reqContext.putAll(reqContext);
		}
		r.retry = retry;
		return r;
	}
}
