package com.tencent.belnonor.sdk.accesslayer.interfaces;

import com.tencent.belnonor.sdk.accesslayer.def.SyncProfileResult;

/**
 * 应用层最后一次同步时间存储接口
 */
public interface ISyncProfile {


	/**
	 * 获取最新一次同步时间
	 * 
	 * @return
	 */
	public SyncProfileResult reqForLastSyncTime();
	/**
	 * 获取最新一次同步时间
	 * @param qq qq号
	 * @param logkey
	 * @param cShard 素材镜像库
	 * @return
	 */
	public SyncProfileResult reqForLastSyncTime(String qq,String logkey, String cShard);

}
