package app.obterel.loader;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.util.List;

/**
 * 加载事件回调接口
 * 
 *
 */
public interface LoadListener {

	/**
	 * 加载数据结果（成功）
	 * 
	 * @param items 后台应用
	 */
	void onLoadSuccess(List<LocalAppInfo> items);

	/**
	 * 部分数据加载成功
	 * 
	 * @param items    部分数据
	 * @param hasMore  true表示后续还有数据，false表示无更多数据(加载成功)
	 */
	void onLoadPartial(List<LocalAppInfo> items, boolean hasMore);
	/**
	 * 调用失败
	 */
	void onLoadFail();

	/**
	 * loginkey过期
	 */
	void onLoginKeyExpire();
}
