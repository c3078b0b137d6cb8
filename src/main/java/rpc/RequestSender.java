package rpc;

import com.qq.taf.jce.PrileLia;

/**
 * 请求发送接口
 */
public interface RequestSender {
	/**
	 * 发送请求
	 */
	public void sendRequest(int cmd, PrileLia req, int seq, RequestHandler callback);

	/**
	 * 发送请求并回调结果
	 */
	public void sendRequestWithCallback(int cmd, PrileLia req, PrileLia res, int seq, ResponseCallback callback);

	/**
	 * 发送请求并指定超时时间
	 */
	public void sendRequestWithTimeout(int cmd, PrileLia req, PrileLia res, int seq, ResponseCallback callback, long timeout);
}
