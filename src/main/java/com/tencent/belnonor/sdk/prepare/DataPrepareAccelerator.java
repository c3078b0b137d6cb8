/*
 * Serves SyncItems for an ordered id list through a window cache filled by IDao batch queries.
 * getItem refills the cache when the requested position is at or past startPos plus the cache
 * size, loading up to 300 ids from that position. Entries are keyed by each item's getKey, and
 * anything not found falls back to a single dao.query. cache and startPos change together, and
 * only when a batch query returns an array.
 */
package com.tencent.belnonor.sdk.prepare;

import android.text.TextUtils;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.HashMap;
import java.util.List;

public class DataPrepareAccelerator {

	// 数据缓存
	private HashMap<String, SyncItem> cache = null;
	// 缓存起始位置
	private int startPos = 0;
	// 全部数据的ID列表
	private final List<String> idList;

	// 数据访问对象
	private IDao dao = null;

	public DataPrepareAccelerator(IDao dao, List<String> idList) {
		this.dao = dao;
		this.idList = idList;
		setStartPos(0);
	}

	/**
	 * needPosIndex decides refilling and syncId decides the lookup; nothing checks that syncId
	 * sits at that index in idList.
	 */
	public SyncItem getItem(String syncId, int needPosIndex) {
		SyncItem undeterminedItem = null;
		// 预取数据
		if (needsReprepare(needPosIndex)) {
			prepareCache(needPosIndex);
		}
		// 获取缓存数据
		if (cache != null) {
			undeterminedItem = cache.get(syncId);
		}

		// 如果在缓存数据里面没有
		// 获取特定数据
		if (undeterminedItem == null) {
			if (dao != null) {
				// 直接从DAO查询
				undeterminedItem = dao.query(syncId);
			}
		}

		// 返回需要的数据
		return undeterminedItem;
	}

	/**
	 * 判断是否需要重新准备缓存数据
	 * 
	 * @param needPosIndex
	 */
	private boolean needsReprepare(int needPosIndex) {
		boolean isNeedReprepare = true;
		if (cache != null) {
			final int posStart = getStartPos();
			final int size = cache.size();
			Logger.i("DataPrepareAccelerator", "isNeedReprepareDataCache startPos=" + posStart + " cacheSize=" + size + " currentPos=" + needPosIndex);
			// 是否在缓存准备好的数据里面
			if (posStart + size > needPosIndex) {
				isNeedReprepare = false;
			}
		}
		return isNeedReprepare;
	}

	/**
	 * 准备数据
	 * 
	 * @param startPos
	 *            起始位置
	 * @return 是否准备成功
	 */
	private boolean prepareCache(int startPos) {
		Logger.i("DataPrepareAccelerator", "prepareDataCache startPos=" + startPos);
		boolean result = false;
		// 获取识别码列表
		String[] ids = getNeedPrepareIdList(startPos, idList);
		if (ids != null) {
			Logger.i("DataPrepareAccelerator", "prepareDataCache ids size=" + ids.length);
			SyncItem[] items = null;
			try {
				items = dao.queryBatch(ids);
			} catch (Throwable e) {
				Logger.e("DataPrepareAccelerator", "prepareDataCache queryBatch t=" + e.toString());
			}
			// On a thrown or null batch result, the old cache and startPos stay and false is
			// returned, which getItem ignores.
			if (items != null) {
				clearCache();
				this.cache = new HashMap<String, SyncItem>();
				for (final SyncItem item : items) {
					if (item != null) {
						final String key = item.getKey();
						if (!TextUtils.isEmpty(key)) {
							// 添加到缓存中
							this.cache.put(key, item);
						}
					}
				}
				setStartPos(startPos);
				result = true;
			}
		} else {
			Logger.i("DataPrepareAccelerator", "prepareDataCache ids is null");
		}
		return result;
	}

	private String[] getNeedPrepareIdList(int startPos, List<String> idList2) {
		String[] ids = null;
		// Returns null for a null list or a start at or past its end. With 1000 ids and start 900,
		// 100 ids are read.
		if ((idList2 != null) && startPos < idList2.size()) {
			final int allIdListSize = idList2.size();
			int realReadSize = allIdListSize - startPos;
			// 每次最多读取300个
			if (realReadSize > 300) {
				realReadSize = 300;
			}
			Logger.i("DataPrepareAccelerator", "prepareDataCache allIdListSize=" + allIdListSize + " startPos=" + startPos + " realReadSize=" + realReadSize);
			List<String> subList = null;
			try {
				subList = idList2.subList(startPos, startPos + realReadSize);
			} catch (Exception e) {
				Logger.e("DataPrepareAccelerator", "getNeedPrepareIdList e=" + e.toString());
			}
			if (subList != null) {
				Logger.i("DataPrepareAccelerator", "prepareDataCache subList size=" + subList.size());
				ids = subList.toArray(new String[0]);
			}
		}
		return ids;
	}

	/**
	 * Setting cache to null makes the next getItem refill.
	 */
	public void clearCache() {
		if (cache != null) {
			cache.clear();
			cache = null;
		}
	}

	private int getStartPos() {
		return startPos;
	}

	private void setStartPos(int startPos) {
		this.startPos = startPos;
	}
}
