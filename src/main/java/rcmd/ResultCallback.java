package rcmd;

import java.util.Map;

/**
 * 推荐结果回调
 */
public interface ResultCallback {
	
	/**
	 * 推荐结果获取后的回调函数
	 * 
	 * @param results
	 *            场景推荐结果
	 */
	public void onResult(Map<Integer, RcmdListResult> results);
}
