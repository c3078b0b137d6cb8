package rcmd;

import java.util.List;
import java.util.Map;

/**
 * 拉取推荐结果的返回接口
 */
public interface PullListener {
	/**
	 * 返回结果处理
	 * 
	 * @param ret
	 *            返回结果
	 * @param sceneResults
	 *            场景和推荐结果的映射
	 */
	public void onFinish(int ret, Map<Integer, List<RcmdListResult>> sceneResults);
}
