package com.tencent.securedownload.sdk.common.module.networkload;

import java.util.List;

public interface TaskStore<T extends NetworkLoadTask> {
	/**
	 * 批量保存任务，如果task已经存在，执行更新操作
	 * @param t
	 * @return
	 */
	boolean saveAll(List<T> t);
	/**
	 * 保存task，如果task已经存在，执行更新操作
	 * @param t
	 * @return
	 */
	boolean save(T t);
	/**
	 * 批量保存任务
	 * @param t
	 * @param flag
	 * @return
	 */
	boolean saveAllWithFlag(List<T> t, int flag);
	/**
	 * 加载所有任务
	 * @return
	 */
	List<T> loadAll();
	/**
	 * 删除给定任务
	 * @return
	 */
	boolean removeAll(List<T> t);
}
