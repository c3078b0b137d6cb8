/*
 * Keeps an in-memory cache of a software list and a category list, and serves slices of the
 * software list to callers. fetchSoftRange answers from the cache when the range is inside it.
 * Otherwise it asks SoftFetcher for the items after the cache end; the fetcher calls back on the
 * same thread, and that callback appends the results and then slices the requested range for the
 * caller. The async variants run the same work on a new thread. Categories are replaced as a whole
 * on each fetch, under the lock on the categories list that findCategoryCount also takes.
 */
package com.tencent.qqpim.ui.software.recommend;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

import app.jce.ClientConfig;
import jce.SoftInfo;

public class MarketSoftData {

	private final SoftFetcher fetcher = new SoftFetcher();

	/**
	 * 软件列表缓存，不一定完整
	 */
	private ArrayList<SoftInfo> softList = new ArrayList<SoftInfo>();
	/**
	 * 软件分类列表
	 */
	private final ArrayList<ClientConfig> categories = new ArrayList<ClientConfig>();

	/**
	 * 获取软件列表缓存
	 * 
	 * @return
	 */
	public ArrayList<SoftInfo> getSoftList() {
		// Returns the live cache list, not a copy, so changes the caller makes alter the cache
		// that fetchSoftRange reads.
		return softList;
	}

	/**
	 * 覆盖软件列表缓存
	 * 
	 * @param softList
	 */
	public void setSoftList(ArrayList<SoftInfo> softList) {
		this.softList = softList;
	}

	/**
	 * 检查指定分类下的软件数量
	 * 
	 * @param categoryId
	 *            分类ID
	 * @return
	 */
	public int findCategoryCount(int categoryId) {
		int softCount = 0;
		synchronized (categories) {
			for (int index = 0, size = categories.size(); index < size; index++) {
				ClientConfig item = categories.get(index);
				// The category id is matched against the version field and the count is read from
				// platform; with no match, or before categories are fetched, the result is 0.
				if (categoryId == item.version) {
					softCount = item.platform;
					break;
				}
			}
		}
		return softCount;
	}

	/**
	 * 在新线程中获取软件列表，缓存命中则直接使用缓存
	 * 
	 * @param begin
	 * @param items
	 * @param callback
	 */
	public void fetchSoftListAsync(final int begin, final int items,
			final SoftFetcher.ListCallback callback) {
		(new Thread() {
			public void run() {
				fetchSoftRange(begin, items, callback);
				Logger.i("MarketSoftData", "syncFetchSoftwareList");
			}
		}).start();
	}

	/**
	 * 拉取软件列表
	 * 
	 * @param begin
	 * @param items
	 * @param callback
	 */
	public synchronized void fetchSoftRange(final int begin, final int items,
			final SoftFetcher.ListCallback callback) {
		// Invalid ranges return without invoking the callback, so the caller is never notified.
		if (begin < 0 || items <= 0) {
			return;
		}

		// The hit test uses a strict begin + items < size, so a range that ends exactly at the
		// cache end is fetched again: size 20, begin 10, items 10 gives 20 < 20, which is false.
		final int size = softList.size();

		// ========== 1. 首先判断是不是全部或部分命中缓存 ==========
		// 如果需要的请求范围完全在本地缓存里
		if (begin < size && begin + items < size) {
			// 供调用者使用
			sliceSoftList(begin, items, null, callback);
			// On a hit the callback gets a null FetchResult, unlike on the fetch path.
			return; // 命中成功
		}

		// ========== 2. 请求没有完全命中，因此获取新的精品 ==========
		int softNum2Fetch;
		// Fetching always starts at the cache end (setBegin(size) below), so the count covers any
		// gap up to begin plus the request: size 20, begin 15, items 10 fetches 5; begin 30, items
		// 10 fetches 20; begin 20, items 10 fetches 10.
		if (begin < size) {
			softNum2Fetch = items - (size - begin);
		} else if (begin > size) {
			softNum2Fetch = begin - size + items;
		} else {
			softNum2Fetch = items;
		}
		final SoftFetcher.FetchRequest req2 = new SoftFetcher.FetchRequest();

		// ------ 预先设定一些参数 ------
		req2.setCategoryId(2012919);
		req2.setBegin(size);
		req2.setItems(softNum2Fetch);
		req2.setType(SoftFetcher.SoftScene.CLASSIFIED_SOFTWARE);
		req2.setOrder(SoftFetcher.SortOrder.NORMAL);

		// The synchronized method already holds the instance lock; the class lock also serializes
		// fetches across all MarketSoftData instances. The fetcher calls back on this thread, so
		// the append and slice run while both locks are held.
		synchronized (MarketSoftData.class) {

			// 加上锁
			fetcher.fetchSoftList(req2,
					new SoftFetcher.ListCallback() {
						@Override
						public void onList(SoftFetcher.FetchResult result, List<SoftInfo> info,
								int b, int t) {
							// Appends whatever the server returned; if it returned fewer items
							// than requested, the slice below comes back short.
							softList.addAll(info);

							// 供调用者使用
							sliceSoftList(begin, items, result, callback);
						}
					}, begin, items);
		}
	}

	/**
	 * Clamps the end to the cache size and returns a subList view backed by softList, not a copy:
	 * size 25, begin 20, items 10 gives elements 20 to 24, and begin 30 gives an empty list.
	 */
	private void sliceSoftList(int sBegin, int sItems, SoftFetcher.FetchResult result,
			SoftFetcher.ListCallback callback) {

		List<SoftInfo> info = null;
		int endPos;
		if (sBegin + sItems <= softList.size()) {
			endPos = sBegin + sItems;
		} else {
			endPos = softList.size();
		}
		try {
			if (sBegin > endPos) {
				info = softList.subList(0, 0);
			} else {
				info = softList.subList(sBegin, endPos);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// If subList throws, the callback still runs, with a null list.
			info = null;
		}
		if (callback != null) {
			callback.onList(result, info, sBegin, sItems);
		}
	}

	/**
	 * 
	 * @param callback
	 */
	public void fetchCategoriesAsync(final SoftFetcher.CategoryCallback callback) {
		(new Thread() {
			public void run() {
				fetchCategoriesNow(callback);
				Logger.i("MarketSoftData", "fetchCategoryList");
			}
		}).start();
	}

	/**
	 * 获取分类
	 * 
	 * @param callback
	 *            回调函数
	 */
	public void fetchCategoriesNow(final SoftFetcher.CategoryCallback callback) {
		SoftFetcher.FetchRequest req = new SoftFetcher.FetchRequest();
		req.setType(SoftFetcher.SoftScene.SOFTWARE_CATEGORY);

		fetcher.fetchCategories(req, new SoftFetcher.CategoryCallback() {
			// 覆盖全量缓存
			@Override
			public void onCategories(SoftFetcher.FetchResult result,
					ArrayList<ClientConfig> info) {
				// Replaces the whole category cache under the same lock that findCategoryCount
				// reads with.
				synchronized (categories) {
					categories.clear();
					categories.addAll(info);
				}

				// 通知调用者
				if (callback != null) {
					callback.onCategories(result, info);
				}
			}
		});
	}

}
