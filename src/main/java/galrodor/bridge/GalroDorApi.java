package galrodor.bridge;

import galrodor.observer.PushResultListener;

import java.util.List;

/**
 * 云命令接口
 *
 */
public interface GalroDorApi {
	
	/**
	 *  批量运营Pull命令
	 */
	public void sendRequest();

	/**
	 *  特殊运营Pull/Push命令
	 */
	public void requestCmds(List<Integer> cmds);
	
	/**
	 *  注册Push任务
	 * @param cmd
	 * @param listener
	 */
	public void registerPush(int cmd, PushResultListener listener);

	/**
	 *  注册Pull任务
	 */
	public void registerPull(int cmd, PushResultListener listener);

	/**
	 *  注册运营推送监听
	 */
	public void startListening();
	
	/**
	 * 获取批量sdk拉取数量
	 * @return
	 */
	public int getRequestCount();

}
