/*
 * Fetches every call log entry through DAO type 16 with queryBatch(null); any exception is printed
 * and yields null instead of propagating.
 */
package com.tencent.belnonor.sdk.apps.localutil;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.dao.DaoFactory;

/**
 * 通话记录工具类
 */
public class CallLogUtil {

	/**
	 * 查询所有通话记录
	 * @return 通话记录, 查询失败时为null
	 */
	public static SyncItem[] queryCallLogs() {
		SyncItem[] entities = null;
		try {
			// 16: 通话记录
			entities = DaoFactory.getDaoByType(16, ContextHolder.context).queryBatch(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entities;
	}

}
