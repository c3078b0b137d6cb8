package galrodor.protocol;

/**
 * 指令最终处理结果回调
 */
public interface TaskListener {
	
	/**
	 * 指令处理成功结果回调
	 */
	void onFinish2();
	
	/**
	 * 指令处理失败回调
	 */
	void onFailed(int cmdId);
	
}
