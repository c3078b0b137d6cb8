/*
 * Tracks which locked packages have been unlocked during the current session. loadLists snapshots
 * the locked list from SoftwareLockModel and resets the unlocked list; reload repeats this.
 * isReady reports when every locked app has been unlocked by comparing counts. Only the unlocked
 * list is guarded by the lock object.
 */
package app.defaults;

import java.util.ArrayList;

/**
 * 已解锁列表缓存类
 * 
 *
 */
public class LockedAppsSession {

	private ArrayList<String> lockedApps;
	private ArrayList<String> unlockedApps;
	/**
	 * Count taken at load time, which isReady compares with the size of the unlocked list.
	 */
	private int lockedCount;

	// 同步对象
	private final Object lock = new Object();

	public LockedAppsSession() {
		loadLists();
	}

	public void reload() {
		loadLists();
	}

	/**
	 * 获取所有锁列表
	 */
	private void loadLists() {
		lockedApps = new ArrayList<String>();
		ArrayList<String> lockedInstalledApps = SoftwareLockModel
				.getLockedApps();
		if (lockedInstalledApps != null) {
			lockedApps.addAll(lockedInstalledApps);
			lockedCount = lockedInstalledApps.size();
		}
		unlockedApps = new ArrayList<String>();
	}

	/**
	 * 已解锁数量是否等于加锁程序数量
	 */
	public boolean isReady() {
		return unlockedApps != null &&  lockedCount == unlockedApps.size();
	}

	/**
	 * 是否有锁列表
	 */
	public boolean hasLockedApps() {
		return lockedApps.size() > 0;
	}

	/**
	 * 添加单个解锁程序到缓存列表
	 */
	public void addUnlocked(String packageName) {
		synchronized (lock) {
			// Duplicates are skipped, so the size used by isReady counts distinct packages.
			if (!unlockedApps.contains(packageName)) {
				unlockedApps.add(packageName);
			}
		}
	}

	/**
	 * 清除缓存列表
	 */
	public void clearUnlocked() {
		synchronized (lock) {
			unlockedApps.clear();
		}
	}

	/**
	 * 判断是否被锁
	 */
	public boolean isLocked(String packageName) {
		return lockedApps.contains(packageName);
	}

	/**
	 * 判断是否已解锁
	 */
	public boolean isUnlocked(String packageName) {
		synchronized (lock) {
			return unlockedApps.contains(packageName);
		}
	}
}
