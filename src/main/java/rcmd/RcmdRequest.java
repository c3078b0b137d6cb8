/*
 * A recommendation request. cid selects the scene, and context and envFeatures are optional maps.
 * RcmdSdk reports each cid before passing the list on.
 */
package rcmd;

import java.util.Map;

/**
 * 推荐请求
 */
public class RcmdRequest {

	/**
	 * 场景ID
	 */
	public int cid;

	/**
	 * 请求上下文
	 */
	public Map<String, String> context;
	
	/**
	 * 环境特征
	 */
	public Map<Integer,String> envFeatures;

	public RcmdRequest() {
	}

	@Override
	public String toString() {
		return "cid=" + cid + "; context=" + context + "; envFeatures=" + envFeatures;
	}

	public RcmdRequest(int cid) {
		this.cid = cid;
	}
}
