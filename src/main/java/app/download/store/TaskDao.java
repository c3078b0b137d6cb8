/*
 * Storage contract for tasks of any NetworkLoadTask subtype: single and bulk save and delete, load
 * everything back, set a directory, and release.
 */
package app.download.store;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

import java.util.List;

public interface TaskDao<T extends NetworkLoadTask>
{
	void setDirectory(String directory);
	void release();
	boolean save(T task);
	boolean saveAll(List<T> tasks);
	boolean saveAll(List<T> tasks, int state);
	boolean delete(T task);
	boolean deleteAll(List<T> tasks);
	List<T> loadAll();
}
